package com.prirerex.easycheck.utils

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.widget.Toast

/**
 * Caps the text at max characters and says so with a toast whenever input is cut.
 */
class EditTextLengthFilter(private val max: Int, private val context: Context) : InputFilter.LengthFilter(max) {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // LengthFilter returns null when the whole input fits, otherwise the part that fits.
        val kept = super.filter(source, start, end, dest, dstart, dend)
        // end > start skips the toast when nothing is being inserted.
        if (kept != null && end > start) {
            Toast.makeText(context, "最多输入${max}位", Toast.LENGTH_SHORT).show()
        }
        return kept
    }
}
