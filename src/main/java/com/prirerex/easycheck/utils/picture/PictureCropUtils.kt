package com.prirerex.easycheck.utils.picture

import android.app.Activity
import android.net.Uri
import com.yalantis.ucrop.UCrop
import java.io.File

object PictureCropUtils {

    /**
     * Crops the picture to a square avatar (round frame) of at most 500 px into a file:// Uri in
     * the cache folder; the result reaches onActivityResult under UCrop.REQUEST_CROP.
     */
    fun cropCirclePicture(activity: Activity, source: Uri) {
        // The time in the name gives each crop its own file; nothing here deletes older ones.
        val destination = Uri.fromFile(File(activity.cacheDir, "avatar_crop_" + System.currentTimeMillis() + ".jpg"))
        val options = UCrop.Options()
        // The circle only dims the area outside it; the saved image stays square.
        options.setCircleDimmedLayer(true)
        UCrop.of(source, destination)
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(500, 500)
            .withOptions(options)
            .start(activity)
    }
}
