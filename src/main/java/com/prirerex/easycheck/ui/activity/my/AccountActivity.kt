/*
 * Shows the account-and-security screen. It reads the phone number from the launching intent, and
 * each of its three rows opens another screen (change phone, change login password, set withdrawal
 * password). Each row passes that number on in a Bundle under the "phone" key.
 */
package com.prirerex.easycheck.ui.activity.my

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.ui.activity.login.RetrievePWActivity
import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int = R.layout.activity_account

    // Stays empty when the intent has no extras or no "phone" entry, and is then forwarded empty
    // to every target screen.
    private var phone: String = ""

    override fun initView() {
        setStatusBar()
        intent.extras?.let {
            phone = it.getString("phone", "")
        }
        mTopBar.setTitle("账号与安全")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        phone_lay.setOnClickListener(this)
        pw_lay.setOnClickListener(this)
        set_lay.setOnClickListener(this)
    }

    // Only delegates to initData, which has no body.
    override fun start() {

        initData()

    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.phone_lay -> {//修改手机
                val bundle = Bundle()
                bundle.putString("phone", "$phone")
                startActivity(Intent(this@AccountActivity, RepairPhoneActivity::class.java).putExtras(bundle))
            }
            R.id.pw_lay -> {//修改登录密码
                val bundle = Bundle()
                // The login-password row is the only one that also sends isRepair, set to true,
                // alongside the phone.
                bundle.putBoolean("isRepair", true)
                bundle.putString("phone", "$phone")
                startActivity(Intent(this@AccountActivity, RetrievePWActivity::class.java).putExtras(bundle))
            }
            R.id.set_lay -> {//设置取款密码
                val bundle = Bundle()
                bundle.putString("phone", "$phone")
                startActivity(Intent(this@AccountActivity, SettingPawordActivity::class.java).putExtras(bundle))
            }
        }
    }
}
