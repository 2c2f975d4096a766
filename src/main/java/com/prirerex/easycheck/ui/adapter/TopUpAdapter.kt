/*
 * Renders top-up plan rows in a sectioned list whose header rows need no binding. Each MySection
 * wraps its plan data in t, and its choose flag decides the row highlight. The constructor casts
 * the given list to MutableList<MySection> without checking, so every element must be a MySection.
 */
package com.prirerex.easycheck.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.MySection

class TopUpAdapter constructor(
    layoutResId: Int,
    sectionHeadResId: Int,
    data: List<*>
) :
    BaseSectionQuickAdapter<MySection, BaseViewHolder>(layoutResId, sectionHeadResId, data as MutableList<MySection>) {
    override fun convertHead(helper: BaseViewHolder, item: MySection) {
        //组头无需设置
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: MySection) {
        //设置其他控件
        val topUpRsp = item.t
        // Clicks on the whole row and on both price labels reach the adapter's child click
        // listener, so the caller can tell which view was tapped.
        helper.addOnClickListener(R.id.m_lay).addOnClickListener(R.id.price_1).addOnClickListener(R.id.price_2).setText(R.id.price,topUpRsp.price)
            .setText(R.id.price_1,"维保￥${topUpRsp.wb_price}")
            .setText(R.id.price_2,"碰撞￥${topUpRsp.pz_price}")
        val title = helper.getView<TextView>(R.id.title)
        val price = helper.getView<TextView>(R.id.price)
        val money = helper.getView<TextView>(R.id.money)
        // Example: the title "VIP" with member_day 3 shows "VIP(3个月)", while member_day 0 shows
        // the bare title.
        if (topUpRsp.member_day != 0) {
            title.text = topUpRsp.title+"(${topUpRsp.member_day}个月)"
        } else {
            title.text = topUpRsp.title
        }

        val lay = helper.getView<LinearLayout>(R.id.m_lay)
        // Both branches set the background and both text colors, so a recycled row never keeps
        // another row's highlight.
        if (item.choose) {
            lay.setBackgroundResource(R.drawable.common_textview_border_primary_second)
            price.setTextColor(Color.BLUE)
            money.setTextColor(Color.BLUE)
        } else {
            lay.setBackgroundResource(R.drawable.common_textview_border_second_blue_20)
            price.setTextColor(Color.BLACK)
            money.setTextColor(Color.BLACK)
        }
    }
}
