/*
 * WebView screen that chooses a page from the integer "type" extra and loads it. initTolBar stores
 * the extra, and getData maps it to a path on Constants.BASE_URL before calling loadUrl. Types 4,
 * 5, 6, 9 and 10 also set webTitle.
 */
package com.prirerex.easycheck.ui.activity.login

import android.webkit.WebView
import com.prirerex.easycheck.Constants
import com.prirerex.easycheck.ui.activity.WebViewActivity

/**
 * app相关问题
 *
 * */
class H5InfoActivity : WebViewActivity() {

    private var webUrl = ""
    private var webTitle = ""
    /**
     * getInt returns 0 for a missing key, so this is never null after initTolBar runs.
     */
    private var type : Int?  = 0

    override fun initTolBar() {
        intent.extras?.run {
            type = getInt("type")
        }
    }

    override fun getData(webView: WebView) {
        // Values with no branch, such as 0, 7 or 8, leave webUrl at its initial value before
        // loading.
        when (type) {
            1 -> {
                // 服务协议
                webUrl = Constants.BASE_URL + "userAgreement"
            }
            2 -> {
                // 隐私政策
                webUrl = Constants.BASE_URL + "user"
            }
            3 -> {
                // 服务合同
                webUrl = Constants.BASE_URL + "serviceContract"
            }
            4 -> {
                // 维保记录示例报告
                webUrl = Constants.BASE_URL + "maintenanceExample"
                webTitle="维保记录查询报告"
            }
            5 -> {
                // 碰撞记录示例报告
                webUrl = Constants.BASE_URL + "crashExample"
                webTitle="碰撞记录查询报告"
            }
            6 -> {
                // 车型记录示例报告
                webUrl = Constants.BASE_URL + "carExample"
                webTitle="车型记录查询报告"
            }
            9 -> {
                // 违章查询示例报告
                webUrl = Constants.BASE_URL + "violationExample"
                webTitle="车辆违章查询报告"
            }
            10 -> {
                // 估价查询示例报告
                webUrl = Constants.BASE_URL + "evaluationExample"
                webTitle="车辆估价查询报告"
            }
            20->{
                // 平台协议
                webUrl = Constants.BASE_URL + "platformAgreement"
            }

        }
        webView.loadUrl(webUrl)
    }

    override fun setShareIcon() {
    }
}
