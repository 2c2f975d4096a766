package com.prirerex.easycheck.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Money input: digits with at most one decimal point and two decimals, and no leading zero before
 * another digit. An insertion that would break this is dropped; deletions always pass.
 */
class CashierInputFilter : InputFilter {

    /**
     * For example "0", "12." and "12.34" pass; "01", "1.234" and ".5" do not.
     */
    private val money = Regex("^(0|[1-9]\\d*)(\\.\\d{0,2})?$")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Nothing is inserted, as on a deletion; null keeps the change.
        if (start == end) {
            return null
        }
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        // Checks the whole text after the edit; "" drops the insertion.
        return if (money.matches(result)) null else ""
    }
}
