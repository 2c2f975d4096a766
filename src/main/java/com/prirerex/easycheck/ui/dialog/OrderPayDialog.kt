/*
 * Shows a titleless reminder built from dialog_order_pay. Its close button only dismisses the
 * dialog and reports nothing back to the calling screen.
 */
package com.prirerex.easycheck.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import com.prirerex.easycheck.R
import kotlinx.android.synthetic.main.dialog_order_pay.*

/**
 * Reminds the user that an order is still unpaid.
 */
class OrderPayDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title must be dropped before setContentView, which adds the content; requesting a
        // window feature after that throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_order_pay)
        order_pay_close.setOnClickListener { dismiss() }
    }
}
