/*
 * A no-title dialog whose two share buttons send a scene number to the hosting activity's shareWX,
 * while cancel just closes it.
 */
package com.prirerex.easycheck.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import com.prirerex.easycheck.R
import com.prirerex.easycheck.ui.activity.order.ReportInfoActivity
import kotlinx.android.synthetic.main.dialog_wechat_share.*

/**
 * Offers to share the report shown by a ReportInfoActivity to a WeChat chat or to Moments.
 */
class WechatShareDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_wechat_share)
        // Following the class doc, 0 is the chat scene and 1 is Moments.
        share_friend.setOnClickListener { share(0) }
        share_moments.setOnClickListener { share(1) }
        share_cancel.setOnClickListener { dismiss() }
    }

    private fun share(scene: Int) {
        // The dialog closes before the share starts. The cast below throws ClassCastException
        // unless the dialog was created with a ReportInfoActivity.
        dismiss()
        (activity as ReportInfoActivity).shareWX(scene)
    }
}
