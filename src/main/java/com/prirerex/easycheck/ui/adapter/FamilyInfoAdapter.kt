/*
 * Reuses the brand row layout to list a brand's families by name only. Every bind hides the letter
 * header and the logo image, so neither shows, even on a recycled row.
 */
package com.prirerex.easycheck.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.ProvinceBean

class FamilyInfoAdapter(data: MutableList<ProvinceBean.ListBean>?) :
    BaseQuickAdapter<ProvinceBean.ListBean, BaseViewHolder>(R.layout.pop_car_adapter, data) {
    override fun convert(helper: BaseViewHolder?, item: ProvinceBean.ListBean?) {
        item ?: return
        helper ?: throw NullPointerException()
        helper.setText(R.id.name, item.familyname)
        helper.getView<TextView>(R.id.tag_tex).visibility = View.GONE
        helper.getView<ImageView>(R.id.image).visibility = View.GONE
    }
}
