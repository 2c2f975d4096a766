/*
 * Binds each news item to an item_home row with its title, its view count followed by the views
 * label, and its creation time. The cover image is loaded through GlideUtils, which is also passed
 * the launcher icon.
 */
package com.prirerex.easycheck.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.InformationEntity
import com.prirerex.easycheck.utils.glide.GlideUtils

class HomeAdapter(data: MutableList<InformationEntity.ListBean>?) : BaseQuickAdapter<InformationEntity.ListBean, BaseViewHolder>(R.layout.item_home, data) {
    override fun convert(helper: BaseViewHolder, item: InformationEntity.ListBean?) {
        item ?:return
        helper.setText(R.id.title,item.news_title)
            .setText(R.id.des,"${item.news_view}浏览")
            .setText(R.id.distance, item.create_time)
        GlideUtils.showImageView(mContext, R.mipmap.ic_launcher, item.news_img, helper.getView<ImageView>(R.id.image))

    }
}
