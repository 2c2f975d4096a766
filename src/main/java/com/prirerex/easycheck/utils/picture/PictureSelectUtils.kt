package com.prirerex.easycheck.utils.picture

import android.app.Activity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

object PictureSelectUtils {

    /**
     * Opens the image picker for up to maxNum images; the result reaches the activity's
     * onActivityResult under requestCode and is read with Matisse.obtainResult/obtainPathResult.
     */
    fun SelectSystemPhoto(activity: Activity, requestCode: Int, maxNum: Int) {
        // Only images are offered, and at most maxNum can be picked.
        Matisse.from(activity)
            .choose(MimeType.ofImage())
            .maxSelectable(maxNum)
            .forResult(requestCode)
    }
}
