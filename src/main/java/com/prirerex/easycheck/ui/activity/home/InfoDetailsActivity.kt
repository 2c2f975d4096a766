/*
 * Shows one news item, fetched by the id passed in the intent extras, and lets the user add or
 * remove it from their collection. initData requests the details and fills the title, time, button
 * label and one of two WebViews, depending on news_type. The right toolbar button's action depends
 * on the collection value last received. After a successful collect or cancel, a return from the
 * login screen, or an RESULT_CODE_4 bus event, initData runs again so the button state comes from
 * the server.
 */
package com.prirerex.easycheck.ui.activity.home

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import com.prirerex.easycheck.Constants
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.InfoEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.ui.activity.login.LoginPhoneActivity
import com.prirerex.easycheck.utils.UserSession
import com.hwangjr.rxbus.annotation.Subscribe
import kotlinx.android.synthetic.main.activity_info_details.*

//资讯详情
class InfoDetailsActivity : BaseActivity(), View.OnClickListener {


    // Created in initView; the details callback later rewrites its label.
    private var rightBt: Button? = null
    // Until the details reply arrives, button clicks read the collection value from this default
    // instance.
    private var info = InfoEntity()
    // Stays 0 when no extras are present, and that 0 is then sent in every request.
    private var newsId = 0
    private var isLogin = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        setStatusBar()
        val bundle = intent.extras
        if (bundle != null) {
            // getInt returns 0 when the "id" key is absent.
            newsId = bundle.getInt("id")
        }
        mTopBar!!.setTitle("资讯详情")
        mTopBar!!.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        rightBt = mTopBar!!.addRightTextButton("收藏", R.id.right)
        rightBt!!.setOnClickListener {
            // 1 means already collected, matching the "取消收藏" label, and 2 means not collected; any
            // other value makes the click do nothing.
            when (info.collection) {
                1 -> {
                    //取消收藏……
                    cancelCollection()
                }
                2 -> {
                    val userId = UserSession.instance.getUId(this@InfoDetailsActivity)
                    // An empty user id counts as logged out, so the user is sent to log in instead
                    // of collecting.
                    isLogin = "" != userId
                    if (isLogin) {
                        //收藏……
                        collectInformation()
                    } else {
                        goLogin()
                    }
                }
                else -> {
                }
            }
        }
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.isVerticalScrollBarEnabled = false
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.domStorageEnabled = true
        webSetting.blockNetworkImage = false
        webSetting.domStorageEnabled = true
        webView.requestFocus()
        webView.isHorizontalScrollBarEnabled = false
        // Built-in zoom controls plus support for zoom let the user pinch-zoom content that is not
        // locked by its own viewport.
        webSetting.builtInZoomControls = true
        webSetting.setSupportZoom(true)
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSetting.setSavePassword(true)
        webSetting.setSaveFormData(true)
        //监听邮箱url 并且截取拨打电话
        webView.webViewClient = object : WebViewClient() {
            // This client does not override onPageFinished, so the top bar keeps its fixed "资讯详情"
            // title.
            override fun shouldOverrideUrlLoading(view: WebView,
                                                  url: String): Boolean {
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
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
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
        // start only delegates to initData; the collect and cancel callbacks call it to reload the
        // details.
        initData()
    }

    override fun layoutId(): Int {
        return R.layout.activity_info_details

    }

    override fun initData() {
        // Each of the three callbacks below dismisses this loading indicator, so it closes on
        // success, server error and network error alike.
        showLoading()
        val params = getCommonMap(
                baseContext)
        params["information_id"] = newsId
        ApiServerResponse.getInstence().InformationDetails(params, object : RetrofitObserver<BaseResponse<InfoEntity>>(this@InfoDetailsActivity) {
            override fun onSuccess(response: BaseResponse<InfoEntity>) {
                dismissLoading(null)
                // Replacing info here updates the collection state that the button's click handler
                // reads.
                info = response.data
                title_tv.text = info.news_title
                time.text = info.create_time
                when (info.collection) {
                    1 -> rightBt!!.text = "取消收藏"
                    2 -> rightBt!!.text = "收藏"
                    else -> {
                    }
                }
                // Type 1 is an HTML body shown in webView; type 2 hides the text layout and shows
                // webView1 loading news_img; any other type leaves both views untouched.
                if (info.news_type == 1) {
                    webView.loadDataWithBaseURL(null,
                            getHtmlData(info.news_content!!),
                            "text/html", "utf-8", null)
                } else if (info.news_type == 2) {
                    text_lay.visibility = View.GONE
                    webView1.visibility = View.VISIBLE
                    val imgUrl = info.news_img
                    webView1.loadUrl(Uri.parse(imgUrl).toString())

                }
            }

            override fun onServiceError(response: BaseResponse<InfoEntity>) {
                dismissLoading(null)
                showToast(this@InfoDetailsActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun collectInformation() {

        val params = getCommonMap(
                baseContext)
        // The collection calls send the id under "informationId", while the details request uses
        // "information_id".
        params["informationId"] = newsId
        ApiServerResponse.getInstence().CollectInformation(params, object : RetrofitObserver<BaseResponse<String>>(this@InfoDetailsActivity) {
            override fun onSuccess(response: BaseResponse<String>) {
                showToast(this@InfoDetailsActivity, response.msg)
                // Reloads the details so the button label and the next click reflect the new
                // collection state.
                start()
            }

            override fun onServiceError(response: BaseResponse<String>) {
                showToast(this@InfoDetailsActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun cancelCollection() {
        val params = getCommonMap(
                baseContext)
        params["informationId"] = newsId
        ApiServerResponse.getInstence().cancelCollection(params, object : RetrofitObserver<BaseResponse<String>>(this@InfoDetailsActivity) {
            override fun onSuccess(response: BaseResponse<String>) {
                showToast(this@InfoDetailsActivity, response.msg)
                start()
            }

            override fun onServiceError(response: BaseResponse<String>) {
                showToast(this@InfoDetailsActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    //将正文包装成适配屏幕宽度的完整HTML页面
    private fun getHtmlData(bodyHTML: String): String {

        // The viewport meta tag fits the page to the device width, and the img rule caps images at
        // the screen width while keeping their aspect ratio, so a 1200px-wide image on a
        // 400px-wide screen is drawn 400px wide with its height scaled to match.
        return ("<html><head> " +
                "<meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style>img{max-width: 100%; width:auto; height:auto;}" +

                "</style>" +
                "</head><body>" + bodyHTML + "</body></html>")
    }

    override fun onClick(v: View?) {
    }

    private fun goLogin() {
        val bundle = Bundle()
        // The isResult flag goes to the login screen as an extra.
        bundle.putBoolean("isResult", true)
        // The reply comes back through onActivityResult under RESULT_CODE_1.
        startActivityForResult(Intent(baseContext, LoginPhoneActivity::class.java).putExtras(bundle),
                Constants.RESULT_CODE_1)

    }

    /**
     * bus接受处理事件
     *
     * @param event
     */
    @Subscribe
    fun getInfoEventResult(event: Int) {
        // Only the RESULT_CODE_4 value triggers a reload; other integers on the bus are ignored.
        if (Constants.RESULT_CODE_4 == event) {
            initData()
        }
    }
    override  fun onActivityResult(requestCode: Int, resultCode:Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so the details reload even when the login screen closes
        // without a login.
        if (requestCode  == Constants.RESULT_CODE_1) {
            initData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed before destroy so the WebViews are torn down after the activity's
        // own cleanup.
        webView.removeAllViews()
        webView.destroy()
        // webView1 is destroyed as well, whether or not a type 2 item ever made it visible.
        webView1.destroy()
    }
}
