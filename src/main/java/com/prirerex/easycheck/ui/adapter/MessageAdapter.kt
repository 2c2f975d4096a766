/*
 * Fills each item_message row with a message's name, title and creation time as given, with no
 * formatting; a null item leaves the row unchanged.
 */
package com.prirerex.easycheck.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.MsgEntity

class MessageAdapter(data: MutableList<MsgEntity.ListBean>?) : BaseQuickAdapter<MsgEntity.ListBean, BaseViewHolder>(R.layout.item_message, data) {
    override fun convert(helper: BaseViewHolder, item: MsgEntity.ListBean?) {
        item ?: return
        helper.setText(R.id.title, item.name)
            .setText(R.id.des, item.title)
            .setText(R.id.time, item.create_time)
    }
}
