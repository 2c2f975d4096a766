/*
 * Screen for setting a password on a phone number: it prefills the number from the launching
 * intent, requests a verification code for it, then submits number, code and new password
 * together. The get_code click checks the number with an exact mobile regex before calling
 * getNote, whose success starts the countdown that locks that button. The btn click runs checkInfo
 * and then verifyNewPhone, which closes the screen only on a success key. Every network callback
 * dismisses the loading indicator shown before its request, and onDestroy cancels the timer.
 */
package com.prirerex.easycheck.ui.activity.my

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.InfoEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import kotlinx.android.synthetic.main.activity_setting_password.*
import java.util.HashMap

class SettingPawordActivity:BaseActivity(),View.OnClickListener {
    private var phoneStr = ""

    override fun initView() {
        mLayoutStatusView = multipleStatusView
        setStatusBar()
        // Without extras, phoneStr stays empty and the phone field starts blank.
        intent.extras?.apply {
            phoneStr = getString("phone", "")
        }
        mTopBar.setTitle("设置密码")

        phone.setText(phoneStr)


        mTopBar.addLeftBackImageButton().setOnClickListener {

            finish()
        }
        get_code.setOnClickListener(this)
        btn.setOnClickListener(this)

    }

    override fun initData() {

    }

   override fun start() {

   }

    override fun layoutId(): Int = R.layout.activity_setting_password

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn -> {
                if (checkInfo()) {
                    verifyNewPhone();
                }
            }
            R.id.get_code -> {
                // The format check happens only on this path; checkInfo tests the submit fields
                // for blank text only.
                if (!RegexUtils.isMobileExact(phone.text.toString())) {
                    showToast(this, "请输入正确的手机号码")
                } else {
                    getNote()
                }
            }
        }
    }

    /**
     * Fields are checked in order phone, code, password, and only the first blank one is reported;
     * whitespace-only input such as "  " counts as blank.
     */
    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty(phone.text.toString())) {
            showToast(this, "请输入手机号")
            return false
        } else if (StringUtils.isTrimEmpty(code.text.toString())) {
            showToast(this, "请输入验证码")
            return false
        } else if (StringUtils.isTrimEmpty(new_password.text.toString())) {
            showToast(this, "请输入密码")
            return false
        }
        return true
    }

    private fun getNote() {
        showLoading()
        // This request sends only the phone number, while verifyNewPhone builds on getCommonMap.
        val map = HashMap<String, Any>()
        map["phone"] = phone.text.toString()
        ApiServerResponse.getInstence().getNote(map, object : RetrofitObserver<BaseResponse<String>>(this) {
            override fun onSuccess(response: BaseResponse<String>) {
                // The countdown starts only after the server accepts the request, so after a
                // service or network error the button stays enabled for another try.
                mTimer?.start()
                showToast(this@SettingPawordActivity, response.msg)
                this@SettingPawordActivity.dismissLoading(null)

            }

            override fun onServiceError(response: BaseResponse<String>) {
                showToast(this@SettingPawordActivity, response.msg)
                this@SettingPawordActivity.dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                // The loading indicator is dismissed before the exception handler runs, so it is
                // cleared even if handling fails.
                this@SettingPawordActivity.dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun verifyNewPhone() {
        showLoading()
        // The three form values are added to getCommonMap's map under the keys phone, codes and
        // password.
        val map = getCommonMap(baseContext)
        map["phone"] = phone.text.toString()
        map["codes"] = code.text.toString()
        map["password"] = new_password.text.toString()
        ApiServerResponse.getInstence().setPassword(map, object : RetrofitObserver<BaseResponse<InfoEntity>>(this) {
            override fun onSuccess(response: BaseResponse<InfoEntity>) {
                // Only a key of 1 closes the screen. Any other key shows the message and hides the
                // loading indicator.
                when (response.data.key) {
                    1 -> {
                        showToast(this@SettingPawordActivity, response.msg)
                        this@SettingPawordActivity.dismissLoading(null)
                        finish()
                    }
                    else -> {
                        showToast(this@SettingPawordActivity, response.msg)
                        this@SettingPawordActivity.dismissLoading(null)
                    }
                }
            }

            // On a service error the screen stays open so the user can correct the input and
            // resubmit.
            override fun onServiceError(response: BaseResponse<InfoEntity>) {
                showToast(this@SettingPawordActivity, response.msg)
                this@SettingPawordActivity.dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                this@SettingPawordActivity.dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }



    // 60-second countdown that keeps the resend-code button disabled
    private val mTimer: CountDownTimer? = object : CountDownTimer(60000, 1000) {
        // The remaining time is shown in whole seconds by integer division, e.g. 59500 ms shows
        // 59; the button is disabled again on each tick.
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            get_code?.text = "${millisUntilFinished / 1000}s后获取"
            get_code.isEnabled = false
        }

        // When the full 60 seconds pass, the button is re-enabled with the resend label.
        override fun onFinish() {
            get_code?.text = "重新发送"
            get_code.isEnabled = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later ticks or onFinish from updating views of a destroyed activity.
        mTimer?.cancel()
    }
}
