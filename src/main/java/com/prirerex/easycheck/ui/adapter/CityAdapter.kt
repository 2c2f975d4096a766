/*
 * Shows each entry's name in a pop_province row and hides the tag view on every bind, so a city
 * row never shows a letter header.
 */
package com.prirerex.easycheck.ui.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.ProvinceBean

class CityAdapter(data: MutableList<ProvinceBean.ListBean>?) :
    BaseQuickAdapter<ProvinceBean.ListBean, BaseViewHolder>(R.layout.pop_province, data) {
    override fun convert(helper: BaseViewHolder?, item: ProvinceBean.ListBean?) {
        item ?: return
        // A null holder throws here, before any view is touched.
        helper ?: throw NullPointerException()
        helper.setText(R.id.name, item.name)
        helper.getView<TextView>(R.id.tag).visibility = View.GONE
    }
}
