/*
 * Shows a plain list of strings in item_order_1 rows. Each string becomes the title, btn is
 * registered for child clicks, and every row loads the same fixed remote image through GlideUtils
 * along with the launcher icon resource. A null entry binds nothing.
 */
package com.prirerex.easycheck.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.utils.glide.GlideUtils

class OrderTypeAdapter(data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_order_1, data) {
    override fun convert(helper: BaseViewHolder, item: String?) {

        item?.let {
            helper.addOnClickListener(R.id.btn).setText(R.id.title, item)
            GlideUtils.showImageView(mContext, R.mipmap.ic_launcher,"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1573107289199&di=d4c4284ba6d0f6535a975daad1e8fdeb&imgtype=0&src=http%3A%2F%2Fimg.article.pchome.net%2F01%2F60%2F08%2F62%2Fpic_lib%2Fwm%2FMercedes-Benz39.jpg",helper.getView(R.id.image))
        }
    }
}
