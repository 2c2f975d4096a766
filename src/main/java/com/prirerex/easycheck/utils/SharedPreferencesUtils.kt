/*
 * This is untyped get/put over the "easycheck" preferences. put picks the editor method from the
 * runtime type of value, and get picks the getter from the type of defaultValue. A read must
 * therefore pass a default of the same type that was written; for example, a key written with 5
 * must be read with an Int default.
 */
package com.prirerex.easycheck.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value store in one preferences file. A value is stored and read by its type, which on
 * reading is the type of the default value.
 */
object SharedPreferencesUtils {

    private const val FILE_NAME = "easycheck"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun put(context: Context, key: String, value: Any) {
        val editor = prefs(context).edit()
        // Any type other than the five listed is stored as its toString text and can only be read
        // back as a String.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background, but later reads see the new value at once.
        editor.apply()
    }

    fun get(context: Context, key: String, defaultValue: Any): Any {
        val sp = prefs(context)
        // Reading a key stored under another type throws ClassCastException. For any default that
        // is not Int, Boolean, Long or Float, a stored string is returned, and a missing key
        // returns defaultValue.
        return when (defaultValue) {
            is Int -> sp.getInt(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            else -> sp.getString(key, null) ?: defaultValue
        }
    }

    fun remove(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }
}
