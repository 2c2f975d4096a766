package com.prirerex.easycheck.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.ProvinceBean

/**
 * The vehicle rows of the car popup: like the family rows, only the text is shown, here the
 * vehicle's sales description.
 */
class VehicleInfoAdapter(data: MutableList<ProvinceBean.ListBean>?) :
    BaseQuickAdapter<ProvinceBean.ListBean, BaseViewHolder>(R.layout.pop_car_adapter, data) {

    override fun convert(helper: BaseViewHolder, item: ProvinceBean.ListBean?) {
        item ?: return
        helper.setText(R.id.name, item.salesdesc)
        // Hidden on every bind so a recycled row never shows them.
        helper.getView<View>(R.id.tag_tex).visibility = View.GONE
        helper.getView<View>(R.id.image).visibility = View.GONE
    }
}
