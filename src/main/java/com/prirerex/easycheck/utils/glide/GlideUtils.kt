package com.prirerex.easycheck.utils.glide

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.prirerex.easycheck.Constants

object GlideUtils {

    /**
     * Loads url into imageView, showing placeholder while loading and when it fails. A url that
     * starts with "/" is a path on the API host. Nothing is loaded without a context, or for an
     * Activity that is already destroyed.
     */
    fun showImageView(context: Context?, placeholder: Int, url: String?, imageView: ImageView) {
        // Glide.with throws for an Activity that is already destroyed.
        if (context == null || (context is Activity && context.isDestroyed)) {
            return
        }
        // For example "/img/a.png" joins a BASE_URL ending in "/" with one slash between.
        val source = if (url != null && url.startsWith("/")) Constants.BASE_URL.trimEnd('/') + url else url
        Glide.with(context)
            .load(source)
            .apply(RequestOptions().placeholder(placeholder).error(placeholder))
            .into(imageView)
    }
}
