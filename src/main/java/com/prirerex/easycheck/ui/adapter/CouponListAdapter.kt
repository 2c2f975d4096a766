/*
 * Shows unused discount coupons and keeps at most one of them checked. Each row's radio button
 * mirrors its item's isChecked flag. A tap on a row reports the position to the listener set by
 * setOnKotlinItemClickListener, and that listener can pass it to setSelectChangeListener.
 */
package com.prirerex.easycheck.ui.adapter

import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.UnusedListEntity

class CouponListAdapter(data: MutableList<UnusedListEntity.ListBean>?) : BaseQuickAdapter<UnusedListEntity.ListBean, BaseViewHolder>(R.layout.item_coupon, data) {
    private var radio: RadioButton? = null
    private var itemClickListener: IKotlinItemClickListener? = null

    override fun convert(helper: BaseViewHolder, item: UnusedListEntity.ListBean?) {
        item ?: return
        helper.setText(R.id.title, "折扣券")
            .setText(R.id.distance, "最后期限：${item.end_time}")
        val discountTv = helper.getView<TextView>(R.id.discount_tv)
        val zheTe = helper.getView<TextView>(R.id.zhe_te)
        // A discount of 0 is shown as a free order, in smaller text with the discount suffix
        // hidden. Any other value is shown as it stands, in large text. Both branches set
        // visibility and size.
        if (item.discount.toString() == "0"){
            zheTe.visibility = View.GONE
            helper.setText(R.id.discount_tv,"免单")
            discountTv.textSize = 24f
        }else {
            zheTe.visibility = View.VISIBLE
            helper.setText(R.id.discount_tv,item.discount)
            discountTv.textSize = 42f
        }
        val des = helper.getView<TextView>(R.id.des)
        radio = helper.getView(R.id.radio_btn)
        // The check state comes only from the data, so a redraw repaints every radio button.
        radio!!.isChecked = item.isChecked
        when (item.coupon_type) {
            1 -> {
                des.text = "适用范围：维保"
            }
            2 -> {
                des.text = "适用范围：碰撞"
            }
            3 -> {
                des.text = "适用范围：车型"
            }
        }
    }

    /**
     * The listener is read at click time, so one set after binding still applies; the position
     * reported is the one captured at bind.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        //注册点击事件
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Without a listener (a special car's order takes no coupon) a click does nothing.
                itemClickListener?.onItemClickListener(position)
            }
        })
    }


    /**
     * Kotlin回调接口
     *
     */
    interface IKotlinItemClickListener {
        fun onItemClickListener(position: Int)
    }

    fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Computes the new state before clearing all items, so tapping the checked coupon leaves none
     * selected. For example, if item 2 is checked, tapping position 2 unchecks everything, and
     * tapping position 0 leaves only item 0 checked.
     */
    fun setSelectChangeListener(position: Int) {

        val isCheckData = !data[position].isChecked
        for (item in data) {
            if (item.isChecked) {
                item.isChecked = false
            }
        }
        data[position].isChecked = isCheckData

        Log.e("--->","$position----$isCheckData")
        notifyDataSetChanged()
    }
}
