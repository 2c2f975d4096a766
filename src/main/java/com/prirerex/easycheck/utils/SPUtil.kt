package com.prirerex.easycheck.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The form values remembered between query screens (VIN, city, car). They live in the "mydata"
 * file, which HomeSearchActivity clears when it closes.
 */
object SPUtil {
    private const val FILE_NAME = "mydata"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * A null value removes the key, so a later getString returns def.
     */
    fun putString(context: Context, key: String, value: String?) {
        // apply writes to disk in the background; reads that follow already see the value.
        prefs(context).edit().putString(key, value).apply()
    }

    fun putInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    fun getString(context: Context, key: String, def: String): String? {
        return prefs(context).getString(key, def)
    }

    fun getInt(context: Context, key: String, def: Int): Int {
        return prefs(context).getInt(key, def)
    }
}
