/*
 * Runs a phone login screen offering SMS-code login, password login, WeChat and QQ login, and
 * carrier one-key login through JVerificationInterface. initView measures the screen, starts the
 * one-key flow when the network allows it, wires the buttons to onClick and selects the SMS-code
 * tab. onClick routes to the request methods; each shows a loading indicator, posts a HashMap to
 * ApiServerResponse and dismisses the indicator in each callback. Successful logins store the
 * returned id in UserSession and go through loginResult, which either restarts at MainActivity or
 * hands RESULT_CODE_1 back to the caller. WeChat results arrive as an RxBus event and QQ results
 * through onActivityResult and the listener callbacks, and both end in thirdPartyLogin.
 */
package com.prirerex.easycheck.ui.activity.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.prirerex.easycheck.Constants
import com.prirerex.easycheck.R
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.base.AppManager
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.TypeEntity
import com.prirerex.easycheck.bean.UserEntity
import com.prirerex.easycheck.bean.WXLoginEvent
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.ui.activity.MainActivity
import com.prirerex.easycheck.utils.QQLoginManager
import com.prirerex.easycheck.utils.UserSession
import com.prirerex.easycheck.utils.WxShareUtils
import com.hwangjr.rxbus.annotation.Subscribe
import com.tencent.tauth.UiError

import kotlinx.android.synthetic.main.activity_login_phone.*

import org.json.JSONObject

/**
 * Serves as its own click listener for the buttons and as the QQLoginListener handed to
 * QQLoginManager, so QQ outcomes come back to the three onQQLogin methods below.
 */
class LoginPhoneActivity : BaseActivity(), View.OnClickListener, QQLoginManager.QQLoginListener {
    /**
     * Assigned in initView; the qq_login click and onActivityResult both depend on initView having
     * run first.
     */
    private lateinit var qqLoginManager: QQLoginManager
    /**
     * Result of checkVerifyEnable; decides in initView whether the one-key login page is opened at
     * all.
     */
    private var verifyEnable: Boolean = false
    /**
     * Longer edge of the display in pixels, whichever way the device is held.
     */
    private var winHeight: Int = 0
    /**
     * Shorter edge in pixels; both auth-page configs convert it to dp to size the dialog.
     */
    private var winWidth: Int = 0
    /**
     * 是否返回结果
     */
    private var isResult = false

    override fun layoutId(): Int = R.layout.activity_login_phone

    override fun initView() {
        setStatusBar()
        val wm = windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Sorting the two sides gives the same values in either orientation, e.g. a 2340x1080
        // landscape report and a 1080x2340 portrait report both yield winHeight 2340 and winWidth
        // 1080.
        if (size.x > size.y) {
            //横屏手机
            winHeight = size.x
            winWidth = size.y
        } else {
            winHeight = size.y
            winWidth = size.x
        }
        // Runs after the size is stored, because handlerOneKeyLogin builds its dialog configs from
        // winWidth.
        verifyEnable = JVerificationInterface.checkVerifyEnable(this)
        //判断当前网络环境是否支持认证
        if (verifyEnable) {
            //一键登录
            handlerOneKeyLogin()
        }
        //清除预取号缓存
        JVerificationInterface.clearPreLoginCache()

        // Without extras isResult stays false, so a successful login restarts the app at
        // MainActivity instead of returning a result.
        val bundle = intent.extras
        if (bundle != null) {
            isResult = bundle.getBoolean("isResult", false)
        }
        get_code.setOnClickListener(this)
        login.setOnClickListener(this)
        forget.setOnClickListener(this)
        retrieve_password.setOnClickListener(this)
        url_1.setOnClickListener(this)
        url_2.setOnClickListener(this)
        we_chat_login.setOnClickListener(this)
        qq_login.setOnClickListener(this)
        pw_login.setOnClickListener(this)
        account_login.setOnClickListener(this)
        // Passes this activity as the listener, so onQQLoginSuccess, onQQLoginCancel and
        // onQQLoginError are called here.
        qqLoginManager = QQLoginManager("YOUR_QQ_APP_ID", this)
        // Simulates a tap on pw_login, whose branch shows code_lay and hides password_lay, so the
        // screen opens in SMS-code mode.
        pw_login.performClick()
    }

    override fun initData() {
    }

    override fun start() {
    }

