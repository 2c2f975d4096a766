/*
 * Registration screen that collects a phone number, an SMS code, a password typed twice and
 * agreement to the user terms. The code button sends a code request and, only on success, starts a
 * 60-second countdown that keeps the button disabled. The submit button checks the fields locally
 * and then posts the registration, opening the phone login screen on success. The countdown timer
 * is the one piece of shared state: the code request starts it and onDestroy cancels it.
 */
package com.prirerex.easycheck.ui.activity.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.prirerex.easycheck.checkPassword
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import kotlinx.android.synthetic.main.activity_register.*

import java.util.HashMap

class   RegisterActivity :BaseActivity(), View.OnClickListener{
    override fun layoutId(): Int {
       return R.layout.activity_register
    }

    override fun start() {

    }

    override fun initData() {}

    override fun initView() {
        mLayoutStatusView=multipleStatusView
        setStatusBar()
        mTopBar.setTitle("注册")
        mTopBar.addLeftBackImageButton().setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Each checkbox toggles only its own field: checked shows the password as plain text,
        // unchecked masks it again.
        cb_pwd_show.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                pw.transformationMethod=HideReturnsTransformationMethod.getInstance()
            }else{
                pw.transformationMethod=PasswordTransformationMethod.getInstance()
            }
        }
        cb_pwd_show_again.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                pw_again.transformationMethod=HideReturnsTransformationMethod.getInstance()
            }else{
                pw_again.transformationMethod=PasswordTransformationMethod.getInstance()
            }
        }
        // All three views use this activity as their listener, so onClick below dispatches on the
        // clicked view's id.
        get_code.setOnClickListener(this)
        btn.setOnClickListener(this)
        url_1.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Only the url_1 branch fills this bundle; the other branches ignore it.
        val bundle: Bundle=Bundle()
        when(v.id){
            R.id.get_code->{
                // This is stricter than checkInfo, which only rejects a blank phone. A badly
                // formed number gets a toast here and no request is sent.
                if (!RegexUtils.isMobileExact(phone.text.toString())){
                    showToast(this,"请输入正确的手机号码")
                }else{
                    getNote()
                }


            }
            R.id.url_1->{
                // H5InfoActivity receives type 1 in its extras.
                bundle.putInt("type",1)
                startActivity(Intent(baseContext,H5InfoActivity::class.java).putExtras(bundle))
            }
            R.id.btn->{
                if (checkInfo()){
                    register()
                }

            }
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one toast shows. For
     * example, a filled phone with an empty code reports only the code. Values are trimmed first,
     * so a field holding only spaces counts as empty. The two passwords are compared only after
     * the first one passes checkPassword.
     */
    private fun checkInfo():Boolean {
        if (StringUtils.isTrimEmpty(phone.text.toString())){
            showToast(this,"请输入手机号")
            return false
        }

        if (StringUtils.isTrimEmpty(code.text.toString())){
            showToast(this,"请输入验证码")
            return false
        }
        if (StringUtils.isTrimEmpty(pw.text.toString())){
            showToast(this,"请输入密码")
            return false
        }
        if (StringUtils.isTrimEmpty(pw_again.text.toString())){
            showToast(this,"请再次输入密码")
            return false
        }
        if (!checkPassword(pw.text.toString())){
            showToast(this,"请输入字母+数字组合的用户名(6-20位)")
            return false
        }
        if (pw.text.toString()!=pw_again.text.toString()){
            showToast(this,"两次密码不一致")
            return false
        }
        if (!check_cb.isChecked){
            showToast(this,"阅读并同意用户协议")
            return false
        }

        return true
    }

    /**
     * Only the phone number is sent. The countdown starts only in onSuccess, so a failed request
     * leaves the button enabled for another try.
     */
    private fun getNote() {
        showLoading()
        val map:MutableMap<String,Any>  = HashMap()
        map.put("phone",phone.text.toString());
        // Every callback path calls dismissLoading, which closes the loading view that showLoading
        // opened.
        ApiServerResponse.getInstence().getNote(map,object:RetrofitObserver<BaseResponse<String>>(this){
            override fun onSuccess(response: BaseResponse<String>) {
                mTimer.start()
                showToast(this@RegisterActivity,response.msg)
                dismissLoading(null)
            }

            override fun onServiceError(response: BaseResponse<String>) {
                showToast(this@RegisterActivity,response.msg)
                dismissLoading(null)
            }

            override fun onNetError(ex: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(ex)
            }

        })
    }

    /**
     * Both password fields are sent, even though checkInfo has already required them to match.
     */
    private fun register() {
        showLoading()
        val map:MutableMap<String,Any>  = HashMap()
        map.put("phone",phone.text.toString());
        map.put("codes",code.text.toString());
        map.put("password",pw.text.toString());
        map.put("repassword",pw_again.text.toString());
        ApiServerResponse.getInstence().register(map,object:RetrofitObserver<BaseResponse<String>>(this){
            override fun onSuccess(response: BaseResponse<String>) {
                dismissLoading(null)
                // This activity is not finished, so pressing back on the login screen returns
                // here.
                startActivity(Intent(baseContext,LoginPhoneActivity::class.java))
            }

            override fun onServiceError(response: BaseResponse<String>) {
                showToast(this@RegisterActivity,response.msg)
                dismissLoading(null)
            }

            override fun onNetError(ex: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(ex)
            }

        })
    }

    private val insertGetId:Int=0

    /**
     * 计时器
     */
    private val mTimer = @SuppressLint("SetTextI18n")
    /**
     * The timer runs 60000 ms and ticks every 1000 ms.
     */
    object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            // When the countdown ends, the button is enabled again with resend text.
            get_code.text = "重新发送"
            get_code.isEnabled=true
        }


        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the remaining time, so 59999 ms shows as 59s. The button
            // stays disabled on every tick.
            get_code.text = "${millisUntilFinished / 1000}s后获取"
            get_code.isEnabled=false
        }

    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any pending tick or finish callback from touching this activity's views
        // after it is destroyed.
        mTimer.cancel()
    }
}
