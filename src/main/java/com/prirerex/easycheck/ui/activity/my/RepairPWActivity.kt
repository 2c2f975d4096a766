/*
 * Lets the user change their password. initView sets three checkboxes to show or mask the old, new
 * and confirm fields, and registers the activity as the button's click listener. A click runs
 * checkInfo first, and only a true result leads to changePassword. That call sends the old, new
 * and repeated new passwords together with the shared parameters. On success it shows the server
 * message and closes the screen. A service error shows the message and keeps the screen open, and
 * a network error goes to ExceptionHandle.
 */
package com.prirerex.easycheck.ui.activity.my

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.checkPassword
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import kotlinx.android.synthetic.main.activity_repair_pw.*

/**
 * 修改密码
 */
class RepairPWActivity : BaseActivity(), View.OnClickListener {

    override fun initView() {
        // Hands this layout's multipleStatusView to the base class's mLayoutStatusView field.
        mLayoutStatusView = findViewById(R.id.multipleStatusView)
        setStatusBar()
        mTopBar.setTitle("修改密码")
        mTopBar.addLeftBackImageButton().setOnClickListener { this@RepairPWActivity.finish() }

        //监听密码显示隐藏
        old_cb_pwd_show.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                // Checked shows the characters as typed, and unchecked masks them again. Each
                // checkbox affects only its own field.
                old_pw.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                old_pw.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        cb_pwd_show.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                pw.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                pw.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        cb_pwd_show_again.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                pw_again.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                pw_again.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        //监听修改按钮
        btn.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Only the btn id is handled, so clicks from any other view do nothing.
        when (v.id) {
            R.id.btn -> {
                if (checkInfo()) {
                    changePassword()
                }
            }
        }
    }

    /**
     * 验证数据
     */
    private fun checkInfo(): Boolean {
        //旧密码
        if (StringUtils.isTrimEmpty(old_pw.text.toString())) {
            // isTrimEmpty counts whitespace-only input as empty, so "   " fails here. Each check
            // returns false right after its toast, so only the first failing rule is shown.
            showToast(this, "请输入旧密码")
            return false
        }
        //新密码
        if (StringUtils.isTrimEmpty(pw.text.toString())) {
            showToast(this, "请输入新密码")
            return false
        }
        //再次输入新密码
        if (StringUtils.isTrimEmpty(pw_again.text.toString())) {
            showToast(this, "请再次输入新密码")
            return false
        }
        //验证密码合法性
        if (!pw.text.toString().checkPassword()) {
            // The format rule is applied only to the new password. The confirm field is covered by
            // the equality check below, and the old password only has to be non-empty.
            showToast(this, "请输入字母+数字组合的用户名(6-20位)")
            return false
        }
        //验证两次密码是否一致
        if (pw.text.toString() != pw_again.text.toString()) {
            showToast(this, "两次密码不一致")
            return false
        }
        // Reached only when all five checks pass, in the order old, new, confirm, format, match.
        return true
    }

    /**
     * 修改密码
     */
    private fun changePassword() {
        showLoading()
        val map: HashMap<String, Any> = this@RepairPWActivity.baseContext.getCommonMap()
        // Values are sent exactly as typed, with no trimming, so leading or trailing spaces become
        // part of the password.
        map["password"] = old_pw.text.toString()
        map["newPassword"] = pw.text.toString()
        map["reNewPassword"] = pw_again.text.toString()
        ApiServerResponse.getInstence().changePassword(map,
                object : RetrofitObserver<BaseResponse<String>>(this@RepairPWActivity) {
                    override fun onSuccess(response: BaseResponse<String>) {
                        // null is passed because this screen has no refresh layout to stop.
                        dismissLoading(null)
                        showToast(this@RepairPWActivity, response.msg)
                        // The screen closes only on success. After a service error the fields stay
                        // filled so the user can correct them and retry.
                        finish()
                    }

                    override fun onServiceError(response: BaseResponse<String>) {
                        dismissLoading(null)
                        showToast(this@RepairPWActivity, response.msg)
                    }

                    override fun onNetError(e: Throwable) {
                        dismissLoading(null)
                        ExceptionHandle.handleException(e)
                    }
                })
    }

    override fun layoutId(): Int {
        return R.layout.activity_repair_pw
    }

    override fun initData() {
    }

    override fun start() {
    }
}
