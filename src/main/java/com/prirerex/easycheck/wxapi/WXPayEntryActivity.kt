package com.prirerex.easycheck.wxapi

import android.app.Activity
import android.os.Bundle
import com.hwangjr.rxbus.RxBus
import com.prirerex.easycheck.bean.WXPayEvent
import com.prirerex.easycheck.utils.pay.WechatPayUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat Pay's callback screen (the OpenSDK calls it by this name). It posts WXPayEvent(1) for a
 * paid order, which TopUpActivity waits for, and WeChat's own errCode (never 1) otherwise.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatPayUtil.getInstance(this).api.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Only pay responses are posted; any other type is ignored.
        if (resp is PayResp) {
            // WeChat's 0 becomes 1 and every other code passes unchanged, so listeners test for 1,
            // not 0.
            RxBus.get().post(WXPayEvent(if (resp.errCode == BaseResp.ErrCode.ERR_OK) 1 else resp.errCode))
        }
    }
}
