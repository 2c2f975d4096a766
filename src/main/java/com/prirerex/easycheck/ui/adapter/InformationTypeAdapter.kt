/*
 * Binds news items that are either videos or articles. For news_type 2, the video block is shown,
 * with the thumbnail loaded into view_video, and the plain image is hidden. Any other type shows
 * news_img in the rounded image and hides the video block.
 */
package com.prirerex.easycheck.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.InformationListEntity
import com.prirerex.easycheck.utils.glide.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class InformationTypeAdapter(data: MutableList<InformationListEntity.ListBean>?) : BaseQuickAdapter<InformationListEntity.ListBean, BaseViewHolder>(R.layout.item_information, data) {
    override fun convert(helper: BaseViewHolder, item: InformationListEntity.ListBean?) {
        // Title, view count and time are set the same way for both types; only then does the type
        // decide which picture is shown.
        item ?: return
        helper.setText(R.id.title, item.news_title)
            .setText(R.id.des, "${item.news_view}浏览")
            .setText(R.id.distance, item.create_time)
        val viewRe = helper.getView<RelativeLayout>(R.id.view_re)
        val viewImg = helper.getView<QMUIRadiusImageView>(R.id.image)
        // Only the value 2 selects the video layout; every other news_type, including unknown
        // ones, is treated as an article.
        if (item.news_type == 2) {
            viewRe.visibility = View.VISIBLE
            viewImg.visibility = View.GONE
            GlideUtils.showImageView(
                mContext,
                R.mipmap.ic_launcher,
                item.thumbnail,
                helper.getView<ImageView>(R.id.view_video)
            )
        }else{
            // recycled rows may still carry the video layout state
            viewRe.visibility = View.GONE
            viewImg.visibility = View.VISIBLE
            GlideUtils.showImageView(mContext, R.mipmap.ic_launcher, item.news_img, helper.getView<ImageView>(R.id.image))
        }

    }
}
