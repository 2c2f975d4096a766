/*
 * Shows an order's query report in the inherited WebView and offers WeChat and copy-link sharing
 * for it. initTolBar copies the launch extras into fields. getData then requests the report URL
 * for inquireId, loads it, stores it in webUrl and calls setShareIcon. setShareIcon builds
 * webTitle from type and car_name and, unless status2 is 3, adds a share button. The share actions
 * read webUrl, webTitle and create_time, so they carry server values only after that request
 * succeeds.
 */
package com.prirerex.easycheck.ui.activity.order

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebView
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.KeyEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.ui.activity.WebViewActivity
import com.prirerex.easycheck.ui.dialog.WechatShareDialog
import com.prirerex.easycheck.utils.WxShareUtils
import com.prirerex.easycheck.windowSet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

class ReportInfoActivity : WebViewActivity() {
    private var inquireId: Int? = 0
    var webUrl: String? = ""
    private var webTitle: String? = ""
    private var vinId: String? =""
    private var car_name: String? =""
    private var create_time: String? =""
    private var type: Int? =0
    private var is_looke :Int ?=0
    var status2: Int? =0

    override fun initTolBar() {
        // Missing numeric keys come back as 0 and missing string keys as the given default, so
        // absent extras never leave these fields null; with no extras at all every field keeps its
        // initial value.
        val extras = intent.extras
        if (extras != null) {
            inquireId = extras.getInt("inquire_id")
            type = extras.getInt("type")
            vinId = extras.getString("vinId", "")
            car_name = extras.getString("car_name", "")
            create_time = extras.getString("create_time", "")
            is_looke = extras.getInt("is_look")
            status2 = extras.getInt("status2")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun getData(webView: WebView) {
        val map = getCommonMap(baseContext)
        // inquireId is never assigned null in this class, so the !! only satisfies the nullable
        // type; if the extra was absent, 0 is sent.
        map["inquire_id"] = inquireId!!
        map["edition"] = inquireId!!
         ApiServerResponse.getInstence().orderEnquiryUrl(map, object :
            RetrofitObserver<BaseResponse<KeyEntity>>(this) {
            override fun onSuccess(response: BaseResponse<KeyEntity>) {
                 webView.loadUrl(response.data.url)
                // Stored because the WeChat share and copy-link actions read it later, long after
                // this callback returns.
                webUrl = response.data.url.toString()
                // Called after webUrl is set, on each successful response, since the share menu it
                // installs depends on that field.
                setShareIcon()
                // The share dialog appears and shareOrder is posted only when the server reports
                // is_look == 0 and status2 is not 3.
                if (status2!=3 && (response.data.is_look==0) ){
                    val dialog = WechatShareDialog(this@ReportInfoActivity)
                    dialog.show()
                    windowSet(this@ReportInfoActivity, dialog)
                    shareOrder()
                }

            }

            override fun onServiceError(response: BaseResponse<KeyEntity>) {
                showToast(this@ReportInfoActivity, response.msg)
            }

            // Transport failures go to ExceptionHandle, while server-side errors above show the
            // returned message as a toast.
            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun setShareIcon() {
        // Types 1 to 7 each append a fixed report suffix to car_name after a hyphen; for example,
        // car_name "X" with type 2 gives "X-" plus the type-2 suffix. Any other type leaves
        // webTitle at its previous value.
        when (type) {
            1 -> webTitle = "$car_name-维保记录查询报告"
            2 -> webTitle = "$car_name-碰撞记录查询报告"
            3 -> webTitle = "$car_name-车型记录查询报告"
            4 -> webTitle = "$car_name-车况记录查询报告"
            5 -> webTitle = "$car_name-综合记录查询报告"
            6 -> webTitle = "$car_name-车辆违章查询报告"
            7 -> webTitle = "$car_name-车辆估价查询报告"
            else -> {
            }
        }
        // A status2 of 3 hides sharing entirely; it is the same check that keeps getData from
        // showing the share dialog.
        if (status2!=3){
            getMTopBar().addRightImageButton(R.mipmap.ic_share_white, R.id.right).setOnClickListener(object :
                View.OnClickListener {
                //分享逻辑
                override fun onClick(v: View?) {
                    QMUIBottomSheet.BottomGridSheetBuilder(this@ReportInfoActivity)
                        .addItem(R.mipmap.ic_share_weixin, "分享到微信", 0, 0)
                        .addItem(R.mipmap.ic_share_circle, "分享到朋友圈", 1, 0)
                        .addItem(R.mipmap.ic_share_lianjie, "复制链接", 2, 0)
                        .setOnSheetItemClickListener { dialog, itemView ->
                            dialog.dismiss()
                            // The tag is the third argument given to addItem above, so 0 and 1
                            // pick the WeChat scene and 2 copies the link.
                            var tag = itemView.tag as Int
                            when (tag) {
                                0 -> {
                                    shareWX(0)
                                }
                                1 -> {
                                    shareWX(1)
                                }
                                2 -> {
                                    val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                                    val clip: ClipData = ClipData.newPlainText("Label", webUrl)
                                    cmb.setPrimaryClip(clip)
                                    showToast(this@ReportInfoActivity, "已复制到剪贴板")
                                }
                            }
                        }
                        .build().show()
                }
            })
        }

    }

    /**
     * scene is the WeChat share target (0 or 1), not the report type.
     */
    fun shareWX(scene: Int) {
        // The scene is passed through unchanged, the description prefixes create_time with a fixed
        // label, and the thumbnail is the launcher icon decoded from resources.
        WxShareUtils.shareWeb(
            this,
            "YOUR_WECHAT_APP_ID",
            webUrl,
            webTitle,
            "报告时间:$create_time",
            scene,
            BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher, null)
        )
    }

    /**
     * Posts the common map plus inquire_id to the shareOrder endpoint; success is ignored and only
     * failures give feedback.
     */
    fun shareOrder() {
        val map = getCommonMap(baseContext)
        map["inquire_id"] = inquireId!!
        ApiServerResponse.getInstence().shareOrder(map, object :
            RetrofitObserver<BaseResponse<KeyEntity>>(this) {
            override fun onSuccess(response: BaseResponse<KeyEntity>) {
            }

            override fun onServiceError(response: BaseResponse<KeyEntity>) {
                showToast(this@ReportInfoActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

}
