/*
 * An AppCompatEditText with the two-argument constructor that layout inflation calls, plus a
 * code-only constructor with no attributes.
 */
package com.prirerex.easycheck.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/**
 * The app's plain text field.
 */
class BaseEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    constructor(context: Context) : this(context, null)
}
