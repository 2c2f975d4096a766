/*
 * Binds each balance record to one item_balance row that shows a title, time and signed amount.
 * Type 1 is shown as an expense, with a minus sign and the primary colour; any other type is shown
 * as income, with a plus sign and the first-text colour.
 */
package com.prirerex.easycheck.ui.adapter

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.RecordEntity

class BalanceAdapter(data: MutableList<RecordEntity.ListBean>?) : BaseQuickAdapter<RecordEntity.ListBean, BaseViewHolder>(R.layout.item_balance, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: RecordEntity.ListBean?) {
        // A null item returns before any view is set, so the row keeps what it last showed.
        item ?: return
        helper.setText(R.id.title, if (1 == item.type) "支出金额" else "收入金额")
            .setText(R.id.time, item.create_time)
        val des = helper.getView<TextView>(R.id.des)
        // Every type other than 1 is shown as income, like its title, so a recycled row never
        // keeps the previous item's amount and colour.
        when (item.type) {
            1 -> {
                // For type 1 and money 12.5, this line shows "-12.5", with the money inserted as
                // it stands.
                des.text = "-${item.money}"
                des.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorPrimary))
            }
            else -> {
                des.text = "+${item.money}"
                des.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_first_text))
            }
        }

    }
}
