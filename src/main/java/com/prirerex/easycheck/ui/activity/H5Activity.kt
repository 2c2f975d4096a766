/*
 * Loads server-supplied HTML into the inherited web view. initTolBar reads `type` and the title
 * from the extras, and getData uses `type` to pick the request. Only type 1 has a request, the
 * AboutUs call, whose HTML goes into the page. Each outcome closes the loading dialog, and
 * failures show a toast.
 */
package com.prirerex.easycheck.ui.activity

import android.webkit.WebView
import com.prirerex.easycheck.bean.H5Entity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast

/**
 * 接口返回的 HTML 页: the title comes from the `title` extra; `type` 1 is 关于我们 (AboutUs).
 */
class H5Activity : WebViewActivity() {

    /**
     * Stays 0 when the intent has no extras, so getData loads nothing.
     */
    private var type = 0

    override fun initTolBar() {
        intent.extras?.run {
            type = getInt("type")
            mTopBar.setTitle(getString("title"))
        }
    }

    override fun getData(webView: WebView) {
        if (type == 1) {
            aboutUs(webView)
        }
    }

    /**
     * 关于我们
     */
    private fun aboutUs(webView: WebView) {
        showLoading()
        ApiServerResponse.getInstence().AboutUs(getCommonMap(baseContext),
            object : RetrofitObserver<BaseResponse<H5Entity>>(this) {
                override fun onSuccess(response: BaseResponse<H5Entity>) {
                    dismissLoading()
                    // A null about_us loads an empty page. Because the base URL is null, the page
                    // gets about:blank as its base, so relative links have nothing to resolve
                    // against.
                    webView.loadDataWithBaseURL(null, response.data.about_us.orEmpty(), "text/html", "utf-8", null)
                }

                override fun onServiceError(response: BaseResponse<H5Entity>) {
                    dismissLoading()
                    showToast(this@H5Activity, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }
            })
    }

    override fun setShareIcon() {
    }
}
