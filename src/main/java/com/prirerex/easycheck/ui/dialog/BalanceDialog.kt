package com.prirerex.easycheck.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Window
import com.prirerex.easycheck.R
import com.prirerex.easycheck.ui.activity.my.TopUpActivity
import kotlinx.android.synthetic.main.dialog_balance.*

/**
 * Tells the user the balance is too low for the payment; "去充值" opens the top-up screen and
 * leaves the calling screen open beneath it.
 */
class BalanceDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, or the dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_balance)
        balance_cancel.setOnClickListener { dismiss() }
        balance_top_up.setOnClickListener {
            // Dismissed first so the dialog is gone when the user comes back from topping up.
            dismiss()
            activity.startActivity(Intent(activity, TopUpActivity::class.java))
        }
    }
}
