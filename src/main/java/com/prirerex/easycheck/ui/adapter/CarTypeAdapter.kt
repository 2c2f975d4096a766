/*
 * Fills each item_car_type row with a vehicle's brand, series and model, in the vin, status and
 * des views; a null item leaves the row as it was.
 */
package com.prirerex.easycheck.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.CarTypeEntity

class CarTypeAdapter(data: MutableList<CarTypeEntity.ListBean>?) : BaseQuickAdapter<CarTypeEntity.ListBean, BaseViewHolder>(R.layout.item_car_type, data) {
    override fun convert(helper: BaseViewHolder, item: CarTypeEntity.ListBean?) {
        item ?: return
        helper.setText(R.id.vin, item.brand)
            .setText(R.id.status, item.series)
            .setText(R.id.des, item.model)
    }


}
