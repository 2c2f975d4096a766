/*
 * Opens a full-screen image viewer for one or several image addresses. Each address becomes an
 * ImageInfo that uses the same URL as both the original and the thumbnail, so no separate smaller
 * preview is loaded. Both overloads then apply the same download, zoom, drag-to-close and
 * save-folder options to ImagePreview and start it.
 */
package com.prirerex.easycheck.utils.picture

import android.content.Context
import cc.shinichi.library.ImagePreview
import cc.shinichi.library.bean.ImageInfo

object ImagePreviewUtils {

    fun largerView(context: Context, position: Int, imageInfoList: List<String>) {
        //ImageInfo 原图/缩略图
        val list = ArrayList<ImageInfo>()
        // position is an index into imageInfoList, and the list order is kept, so with three URLs
        // a position of 2 opens on the third.
        for (i in imageInfoList.indices) {
            val imageInfo = ImageInfo()
            imageInfo.originUrl = imageInfoList[i]
            imageInfo.thumbnailUrl = imageInfoList[i]
            list.add(imageInfo)
        }

        ImagePreview
            .getInstance()
            .setContext(context)
            .setIndex(position)//设置初始显示第几个图片
            .setImageInfoList(list)//图片数据
            .setShowDownButton(true)
            .setLoadStrategy(ImagePreview.LoadStrategy.Default)
            .setFolderName("vcang")
            .setScaleLevel(1, 3, 8)
            .setZoomTransitionDuration(500)
            .setEnableDragClose(true)
            .start()
    }

    /**
     * Single-image variant: it always opens at index 0 and, unlike the list version, hides the
     * page indicator.
     */
    fun largerView(context: Context, image: String) {
        //ImageInfo 原图/缩略图
        val imageInfo = ImageInfo()
        imageInfo.originUrl = image
        imageInfo.thumbnailUrl = image
        val list = ArrayList<ImageInfo>()
        list.add(imageInfo)

        ImagePreview
            .getInstance()
            .setContext(context)
            .setIndex(0)//设置初始显示第几个图片
            .setImageInfoList(list)//图片数据
            .setShowDownButton(true)
            .setLoadStrategy(ImagePreview.LoadStrategy.Default)
            .setFolderName("vcang")
            .setScaleLevel(1, 3, 8)
            .setZoomTransitionDuration(500)
            .setEnableDragClose(true)
            .setShowIndicator(false)
            .start()
    }
}
