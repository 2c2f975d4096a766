/*
 * Screen where a user links a phone number to an account and sets a password. Tapping get-code
 * checks the phone format and calls getNote; only a successful reply starts mTimer, which keeps
 * that button disabled for 60 seconds. Tapping the submit button runs checkInfo, then bindPhone,
 * which sends the phone, the code, userId from the launch extras and both passwords. On success
 * the returned user id is saved in UserSession, and loginResult picks the next screen from the
 * isResult extra. onDestroy cancels the timer.
 */
package com.prirerex.easycheck.ui.activity.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.classic.common.MultipleStatusView
import com.prirerex.easycheck.Constants
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.AppManager
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.UserEntity
import com.prirerex.easycheck.checkPassword
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.ui.activity.MainActivity
import com.prirerex.easycheck.utils.UserSession
import com.hwangjr.rxbus.RxBus

class BindingPhoneActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the "id" extra and sent as "id" in bindPhone; it stays 0 when there are no extras
     * or the key is missing.
     */
    private var userId = 0
    /**
     * Chooses the branch in loginResult; it defaults to false when the extra is absent.
     */
    private var isResult = false

    /**
     * Runs 60000 ms in total and ticks every 1000 ms; it is started only from getNote's success
     * callback.
     */
    private val mTimer = object : CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.get_code).run {
                // Integer division drops the remainder, so 42300 ms left shows "42s后获取"; the
                // button is disabled again on every tick.
                text = (millisUntilFinished / 1000).toString() + "s后获取"
                isEnabled = false
            }
        }

        override fun onFinish() {
            findViewById<TextView>(R.id.get_code).run {
                // Re-enables the button so the user can request another code.
                text = "重新发送"
                isEnabled = true
            }
        }
    }

    override fun initView() {
        setStatusBar()
        // If extras are null, the whole block is skipped and both fields keep their defaults.
        intent.extras?.run {
            userId = getInt("id")
            isResult = getBoolean("isResult", false)
        }
        setMLayoutStatusView(findViewById<MultipleStatusView>(R.id.multipleStatusView))
        getMTopBar().setTitle("绑定手机号")
        getMTopBar().addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Only the transformation method is swapped, so the typed text stays the same while its
        // visibility changes.
        findViewById<CheckBox>(R.id.cb_pwd_show).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {  //如果选中，显示密码
                findViewById<EditText>(R.id.pw).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {  //否则隐藏密码
                findViewById<EditText>(R.id.pw).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        findViewById<CheckBox>(R.id.cb_pwd_show_again).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {  //如果选中，显示密码
                findViewById<EditText>(R.id.pw_again).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {  //否则隐藏密码
                findViewById<EditText>(R.id.pw_again).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }


        // All four views share onClick, which dispatches on the view id.
        findViewById<TextView>(R.id.get_code).setOnClickListener(this)
        findViewById<TextView>(R.id.url_1).setOnClickListener(this)
        findViewById<TextView>(R.id.url_2).setOnClickListener(this)
        findViewById<TextView>(R.id.btn).setOnClickListener(this)
    }


    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_binding_phone
    }

    override fun start() {
    }

    override fun onClick(v: View) {
        // Only the two agreement-link branches put anything in this bundle.
        val bundle = Bundle()
        when (v.id) {
            R.id.get_code -> {
                // Only this path checks the number's format; checkInfo only checks that the phone
                // field is not blank.
                if (!RegexUtils.isMobileExact(findViewById<EditText>(R.id.phone).text.toString())) {
                    showToast(this, "请输入正确的手机号码")
                    return
                }
                getNote()
            }
            R.id.btn -> {
                if (checkInfo()) {
                    bindPhone()
                }
            }
            R.id.url_1 -> {
                // Types 1 and 2 choose which page H5InfoActivity loads.
                bundle.putInt("type", 1)
                startActivity(Intent(baseContext, H5InfoActivity::class.java).putExtras(bundle))
            }
            R.id.url_2 -> {
                bundle.putInt("type", 2)
                startActivity(Intent(baseContext, H5InfoActivity::class.java).putExtras(bundle))
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false, so the user
     * sees one message at a time. Blank checks ignore whitespace, so "  " counts as empty, but the
     * equality check compares the untrimmed text.
     */
    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.phone).text.toString())) {
            showToast(this, "请输入手机号")
            return false
        }
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.code).text.toString())) {
            showToast(this, "请输入验证码")
            return false
        }
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.pw).text.toString())) {
            showToast(this, "请输入密码")
            return false
        }
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.pw_again).text.toString())) {
            showToast(this, "请再次输入密码")
            return false
        }
        // Reached only after both password fields are non-blank.
        if (!checkPassword(findViewById<EditText>(R.id.pw).text.toString())) {
            showToast(this, "请输入字母+数字组合的用户名(6-20位)")
            return false
        }
        if (findViewById<EditText>(R.id.pw).text.toString() != findViewById<EditText>(R.id.pw_again).text.toString()) {
            showToast(this, "两次密码不一致")
            return false
        }
        // The agreement checkbox is checked last, after all field rules pass.
        if (!findViewById<CheckBox>(R.id.apply_entry_select_cb).isChecked) {
            showToast(this, "阅读并同意用户协议和用户隐私协议")
            return false
        }
        return true
    }

    // 获取短信验证码
    private fun getNote() {
        // Each callback below calls dismissLoading, so the indicator is cleared on success, on a
        // service error and on a network error.
        showLoading()
        val map: MutableMap<String, Any> = HashMap()
        map["phone"] = findViewById<EditText>(R.id.phone).text.toString()
        ApiServerResponse.getInstence().getNote(map, object : RetrofitObserver<BaseResponse<String>>(this) {
            override fun onSuccess(response: BaseResponse<String>) {
                // Because the countdown starts only here, a failed request leaves the button
                // enabled for an immediate retry.
                mTimer.start()
                showToast(this@BindingPhoneActivity, response.msg)
                dismissLoading(null)
            }

            override fun onServiceError(response: BaseResponse<String>) {
                showToast(this@BindingPhoneActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                // Network failures are passed to ExceptionHandle and no toast is shown here.
                ExceptionHandle.handleException(e)
            }
        })
    }

    // 绑定手机号
    private fun bindPhone() {
        showLoading()
        val map: MutableMap<String, Any> = HashMap()
        map["phone"] = findViewById<EditText>(R.id.phone).text.toString()
        map["codes"] = findViewById<EditText>(R.id.code).text.toString()
        // Sent as an Int, so this is 0 if the screen was opened without an "id" extra.
        map["id"] = userId
        map["password"] = findViewById<EditText>(R.id.pw).text.toString()
        map["repassword"] = findViewById<EditText>(R.id.pw_again).text.toString()
        ApiServerResponse.getInstence().bindPhone(map, object : RetrofitObserver<BaseResponse<UserEntity>>(this) {
            override fun onSuccess(response: BaseResponse<UserEntity>) {
                dismissLoading(null)
                // The id is stored before loginResult, so it is already saved when navigation
                // begins.
                UserSession.instance.setUId(baseContext, response.data.id!!)
                loginResult()
            }

            override fun onServiceError(response: BaseResponse<UserEntity>) {
                showToast(this@BindingPhoneActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun loginResult() {
        // The default path clears every activity AppManager tracks, then opens MainActivity as a
        // fresh start.
        if (!isResult) {
            AppManager.finishAllActivity()
            startActivity(Intent(this.baseContext, MainActivity::class.java))
        } else {
            // The result path posts RESULT_CODE_4 for RxBus subscribers, then closes
            // LoginPhoneActivity and this screen.
            RxBus.get().post(Constants.RESULT_CODE_4)
            AppManager.finishActivity(LoginPhoneActivity::class.java)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls from updating the views of a
        // destroyed screen.
        mTimer.cancel()
    }
}
