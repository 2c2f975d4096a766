package com.prirerex.easycheck.utils

import android.text.method.ReplacementTransformationMethod

/**
 * Shows lower-case letters in upper case. Display only: the field's text stays as typed.
 */
class TransInformation : ReplacementTransformationMethod() {

    /**
     * Each character of getOriginal is replaced by the one at the same index of getReplacement;
     * both run from a to z.
     */
    override fun getOriginal(): CharArray = LOWER

    override fun getReplacement(): CharArray = UPPER

    private companion object {
        val LOWER = ('a'..'z').toList().toCharArray()
        val UPPER = ('A'..'Z').toList().toCharArray()
    }
}