    /**
     * Shared precheck for both login buttons: rejects a blank (after trimming) phone field or an
     * unchecked agreement box, showing one toast for the first failure. It does not check the
     * phone format or the code and password fields.
     */
    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty(phone.text.toString())) {
            showToast(this, "请输入手机号")
            return false
        } else if (!apply_entry_select_cb.isChecked) {
            showToast(this, "阅读并同意用户协议和用户隐私协议")
            return false
        }
        return true
    }

    @SuppressLint("ResourceAsColor")
    override fun onClick(v: View) {
        val bundle = Bundle()
        when (v.id) {
            // The active mode is read back from the code_lay visibility: visible means the
            // SMS-code tab is selected, so getLogin runs; otherwise the password request runs.
            R.id.login -> {
                val codeLayout = findViewById<LinearLayout>(R.id.code_lay)
                val visibility = codeLayout.visibility
                if (checkInfo()) {
                    if (visibility == View.VISIBLE) {
                        getLogin()
                    } else {
                        getPasswordLogin()
                    }
                }
            }
            // Only starts the WeChat authorization; its result comes back later as a WXLoginEvent
            // handled by getWXLoginEventResult.
            R.id.we_chat_login ->
                //微信登录
                this.baseContext.let { WxShareUtils.wxLogin(it) }
            R.id.qq_login ->
                //QQ登录
                qqLoginManager.launchQQLogin()
            // Switches to SMS-code mode and highlights this tab in blue; login relies on these
            // visibility changes to pick the request.
            R.id.pw_login -> {
                code_lay.visibility = View.VISIBLE
                password_lay.visibility = View.GONE
                pw_login.setTextColor(Color.BLUE)
                account_login.setTextColor(Color.BLACK)
                code.hint = "请输入验证码"
            }
            // Switches to password mode, the mirror image of the branch above.
            R.id.account_login -> {
                code_lay.visibility = View.GONE
                password_lay.visibility = View.VISIBLE
                pw_login.setTextColor(Color.BLACK)
                account_login.setTextColor(Color.BLUE)
                password.hint = "请输入密码"
            }
            R.id.retrieve_password ->
                //跳转注册
                this.baseContext.let {
                    val intent = Intent(it, RegisterActivity::class.java)
                    startActivity(intent)
                }
            R.id.forget ->
                //跳转找回密码
                this.baseContext.let {
                    val intent = Intent(it, RetrievePWActivity::class.java)
                    startActivity(intent)
                }
            // Uses the strict mobile-number regex, which is tighter than checkInfo; an invalid
            // number sends no request and leaves the countdown idle.
            R.id.get_code ->
                if (!RegexUtils.isMobileExact(phone.text.toString())) {
                    showToast(this, "请输入正确的手机号码")
                } else {
                    getNote()
                }
            // The bundle created at the top is filled only here and in url_2; type 1 or 2 tells
            // H5InfoActivity which page to show.
            R.id.url_1 ->
                //跳转
                this.baseContext.let {
                    bundle.putInt("type", 1)
                    val intent = Intent(it, H5InfoActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            R.id.url_2 ->
                //跳转
                this.baseContext.let {
                    bundle.putInt("type", 2)
                    val intent = Intent(it, H5InfoActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
        }
    }


    //倒计时 1分钟
    @SuppressLint("SetTextI18n")
    private val mTimer = object : CountDownTimer(1000 * 60, 1000) {
        // Ticks every 1000 ms for 60000 ms; at millisUntilFinished 45300 the integer division
        // gives 45, so the label reads "45s后获取". The button stays disabled meanwhile so no second
        // code can be requested.
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.get_code).setText((millisUntilFinished / 1000).toString() + "s后获取")
            findViewById<TextView>(R.id.get_code).isEnabled = false

        }

        // Re-enables get_code once the minute is up so a new code can be requested.
        override fun onFinish() {
            findViewById<TextView>(R.id.get_code).setText("重新发送")
            findViewById<TextView>(R.id.get_code).isEnabled = true
        }
    }

    //微信授权登录返回后处理
    @Subscribe
    fun getWXLoginEventResult(wxLoginEvent: WXLoginEvent) {
        // Type 1 marks the login as WeChat for the server; the QQ path passes 2.
        thirdPartyLogin(1, wxLoginEvent.openid, wxLoginEvent.headimgurl, wxLoginEvent.nickname)
    }

    /**
     * 获取验证码
     */
    private fun getNote() {
        // The countdown starts only in onSuccess, so a failed send leaves get_code enabled for an
        // immediate retry.
        showLoading()
        val user = HashMap<String, Any>()
        user["phone"] = phone.text.toString()
        // Network failures are passed to ExceptionHandle without a toast of their own, while
        // server errors show the message returned by the server.
        ApiServerResponse.getInstence().getNote(user, object : RetrofitObserver<BaseResponse<String>>(this@LoginPhoneActivity) {
            override fun onSuccess(response: BaseResponse<String>) {
                mTimer.start()
                showToast(this@LoginPhoneActivity, response.msg)
                dismissLoading(null)
            }

            override fun onServiceError(response: BaseResponse<String>) {
                showToast(this@LoginPhoneActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * 验证码登录
     */
    private fun getLogin() {
        showLoading()
        val user = HashMap<String, Any>()
        user["phone"] = phone.text.toString()
        // The server expects the SMS code under the key "codes".
        user["codes"] = code.text.toString()
        ApiServerResponse.getInstence().loginCode(user, object : RetrofitObserver<BaseResponse<UserEntity>>(this@LoginPhoneActivity) {
            override fun onSuccess(response: BaseResponse<UserEntity>) {
                dismissLoading(null)
                // The id is stored as returned here, while the one-key and third-party paths
                // convert theirs with toString; the indicator is dismissed before navigation
                // starts.
                UserSession.instance.setUId(baseContext, response.data.id!!)
                loginResult()
            }

            override fun onServiceError(response: BaseResponse<UserEntity>) {
                showToast(this@LoginPhoneActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * 密码登录
     */
    private fun getPasswordLogin() {
        showLoading()
        val user = HashMap<String, Any>()
        user["phone"] = phone.text.toString()
        user["password"] = password.text.toString()
        // Same request shape as getLogin, but sends the password field to the getLogin endpoint.
        ApiServerResponse.getInstence().getLogin(user, object : RetrofitObserver<BaseResponse<UserEntity>>(this@LoginPhoneActivity) {
            override fun onSuccess(response: BaseResponse<UserEntity>) {
                dismissLoading(null)
                UserSession.instance.setUId(baseContext, response.data.id!!)
                loginResult()
            }

            override fun onServiceError(response: BaseResponse<UserEntity>) {
                showToast(this@LoginPhoneActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * 是否返回结果
     */
    private fun loginResult() {
        // With no caller waiting for a result, every activity tracked by AppManager is finished
        // before MainActivity starts, so Back cannot return to the login screens.
        if (!isResult) {
            AppManager.finishAllActivity()
            startActivity(Intent(baseContext, MainActivity::class.java))
        } else {
            // A caller that launched this screen with isResult gets RESULT_CODE_1 in its
            // onActivityResult once this activity finishes.
            setResult(Constants.RESULT_CODE_1)
            finish()
        }
    }

    /**
     * 第三方登录
     */
    private fun thirdPartyLogin(type: Int, openid: String, portrait: String, nickname: String) {
        // Sends the provider type with the provider's openid, avatar URL and nickname; WeChat and
        // QQ both use this one request.
        showLoading()
        val user = HashMap<String, Any>()
        user["type"] = type
        user["openid"] = openid
        user["portrait"] = portrait
        user["nickname"] = nickname
        ApiServerResponse.getInstence().ThirdPartyLogin(user, object : RetrofitObserver<BaseResponse<TypeEntity>>(this@LoginPhoneActivity) {
            override fun onSuccess(response: BaseResponse<TypeEntity>) {
                dismissLoading(null)
                try {
                    // Type 2 from the server means the account still needs a phone number: the
                    // returned id is passed to BindingPhoneActivity and this screen stays open.
                    // Any other type completes the login directly.
                    if (2 == response.data.type) {
                        val bundle = Bundle()
                        bundle.putInt("id", response.data.id)
                        val intent = Intent(baseContext, BindingPhoneActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    } else {
                        UserSession.instance.setUId(baseContext, response.data.id.toString())
                        loginResult()
                    }
                } catch (e: Exception) {
                    // Repeats the direct-login branch, so any exception while reading the type or
                    // starting the binding screen falls back to storing the id and calling
                    // loginResult.
                    UserSession.instance.setUId(baseContext, response.data.id.toString())
                    loginResult()
                }
            }

            override fun onServiceError(response: BaseResponse<TypeEntity>) {
                showToast(this@LoginPhoneActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //使用QQLoginManager类统一处理成功、取消、失败三种情况
        qqLoginManager.onActivityResultData(requestCode, resultCode, data)
        Log.d("onActivityResult", "onActivityResult")
    }

    //登录成功请求以下API获取用户数据
    override fun onQQLoginSuccess(jsonObject: JSONObject, authInfo: QQLoginManager.UserAuthInfo) {
        Log.d("onQQLoginSuccess", "onQQLoginSuccess")
        // JSONObject.getString throws if a key is absent, so the profile must contain open_id,
        // figureurl_qq and nickname for the login request to be sent.
        val openId = jsonObject.getString("open_id")
        val headImg = jsonObject.getString("figureurl_qq") //获取qq头像地址
        val nickName = jsonObject.getString("nickname")
        thirdPartyLogin(2, openId, headImg, nickName)
    }

    override fun onQQLoginCancel() {
        // A cancelled QQ login is only logged; the screen stays as it was.
        Log.d("onQQLoginCancel", "onQQLoginCancel")
    }

    override fun onQQLoginError(uiError: UiError) {
        // A QQ error is only logged, and the user sees no message.
        Log.d("onQQLoginError", uiError.errorMessage)
    }

    /*****************一键登录********************/

    /**
     * 一键登录授权
     */
    private fun handlerOneKeyLogin() {
        //自定义授权Dialog
        JVerificationInterface.setCustomUIWithConfig(getDialogPortraitConfig(), getDialogLandscapeConfig())
        // The custom configs are registered first so loginAuth shows the styled auth page. Only
        // code 6000 is treated as success here: content is then sent as loginToken to
        // loginTokenVerify. Any other code is only logged, and the user stays on the manual login
        // form.
        JVerificationInterface.loginAuth(this, VerifyListener { code, content, operator ->
            if (code == 6000) {
                Log.d("请求授权一键登录", "code=" + code + " ,operator=" + operator)
                showLoading()
                val map = HashMap<String, Any>()
                map["loginToken"] = content
                ApiServerResponse.getInstence().loginTokenVerify(map, object : RetrofitObserver<BaseResponse<UserEntity>>(this@LoginPhoneActivity) {
                    override fun onSuccess(response: BaseResponse<UserEntity>) {
                        dismissLoading(null)
                        UserSession.instance.setUId(baseContext, response.data.id.toString())
                        loginResult()
                    }

                    override fun onServiceError(response: BaseResponse<UserEntity>) {
                        showToast(this@LoginPhoneActivity, response.msg)
                        dismissLoading(null)
                    }

                    override fun onNetError(e: Throwable) {
                        dismissLoading(null)
                        ExceptionHandle.handleException(e)
                    }
                })
            } else {
                Log.d("请求授权一键登录失败", "code=" + code + ", token=" + content + " ,operator=" + operator)
            }
        })
    }

    /**
     * dp 转 px
     */
    private fun dp2Pix(context: Context?, dp: Float): Int {
        // Rounds to the nearest pixel, e.g. 50 dp at density 3.0 gives 150.5, which truncates to
        // 150. A null context throws inside the try, so the dp value is returned unscaled.
        val density: Float
        try {
            density = context!!.resources.displayMetrics.density
            return (dp * density + 0.5f).toInt()
        } catch (e: Exception) {
            return dp.toInt()
        }

    }

    /**
     * 获取授权页面布局参数（竖版）
     */
    private fun getDialogPortraitConfig(): JVerifyUIConfig {
        // Dialog width follows the screen's short side in dp, e.g. 1080 px at density 3.0 is 360
        // dp, giving a 330 dp wide, 400 dp tall centered dialog.
        val portraitWidth = px2dip(this, winWidth)
        val portraitHeight = 400
        val dialogOffsetX = 0
        val dialogOffsetY = 0
        val isBottom = false
        val builder = JVerifyUIConfig.Builder()
        builder.setDialogTheme(portraitWidth - 30, portraitHeight, dialogOffsetX, dialogOffsetY, isBottom)
        builder.setLogoHidden(true)
        builder.setNumFieldOffsetY(104)
        builder.setNumberColor(Color.BLACK)
        builder.setSloganOffsetY(135)
        builder.setSloganTextColor(-0x2f2f27)
        builder.setLogBtnOffsetY(161)
        builder.setPrivacyOffsetY(15)
        builder.setNumberColor(-0xdddcd8)
        builder.setLogBtnImgPath("selector_btn_normal")
        builder.setPrivacyState(false)
        builder.setLogBtnText("一键登录")
        builder.setLogBtnHeight(44)
        builder.setLogBtnWidth(250)
        builder.setAppPrivacyColor(-0x44433b, -0x766701)
        builder.setAppPrivacyOne("用户协议", "http://terms.example/userAgreement")
        builder.setAppPrivacyTwo("用户隐私政策", "http://terms.example/user")
        builder.setPrivacyCheckboxHidden(false)
        builder.setPrivacyTextCenterGravity(true)
        builder.setPrivacyTextSize(10)
        //自定义控件
        val linearLayout = LinearLayout(this)
        val linearLayoutParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        linearLayoutParam.setMargins(0, dp2Pix(this, 50f), 0, 0)
        linearLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        linearLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        linearLayoutParam.layoutDirection = View.LAYOUT_DIRECTION_LTR
        linearLayout.layoutParams = linearLayoutParam

        //设置LOGO
        val logIconView = ImageView(this)
        logIconView.setImageResource(R.mipmap.ic_launcher)
        val logoParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        //设置logo右边距
        logoParam.setMargins(0, 0, dp2Pix(this, 6f), 0)

        logoParam.setMargins(0, 0, dp2Pix(this, 4f), 0)
        linearLayout.addView(logIconView, logoParam)

        // Added with false and no callback, so the icon container is decoration and tapping it
        // does nothing.
        builder.addCustomView(linearLayout, false, null)
        //自定义关闭按钮
        val closeButton = ImageView(this)
        val closeButtonParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        closeButtonParams.setMargins(0, dp2Pix(this, 10f), dp2Pix(this, 10f), 0)
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        closeButton.layoutParams = closeButtonParams
        closeButton.setImageResource(R.drawable.ic_action_clean)
        builder.addCustomView(closeButton, true, null)

        return builder.build()
    }

    /**
     * 获取授权页面布局参数（横版）
     */
    private fun getDialogLandscapeConfig(): JVerifyUIConfig {
        // Landscape swaps the proportions: width is fixed at 480 dp and height is the short side
        // in dp minus 100, e.g. 360 dp gives 260.
        val portraitWidth = px2dip(this, winWidth)
        val dialogOffsetX = 0
        val dialogOffsetY = 0
        val isBottom = false
        val builder = JVerifyUIConfig.Builder()
        builder.setDialogTheme(480, portraitWidth - 100, dialogOffsetX, dialogOffsetY, isBottom)
        builder.setLogoHidden(true)
        builder.setNumFieldOffsetY(104)
        builder.setNumberColor(Color.BLACK)
        builder.setNumberSize(22)
        builder.setSloganOffsetY(135)
        builder.setSloganTextColor(-0x2f2f27)
        builder.setLogBtnOffsetY(161)
        builder.setPrivacyOffsetY(15)
        builder.setNumberColor(-0xdddcd8)
        builder.setLogBtnImgPath("selector_btn_normal")
        builder.setPrivacyState(false)
        builder.setLogBtnText("一键登录")
        builder.setLogBtnHeight(44)
        builder.setLogBtnWidth(250)
        builder.setAppPrivacyColor(-0x44433b, -0x766701)
        // Unlike the portrait page, which names two agreement links, this page sets the
        // surrounding wording of the privacy line.
        builder.setPrivacyText("阅读并同意《", "", "", "》并授权极光认证Demo获取本机号码")
        builder.setPrivacyCheckboxHidden(false)
        builder.setPrivacyTextCenterGravity(true)
        builder.setPrivacyTextSize(10)

        //自定义控件
        val linearLayout = LinearLayout(this)
        val linearLayoutParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Here the icon sits at the top-left, 20 dp in and 15 dp down, instead of centered.
        linearLayoutParam.setMargins(dp2Pix(this, 20f), dp2Pix(this, 15f), 0, 0)
        linearLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        linearLayoutParam.layoutDirection = View.LAYOUT_DIRECTION_LTR
        linearLayout.layoutParams = linearLayoutParam

        //设置LOGO
        val logIconView = ImageView(this)
        logIconView.setImageResource(R.mipmap.ic_launcher)
        val logoParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        //设置logo右边距
        logoParam.setMargins(0, 0, dp2Pix(this, 6f), 0)

        logoParam.setMargins(0, 0, dp2Pix(this, 4f), 0)

        linearLayout.addView(logIconView, logoParam)


        builder.addCustomView(linearLayout, false, null)
        //自定义关闭按钮
        val closeButton = ImageView(this)
        val closeButtonParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        closeButtonParams.setMargins(0, dp2Pix(this, 10f), dp2Pix(this, 10f), 0)
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        closeButton.layoutParams = closeButtonParams
        closeButton.setImageResource(R.drawable.ic_action_clean)
        builder.addCustomView(closeButton, true, null)

        return builder.build()
    }

    /**
     * px转dp
     */
    private fun px2dip(context: Context, pxValue: Int): Int {
        // Inverse of dp2Pix with the same half-up rounding, e.g. 1080 px at density 2.625 gives
        // 411.43 + 0.5, which truncates to 411 dp.
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 取消倒计时
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its ticks no longer update get_code after the activity is
        // destroyed.
        mTimer.cancel()
    }

}
