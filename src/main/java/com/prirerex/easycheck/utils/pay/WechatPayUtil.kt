package com.prirerex.easycheck.utils.pay

import android.content.Context
import com.prirerex.easycheck.utils.WxShareUtils
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * Holds the app's one IWXAPI, registered with the app's WeChat AppID; pay requests go through it
 * and WXPayEntryActivity receives their result.
 */
class WechatPayUtil private constructor(context: Context) {

    /**
     * The application context keeps this singleton from holding an Activity.
     */
    val api: IWXAPI = WxShareUtils.createApi(context.applicationContext, WxShareUtils.APP_ID)

    companion object {
        @Volatile
        private var instance: WechatPayUtil? = null

        fun getInstance(context: Context): WechatPayUtil {
            // Checked again inside the lock so two threads cannot both create it; only the first
            // caller's context is used.
            return instance ?: synchronized(this) {
                instance ?: WechatPayUtil(context).also { instance = it }
            }
        }
    }
}
