package com.prirerex.easycheck.wxapi

import android.app.Activity
import android.os.Bundle
import com.hwangjr.rxbus.RxBus
import com.prirerex.easycheck.bean.WXLoginEvent
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.utils.RxUtil
import com.prirerex.easycheck.utils.WxShareUtils
import com.prirerex.easycheck.utils.pay.WechatPayUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * WeChat's callback screen for login and share results (the OpenSDK calls it by this name). A
 * granted login (SendAuth, errCode 0) carries only a code, while ThirdPartyLogin needs the user's
 * openid, nickname and headimgurl, so the code is exchanged at WeChat's API for an access token and
 * then the user's profile, which is posted as WXLoginEvent for LoginPhoneActivity.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val WX_API = "https://api.weixin.qq.com/sns/"
        // No WeChat AppSecret is set, only placeholders for its ids.
        private const val WX_APP_SECRET = "YOUR_WX_APP_SECRET"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatPayUtil.getInstance(this).api.handleIntent(intent, this)
        // This screen shows nothing and finishes as soon as the intent has been handed to the
        // handler.
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Denied or cancelled logins and every share result post nothing.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            userInfo(resp.code)
        }
    }

    /**
     * The exchange runs after this screen has finished; a failed one (no answer, or WeChat's
     * errcode reply without the fields) posts nothing and says so.
     */
    private fun userInfo(code: String) {
        // The application context, because the toast can come after this activity is gone.
        val app = applicationContext
        // Both requests block. Any exception from them, including a missing field, ends in the
        // error toast.
        Observable.fromCallable {
            val token = getJson("${WX_API}oauth2/access_token?appid=${WxShareUtils.APP_ID}&secret=$WX_APP_SECRET&code=$code&grant_type=authorization_code")
            // getString throws when WeChat answers with an errcode instead, so no event with empty
            // fields is posted.
            val info = getJson("${WX_API}userinfo?access_token=${token.getString("access_token")}&openid=${token.getString("openid")}")
            WXLoginEvent(info.getString("openid"), info.getString("nickname"), info.getString("headimgurl"))
        }
            .compose(RxUtil.rxObservableSchedulerHelper<WXLoginEvent>())
            .subscribe({ RxBus.get().post(it) }, { showToast(app, "微信登录失败") })
    }

    private fun getJson(url: String): JSONObject {
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            // use closes the response. A body that is not JSON throws and counts as a failed
            // login.
            return JSONObject(it.body()!!.string())
        }
    }
}
