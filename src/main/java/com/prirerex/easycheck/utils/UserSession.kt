/*
 * Keeps the user id and an app status flag in shared preferences, reached through one lazily
 * created instance so every caller reads and writes the same keys.
 */
package com.prirerex.easycheck.utils

import android.content.Context

class UserSession private constructor() {

    fun setUId(context: Context, u_id: String) {
        SharedPreferencesUtils.put(context, "SP_KEY_ID", u_id)
    }

    fun getUId(context: Context): String {
        return SharedPreferencesUtils.get(context, "SP_KEY_ID", "") as String
    }

    fun setAppStatus(context: Context, type: Boolean) {
        SharedPreferencesUtils.put(context, "SP_KEY_STATUS", type)
    }

    fun getAppStatus(context: Context): Boolean {
        // Returns true until setAppStatus has stored a value.
        return SharedPreferencesUtils.get(context, "SP_KEY_STATUS", true) as Boolean
    }

    companion object {

        val instance: UserSession by lazy { UserSession() }
    }
}
