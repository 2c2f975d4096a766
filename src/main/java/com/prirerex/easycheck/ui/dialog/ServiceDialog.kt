/*
 * A no-title dialog built in onCreate from dialog_service. The constructor strings fill its two
 * text views, and the activity supplies both the clipboard service and the toast context. Its copy
 * button copies content and closes, while the close button only closes.
 */
package com.prirerex.easycheck.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Toast
import com.prirerex.easycheck.R
import kotlinx.android.synthetic.main.dialog_service.*

/**
 * Shows title and the customer-service WeChat id in content; "复制" puts the id on the clipboard.
 */
class ServiceDialog(private val title: String, private val content: String, private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, because the platform throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_service)
        service_title.text = title
        service_content.text = content
        service_copy.setOnClickListener {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The label "service" only describes the clip, and the text copied is content exactly
            // as shown.
            clipboard.setPrimaryClip(ClipData.newPlainText("service", content))
            Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
            dismiss()
        }
        service_close.setOnClickListener { dismiss() }
    }
}
