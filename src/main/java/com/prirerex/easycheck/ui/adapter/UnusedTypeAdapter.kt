/*
 * Fills each item_coupon row from a coupon entry: the expiry line, either the discount figure or
 * the free-order label, the scope text for the coupon type, and a faded look for coupons that are
 * no longer usable.
 */
package com.prirerex.easycheck.ui.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.UnusedListEntity

/**
 * The coupon rows of the three coupon tabs: the coupon row without its selection button. A coupon
 * that is no longer usable (status other than 1) is shown faded.
 */
class UnusedTypeAdapter(data: MutableList<UnusedListEntity.ListBean>?) :
    BaseQuickAdapter<UnusedListEntity.ListBean, BaseViewHolder>(R.layout.item_coupon, data) {

    override fun convert(helper: BaseViewHolder, item: UnusedListEntity.ListBean?) {
        item ?: return
        helper.setText(R.id.title, "折扣券")
            .setText(R.id.distance, "最后期限：${item.end_time}")
        helper.getView<View>(R.id.radio_btn).visibility = View.GONE
        val discountTv = helper.getView<TextView>(R.id.discount_tv)
        // The comparison is on text, so only a discount printing exactly as "0" counts as free. A
        // value printing "0.0" takes the discount branch.
        if (item.discount.toString() == "0") {
            helper.getView<View>(R.id.zhe_te).visibility = View.GONE
            helper.setText(R.id.discount_tv, "免单")
            // Visibility and size are set in both branches because rows are recycled; a reused row
            // would otherwise keep the other branch's look.
            discountTv.textSize = 24f
        } else {
            helper.getView<View>(R.id.zhe_te).visibility = View.VISIBLE
            helper.setText(R.id.discount_tv, item.discount)
            discountTv.textSize = 42f
        }
        // Coupon types 1 to 3 have scope labels; any other type leaves the line blank.
        helper.setText(R.id.des, when (item.coupon_type) {
            1 -> "适用范围：维保"
            2 -> "适用范围：碰撞"
            3 -> "适用范围：车型"
            else -> ""
        })
        // Alpha goes back to 1 for usable coupons, so a recycled faded row does not stay faded.
        helper.itemView.alpha = if (item.status == 1) 1f else 0.5f
    }
}
