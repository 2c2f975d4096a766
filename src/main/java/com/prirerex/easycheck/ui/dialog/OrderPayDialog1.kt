/*
 * Shows the invitation rules in a titleless dialog built from dialog_invitation_rules. The close
 * button only dismisses it.
 */
package com.prirerex.easycheck.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import com.prirerex.easycheck.R
import kotlinx.android.synthetic.main.dialog_invitation_rules.*

/**
 * The invitation rules, with a close button.
 */
class OrderPayDialog1(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_invitation_rules)
        // No cancel setting is changed, so back and outside touches can close the dialog as well.
        rules_close.setOnClickListener { dismiss() }
    }
}
