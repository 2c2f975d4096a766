package com.prirerex.easycheck.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat share and login requests through the WeChat OpenSDK. The results come back to the
 * wxapi entry activities.
 */
object WxShareUtils {

    /**
     * The app's WeChat AppID, used wherever no id is passed (login, pay). No real id is set, only
     * this placeholder, which InvitationActivity also passes.
     */
    const val APP_ID = "YOUR_WX_APP_ID"

    /**
     * Shares a web page to a WeChat chat (scene 0) or to Moments (scene 1). The thumbnail is
     * optional and scaled down to stay under WeChat's size limit.
     */
    fun shareWeb(context: Context, appId: String, webUrl: String?, title: String?, description: String, scene: Int, thumb: Bitmap?): Boolean {
        val message = WXMediaMessage(WXWebpageObject().apply { webpageUrl = webUrl })
        message.title = title
        message.description = description
        if (thumb != null) {
            // Scaled to 120 by 120 whatever its shape.
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true))
        }
        val req = SendMessageToWX.Req()
        // The time makes each request's transaction differ, so responses can be matched to
        // requests.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = message
        // Any scene other than 1 goes to a chat.
        req.scene = if (scene == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        return send(context, appId, req)
    }

    /**
     * Asks WeChat for a login code with the user-info scope; WXEntryActivity receives the answer.
     */
    fun wxLogin(context: Context): Boolean {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // WeChat returns state with the answer, so WXEntryActivity can tell this login's reply
        // apart.
        req.state = "easycheck_wx_login"
        return send(context, APP_ID, req)
    }

    fun createApi(context: Context, appId: String): IWXAPI {
        // true makes the SDK check the app signature.
        val api = WXAPIFactory.createWXAPI(context, appId, true)
        // The app is registered before any request is sent through this api.
        api.registerApp(appId)
        return api
    }

    private fun send(context: Context, appId: String, req: BaseReq): Boolean {
        val api = createApi(context, appId)
        // The toast also appears when WeChat is installed but sendReq fails.
        if (!api.isWXAppInstalled || !api.sendReq(req)) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private const val THUMB_SIZE = 120
}
