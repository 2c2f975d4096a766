/*
 * A hint label fills the screen while the camera app runs; the capture is requested once, and its
 * result drives decoding, cropping and saving in onActivityResult, which finishes the screen in
 * every case. captureFile is the state the steps share: takePhoto empties it, the camera app
 * writes it, loadPhoto reads it and onActivityResult deletes it.
 */
package com.prirerex.easycheck.widget.camera

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.Gravity
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Takes a photo with the system camera app, cuts the centred frame that the extras describe
 * (ratio_width:ratio_height, percent_width of the photo's width) and saves it as a JPEG at
 * IMAGE_PATH. The result is RESULT_OK with an Intent carrying IMAGE_PATH, or RESULT_CANCELED
 * without data when no photo was taken.
 */
class CropActivity : Activity() {

    /**
     * Set in onCreate before takePhoto runs, so every later use sees it; the same cache path
     * serves every capture.
     */
    private lateinit var captureFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hint = TextView(this)
        hint.text = intent.getStringExtra("hint_text")
        hint.setTextColor(intent.getIntExtra("text_color", Color.WHITE))
        hint.setBackgroundColor(intent.getIntExtra("mask_color", 0x2F000000))
        hint.gravity = Gravity.CENTER
        setContentView(hint)
        captureFile = File(cacheDir, "crop_capture.jpg")
        // A recreated screen skips this because the capture it started earlier is still pending
        // and its result arrives here; launching again would start a second capture.
        if (savedInstanceState == null) {
            takePhoto()
        }
    }

    private fun takePhoto() {
        // A leftover file from an earlier capture would pass loadPhoto's length check, so it is
        // removed before the camera app writes.
        captureFile.delete()
        val uri = FileProvider.getUriForFile(this, "com.prirerex.easycheck.fileprovider", captureFile)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivityForResult(intent, REQUEST_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAPTURE) {
            return
        }
        val photo = if (resultCode == RESULT_OK) loadPhoto(data) else null
        // Cancelled is set first so that a missing photo or an IOException while writing leaves
        // that result; only a finished write replaces it with RESULT_OK.
        setResult(RESULT_CANCELED)
        if (photo != null) {
            val path = intent.getStringExtra("IMAGE_PATH")
                ?: File(cacheDir, "crop_${System.currentTimeMillis()}.jpg").absolutePath
            try {
                val file = File(path)
                file.parentFile?.mkdirs()
                FileOutputStream(file).use { crop(photo).compress(Bitmap.CompressFormat.JPEG, 90, it) }
                setResult(RESULT_OK, Intent().putExtra("IMAGE_PATH", path))
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        captureFile.delete()
        finish()
    }

    /**
     * The photo the camera app wrote to the capture file, decoded at most about MAX_SIDE pixels
     * wide; a camera app that ignores EXTRA_OUTPUT returns a small bitmap as "data" instead.
     */
    private fun loadPhoto(data: Intent?): Bitmap? {
        if (captureFile.length() > 0) {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            captureFile.inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
            val options = BitmapFactory.Options()
            options.inSampleSize = 1
            // Doubles the sample size until the longer side fits: for a 4000x3000 photo, 4000 >
            // 2048, then 4000/2 = 2000, so inSampleSize 2 decodes about 2000x1500.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2
            }
            captureFile.inputStream().use { BitmapFactory.decodeStream(it, null, options) }?.let { return it }
        }
        return data?.extras?.get("data") as? Bitmap
    }

    private fun crop(photo: Bitmap): Bitmap {
        // Height per unit of width; without the extras it is the photo's own ratio, so with
        // percent_width 1 the whole photo is kept.
        val ratio = intent.getIntExtra("ratio_height", photo.height).toFloat() /
                intent.getIntExtra("ratio_width", photo.width)
        var width = photo.width * intent.getFloatExtra("percent_width", 1f).coerceIn(0f, 1f)
        var height = width * ratio
        // Example: a 2000x1500 photo with ratio 4:3 (0.75) and percent_width 0.8 gives 1600x1200,
        // which fits; ratio 1:2 with percent_width 1 gives 2000x4000, capped to 1500 high and 750
        // wide.
        if (height > photo.height) {
            height = photo.height.toFloat()
            width = height / ratio
        }
        // At least one pixel and no larger than the photo, so the centred offsets below are never
        // negative.
        val w = width.toInt().coerceIn(1, photo.width)
        val h = height.toInt().coerceIn(1, photo.height)
        return Bitmap.createBitmap(photo, (photo.width - w) / 2, (photo.height - h) / 2, w, h)
    }

    private companion object {
        const val REQUEST_CAPTURE = 1
        const val MAX_SIDE = 2048
    }
}
