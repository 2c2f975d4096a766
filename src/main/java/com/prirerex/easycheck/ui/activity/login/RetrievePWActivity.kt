/*
 * Lets a user reset or change a password by phone number, SMS code and a new password entered
 * twice. initView reads the launch extras to choose between a locked-phone change mode and an open
 * forgot mode, then wires the click and visibility listeners. The code button validates the phone,
 * calls getNote and, once the server accepts, starts a 60-second countdown that disables that
 * button. The submit button runs checkInfo and, only if every check passes, calls forgetPassword,
 * which posts all four fields and closes the screen on success.
 */
package com.prirerex.easycheck.ui.activity.login

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.classic.common.MultipleStatusView
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.checkPassword
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast

class RetrievePWActivity : BaseActivity(), View.OnClickListener {

    override fun layoutId(): Int = R.layout.activity_pw
    /**
     * Phone number passed in by the caller; defaults to empty when the extra is missing.
     */
    private var phoneStr = ""
    /**
     * True when the launch extras ask for change mode, which locks the phone field to phoneStr.
     */
    private var isRepair = false


    override fun initView() {
        setStatusBar()
        // Extras can be null when the activity starts without a bundle; both fields then keep
        // their defaults and the forgot mode is shown.
        intent.extras?.let {
            phoneStr = it.getString("phone","")
            isRepair = it.getBoolean("isRepair",false)
        }
        mLayoutStatusView = findViewById<MultipleStatusView>(R.id.multipleStatusView)
        if (isRepair){
            mTopBar.setTitle("修改密码")
            // Disabling the field keeps the number fixed to the one passed in, so both requests
            // use it.
            findViewById<EditText>(R.id.phone).isEnabled = false
            findViewById<EditText>(R.id.phone).setText(phoneStr)
        }else{
            mTopBar.setTitle("忘记密码")
        }
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })


        // Swapping the transformation method shows or masks the text; each checkbox controls only
        // its own password field.
        findViewById<CheckBox>(R.id.cb_pwd_show).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<EditText>(R.id.pw).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<EditText>(R.id.pw).transformationMethod = PasswordTransformationMethod.getInstance()
                }

            }
        })
        findViewById<CheckBox>(R.id.cb_pwd_show_again).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<EditText>(R.id.pw_again).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<EditText>(R.id.pw_again).transformationMethod = PasswordTransformationMethod.getInstance()
                }

            }
        })
        findViewById<TextView>(R.id.get_code).setOnClickListener(this)
        findViewById<TextView>(R.id.btn).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn -> {
                if (checkInfo()) {
                    forgetPassword()
                }
            }
            R.id.get_code ->{
                // Only the phone format is checked here; an empty field fails the exact-mobile
                // regex as well, so no request is sent.
                if (!RegexUtils.isMobileExact(findViewById<EditText>(R.id.phone).text.toString())){ //校验手机号
                    showToast("请输入正确的手机号码")
                    return
                }
                getNote()
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, so the user sees one toast at a time,
     * starting with empty fields.
     */
    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.phone).text.toString())) {
            showToast("请输入手机号")
            return false
        }
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.code).text.toString())) {
            showToast("请输入验证码")
            return false
        }
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.pw).text.toString())) {
            showToast("请输入密码")
            return false
        }
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.pw_again).text.toString())) {
            showToast("请再次输入密码")
            return false
        }
        // Only the first password is checked for format; the second field has to equal it in the
        // next step, which covers it too.
        if (!findViewById<EditText>(R.id.pw).text.toString().checkPassword()){
            showToast("请输入字母+数字组合的用户名(6-20位)")
            return false
        }

        if (findViewById<EditText>(R.id.pw).text.toString() != findViewById<EditText>(R.id.pw_again).text.toString()) {
            showToast("两次密码不一致")
            return false
        }
        return true
    }

    override fun start() {}


    /**
     * Sends just the phone number; the loading view is dismissed on every outcome, including
     * network errors.
     */
    private fun getNote(){

        showLoading()
        val maps = mutableMapOf<String, Any>()
        maps["phone"] = findViewById<EditText>(R.id.phone).text.toString()
        ApiServerResponse.getInstence().getNote(maps,object : RetrofitObserver<BaseResponse<String>>(this) {
            override fun onSuccess(response: BaseResponse<String>) {
                // The countdown starts only after the server accepts, so a failed request leaves
                // the code button enabled for a retry.
                mTimer.start()
                showToast(response.msg)
                dismissLoading(null)
            }
            override fun onServiceError(response: BaseResponse<String>) {
                showToast(response.msg)
                dismissLoading(null)
            }
            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }


    /**
     * Sends the map keys phone, codes, password and repassword; the raw field text is sent,
     * without trimming.
     */
    private fun forgetPassword(){
        showLoading()
        val maps = mutableMapOf<String, Any>()
        maps["phone"] = findViewById<EditText>(R.id.phone).text.toString()
        maps["codes"] = findViewById<EditText>(R.id.code).text.toString()
        maps["password"] = findViewById<EditText>(R.id.pw).text.toString()
        maps["repassword"] = findViewById<EditText>(R.id.pw_again).text.toString()
        ApiServerResponse.getInstence().ForgetPassword(maps,object : RetrofitObserver<BaseResponse<String>>(this) {
            override fun onSuccess(response: BaseResponse<String>) {
                dismissLoading(null)
                showToast(response.msg)
                // The screen closes only on success; server or network errors leave the entered
                // values in place for another try.
                finish()
            }
            override fun onServiceError(response: BaseResponse<String>) {
                showToast(response.msg)
                dismissLoading(null)
            }
            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Runs 60,000 ms with 1,000 ms ticks and is created with the activity, so it already exists by
     * the time getNote succeeds.
     */
    private val mTimer = object : CountDownTimer(60000,1000){
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the fraction, so 45,300 ms left shows as 45.
            findViewById<TextView>(R.id.get_code).text = "${millisUntilFinished/1000}s后获取"
            // Keeps the button disabled while the countdown runs, so no second code request can
            // start before onFinish enables it.
            findViewById<TextView>(R.id.get_code).isEnabled = false
        }

        override fun onFinish() {
            findViewById<TextView>(R.id.get_code).text = "重新发送"
            findViewById<TextView>(R.id.get_code).isEnabled = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        mTimer.cancel()
    }
}
