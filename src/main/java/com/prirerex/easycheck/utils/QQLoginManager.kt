/*
 * QQ sign-in runs in two steps on the Tencent SDK. launchQQLogin starts the login with
 * loginListener, and the host must pass its onActivityResult on to onActivityResultData so the SDK
 * can deliver the result to that same listener. A successful login first stores the openid and
 * token on the shared Tencent instance, then requests the user info through it. Errors and cancels
 * from either step reach the same two listener methods.
 */
package com.prirerex.easycheck.utils

import android.app.Activity
import android.content.Intent
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

/**
 * QQ login for an Activity that is also the QQLoginListener: logs in, then fetches the user's
 * nickname and avatar, and reports the user info with the login's openid added as "open_id".
 */
class QQLoginManager(appId: String, private val activity: Activity) {
    private val tencent: Tencent = Tencent.createInstance(appId, activity.applicationContext)
    /**
     * The cast happens at construction, so an activity that does not implement QQLoginListener
     * throws ClassCastException here.
     */
    private val listener = activity as QQLoginListener

    private val loginListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            val login = response as JSONObject
            // getString throws JSONException if the login response lacks any of these three keys.
            val authInfo = UserAuthInfo(login.getString("openid"), login.getString("access_token"), login.getString("expires_in"))
            tencent.setOpenId(authInfo.openId)
            tencent.setAccessToken(authInfo.accessToken, authInfo.expiresIn)
            tencent.getUserInfo(object : IUiListener {
                override fun onComplete(response: Any?) {
                    val userInfo = response as JSONObject
                    // open_id is written into the user-info object itself, so the listener
                    // receives it alongside the profile fields.
                    userInfo.put("open_id", authInfo.openId)
                    listener.onQQLoginSuccess(userInfo, authInfo)
                }

                override fun onError(error: UiError) = listener.onQQLoginError(error)

                override fun onCancel() = listener.onQQLoginCancel()
            })
        }

        override fun onError(error: UiError) = listener.onQQLoginError(error)

        override fun onCancel() = listener.onQQLoginCancel()
    }

    fun launchQQLogin() {
        tencent.login(activity, "all", loginListener)
    }

    fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
    }

    interface QQLoginListener {
        fun onQQLoginSuccess(jsonObject: JSONObject, authInfo: UserAuthInfo)
        fun onQQLoginCancel()
        fun onQQLoginError(uiError: UiError)
    }

    class UserAuthInfo(val openId: String, val accessToken: String, val expiresIn: String)
}
