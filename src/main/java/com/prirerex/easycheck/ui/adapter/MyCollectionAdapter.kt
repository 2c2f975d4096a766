/*
 * Binds InformationListEntity news items to the same item_home row that HomeAdapter uses. Each row
 * shows the title, the view count with the views label, the creation time, and news_img loaded by
 * GlideUtils; a null item is skipped.
 */
package com.prirerex.easycheck.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.InformationListEntity
import com.prirerex.easycheck.utils.glide.GlideUtils

class MyCollectionAdapter(data: MutableList<InformationListEntity.ListBean>?) :
    BaseQuickAdapter<InformationListEntity.ListBean, BaseViewHolder>(R.layout.item_home, data){
    override fun convert(helper: BaseViewHolder, item: InformationListEntity.ListBean?) {
        item ?: return
        helper.setText(R.id.title, item.news_title)
            .setText(R.id.des, "${item.news_view}浏览")
            .setText(R.id.distance, item.create_time)
        GlideUtils.showImageView(mContext, R.mipmap.ic_launcher, item.news_img, helper.getView<ImageView>(R.id.image))

    }
}
