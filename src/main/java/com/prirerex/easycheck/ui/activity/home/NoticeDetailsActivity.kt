/*
 * Shows one announcement, with its title and time as text and its HTML body in a WebView. initView
 * reads the announcement id from the launching intent and configures the WebView. start then calls
 * initData, which fetches the details for that id and, on success, wraps the body through
 * getHtmlData before loading it. mailto: and tel: links leave the WebView for the system, and the
 * progress bar follows page loading until it finishes.
 */
package com.prirerex.easycheck.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.NoticeEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import kotlinx.android.synthetic.main.activity_notice_details.*

/**
 * 描述:公告详情
 */
class NoticeDetailsActivity : BaseActivity() ,View.OnClickListener{

    // Defaults to 0 and stays 0 when the intent has no extras or no "id" key, since Bundle.getInt
    // returns 0 for a missing key. initData sends it as announcement_id.
    private var noticeId = 0

    private var info = NoticeEntity()

    override fun layoutId(): Int {
        return R.layout.activity_notice_details
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {

        setStatusBar()

        intent.extras?.let {
            noticeId = it.getInt("id")
        }

        mTopBar.setTitle("公告详情页")

        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        webView.isVerticalScrollBarEnabled = false
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.blockNetworkImage = false
        settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the link after it is handed to an
            // ACTION_VIEW intent. Returning false lets every other URL load inside the WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    true
                } else
                    false
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // Once loading reaches 100 the bar is hidden, and nothing here makes it visible
                // again for later loads.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                }
                super.onProgressChanged(view, newProgress)
            }
        }

    }

    override fun start() {
        initData()
    }

    override fun onClick(v: View?) {

    }

    override fun initData() {

        showLoading()

        val map = getCommonMap(baseContext)

        map["announcement_id"] = noticeId

        ApiServerResponse.getInstence().announcementDetails(map, object : RetrofitObserver<BaseResponse<NoticeEntity>>(this){
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<NoticeEntity>) {

                dismissLoading(null)

                // Until this succeeds, info is an empty NoticeEntity; here it is replaced by the
                // server's data, which fills the title, time and body.
                info = response.data

                title_tv.text = info.title
                time.text = info.create_time

                val sb = StringBuilder()
                sb.append(getHtmlData(info.content!!))

                // With a null base URL the content loads as a standalone page, so relative links
                // and image paths in it have nothing to resolve against.
                webView.loadDataWithBaseURL(null, sb.toString(), "text/html" , "utf-8", null)

            }

            override fun onServiceError(response: BaseResponse<NoticeEntity>) {
                dismissLoading(null)
                showToast(this@NoticeDetailsActivity,response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })

    }

    // Example: "<p>Hi</p>" becomes the fixed head, then <p>Hi</p></body></html>. The viewport fits
    // the page to the device width, and the style scales images down to at most the screen width
    // while keeping their proportions.
    private fun getHtmlData(bodyHTML: String): String {
        val head = "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>"
        return "$head$bodyHTML</body></html>"
    }
}
