/*
 * Hosts a web page in the activity_h5 layout and leaves the content and toolbar to subclasses:
 * getData loads the page, initTolBar sets up the toolbar, and setShareIcon is declared for them
 * too. initView wires the top-bar back button, sets up the WebView and installs two clients, one
 * that hands mail and phone links to the system and copies each finished page's title into the top
 * bar, and one that drives the progress bar. Back presses, from the toolbar or the hardware key,
 * first step back through the WebView's history and only leave the activity when there is nothing
 * to go back to.
 */
package com.prirerex.easycheck.ui.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import kotlinx.android.synthetic.main.activity_h5.*

/**
 * HTML5 页
 *
 */

abstract class WebViewActivity : BaseActivity() {

    // Subclasses put their content into the layout's WebView here; initData calls it before
    // calling initTolBar.
    abstract fun getData(webView: WebView)

    @SuppressLint("ResourceAsColor", "SetJavaScriptEnabled")
    override fun initView() {
        setStatusBar()
        // Steps back through page history first, so the activity closes only from the first page.
        mTopBar!!.addLeftBackImageButton().setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        // initTolBar also runs in initData after getData, so subclass implementations are called
        // more than once and must tolerate repeated calls.
        initTolBar()

        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.isVerticalScrollBarEnabled = false
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        // A wide viewport with overview mode makes pages without their own viewport settings open
        // zoomed out to fit the screen width.
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.domStorageEnabled = true
        webSetting.blockNetworkImage = false//解决图片不显示
        webSetting.domStorageEnabled = true
        //监听邮箱url 并且截取拨打电话
        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView,
                                                  url: String): Boolean {
                // Mail and phone links cannot be loaded by the WebView, so they are handed to the
                // system as a VIEW intent (nothing happens where no app takes them); returning true
                // stops the WebView from trying to load them.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                // The title is copied only when it is non-empty, so pages without a title keep
                // whatever the top bar showed before.
                if (!TextUtils.isEmpty(view.title)) {
                    mTopBar!!.setTitle(view.title)
                }

            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar is hidden once loading reaches 100 and shown again while a later page
                // loads.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.visibility = View.VISIBLE
                }
                super.onProgressChanged(view, newProgress)
            }
        }
    }

    override fun start() {
    }


    override fun layoutId(): Int {
        return R.layout.activity_h5
    }


    override fun initData() {
        getData(webView)
        initTolBar()

    }
    abstract fun initTolBar()
    abstract fun setShareIcon()
    // The hardware back key behaves like the toolbar back button; returning true consumes the key
    // while history remains, otherwise the default handling runs.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (webView.canGoBack()) {
                    webView.goBack()//返回上一页面
                    return true
                }
                return super.onKeyDown(keyCode, event)
            }
            else -> super.onKeyDown(keyCode, event)
        }

    }

}
