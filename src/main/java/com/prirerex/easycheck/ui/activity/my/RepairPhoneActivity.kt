/*
 * Lets the user change their phone number by verifying both the old and the new number. initView
 * prefills the old number from the "phone" extra and wires three buttons to onClick. The two code
 * buttons call the same getNote endpoint, and each starts its own 60 s countdown only after a
 * successful send. The submit button sends both numbers, both codes and the password to
 * VerifyNewPhone. Each request shows the loading view first and hides it in every callback, and
 * onDestroy cancels both timers.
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
import kotlinx.android.synthetic.main.activity_repair_phone.*

class RepairPhoneActivity : BaseActivity(),  View.OnClickListener {
    // Number from the "phone" extra, empty when the extras or the key are missing; it is only used
    // to prefill old_phone.
    private var phoneStr = ""
    override fun layoutId(): Int = R.layout.activity_repair_phone

    override fun initView() {
        setMLayoutStatusView(multipleStatusView)
        setStatusBar()
        phoneStr = intent.extras?.getString("phone","") ?: ""
        old_phone.setText(phoneStr)
        mTopBar.setTitle("修改手机号")//带后退箭头的标题
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        get_code.setOnClickListener(this)
        old_get_code.setOnClickListener(this)
        btn.setOnClickListener(this)
    }





    // Shared 60 s timer for the new-number code, ticking each second; each tick also locks the
    // old-number button, so onFinish re-enables both buttons.
    private  val  mTimer  =object : CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the remainder, so 59,400 ms left shows "59s后获取".
            get_code.text = "${millisUntilFinished / 1000}s后获取"
            old_get_code.text = "${millisUntilFinished / 1000}s后获取"
            get_code.isEnabled = false
            old_get_code.isEnabled = false
        }

        override fun onFinish() {
            get_code.text = "重新发送"
            get_code.isEnabled = true
            old_get_code.text = "重新发送"
            old_get_code.isEnabled = true
        }
    }

    // Separate 60 s timer that only touches the old-number button, so the new-number button stays
    // usable while it runs.
    private  val  mOldPhoneTimer  =object : CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            old_get_code.text = "${millisUntilFinished / 1000}s后获取"
            old_get_code.isEnabled = false
        }

        override fun onFinish() {
            old_get_code.text = "重新发送"
            old_get_code.isEnabled = true
        }
    }

    // Code buttons send a request only when the number passes RegexUtils.isMobileExact; otherwise
    // a toast explains and nothing is sent. The submit button depends on checkInfo.
    override fun onClick(v: View) {
        when(v.id){
            R.id.btn ->{
                if (checkInfo()){
                    verifyNewPhone()
                }
            }
            R.id.get_code ->{
                if (RegexUtils.isMobileExact (phone.text.toString())) {
                    getNote()
                }else{
                    showToast(this, "请输入正确的新手机号码")
                }
            }
            R.id.old_get_code ->{
                if (RegexUtils.isMobileExact(old_phone.text.toString())) {
                    getOld()
                }else{
                    showToast(this, "请输入正确的旧手机号码")
                }
            }
        }
    }
    // Checks the fields in this order: new phone, old phone, old code, new code, password. It
    // toasts and returns false at the first field that is empty or whitespace-only. Number format
    // is not checked here.
    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty(phone.text.toString())) {
            showToast(this, "请输入新手机号")
            return false
        }
        if (StringUtils.isTrimEmpty(old_phone.text.toString())) {
            showToast(this, "请输入旧手机号")
            return false
        }
        if (StringUtils.isTrimEmpty(old_code.text.toString())) {
            showToast(this, "请输入旧手机号验证码")
            return false
        }
        if (StringUtils.isTrimEmpty(code.text.toString())) {
            showToast(this, "请输入新手机号验证码")
            return false
        }
        if (StringUtils.isTrimEmpty(new_password.text.toString())) {
            showToast(this, "请输入密码")
            return false
        }
        return true
    }
    private var insertGetId: Int =0

    override fun initData() {
    }

    override fun start() {
    }

    // Requests a code for the new number; only "phone" goes into the map, unlike verifyNewPhone,
    // which starts from getCommonMap.
    private fun getNote() {
        showLoading()
        val params = mutableMapOf<String,Any>()
        params["phone"] = phone.text.toString()
        ApiServerResponse.getInstence().getNote(params,object : RetrofitObserver<BaseResponse<String>>(this){
            override  fun onSuccess(response: BaseResponse<String>){
                // The countdown starts only on success, so a failed send leaves the button enabled
                // for an immediate retry.
                mTimer.start()
                showToast(this@RepairPhoneActivity,response.msg)
                dismissLoading(null)
            }
            override fun onServiceError(response: BaseResponse<String>) {
                showToast(this@RepairPhoneActivity,response.msg)
                dismissLoading(null)
            }
            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                // Loading is dismissed before the error is handed to ExceptionHandle, so the
                // overlay clears even if handling the error fails.
                ExceptionHandle.handleException(e)
            }
        })
    }

    // Same code endpoint as getNote, but for the old number and driving mOldPhoneTimer.
    private fun getOld() {
        showLoading()
        val params = mutableMapOf<String,Any>()
        params["phone"] = old_phone.text.toString()
        ApiServerResponse.getInstence().getNote(params,object : RetrofitObserver<BaseResponse<String>>(this){
            override  fun onSuccess(response: BaseResponse<String>){
                mOldPhoneTimer.start()
                showToast(this@RepairPhoneActivity,response.msg)
                dismissLoading(null)
            }
            override fun onServiceError(response: BaseResponse<String>) {
                showToast(this@RepairPhoneActivity,response.msg)
                dismissLoading(null)
            }
            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    // Starts from the shared map built by getCommonMap(baseContext) and adds the five form fields
    // under the key names the server reads. Only onSuccess with data.key 1 closes the screen.
    private fun verifyNewPhone() {
        showLoading()
        val params = getCommonMap(baseContext)
        params["old_phone"] = old_phone.text.toString()
        params["old_codes"] = old_code.text.toString()
        params["new_phone"] = phone.text.toString()
        params["new_codes"] = code.text.toString()
        params["password"] = new_password.text.toString()
        ApiServerResponse.getInstence().VerifyNewPhone(params,object : RetrofitObserver<BaseResponse<InfoEntity>>(this){
            override  fun onSuccess(response: BaseResponse<InfoEntity>){
                // The screen closes only when data.key is 1; any other value shows the message and
                // keeps the screen open.
                if (response.data.key==1){
                    showToast(this@RepairPhoneActivity,response.msg)
                    dismissLoading(null)
                    finish()
                } else {
                    showToast(this@RepairPhoneActivity,response.msg)
                    dismissLoading(null)
                }
            }
            override fun onServiceError(response: BaseResponse<InfoEntity>) {
                showToast(this@RepairPhoneActivity,response.msg)
                dismissLoading(null)
            }
            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    // Cancelling stops further onTick/onFinish calls that would otherwise write to this activity's
    // views after it is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        mTimer.cancel()
        mOldPhoneTimer.cancel()

    }

}
