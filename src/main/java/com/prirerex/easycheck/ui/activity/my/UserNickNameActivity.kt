/*
 * Edits the nickname. The caller's "name" extra prefills the field. Confirm checks the text and
 * sends it with type 2 to the profile update endpoint. On success the screen closes, and
 * UserInfoActivity's onResume then reloads the profile.
 */
package com.prirerex.easycheck.ui.activity.my

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.UserEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.widget.BaseEditText

class UserNickNameActivity : BaseActivity(),View.OnClickListener{

    /**
     * Holds the nickname passed in by UserInfoActivity. It is used only to prefill the edit field.
     */
    private var name:String?=null

    override fun layoutId(): Int = R.layout.activity_user_nickname

    override fun initView() {
        setStatusBar()
        // When no extras are supplied, the field starts empty.
        this.intent.extras?.let {
            name=it.getString("name")
            findViewById<BaseEditText>(R.id.nick).setText(name)
        }
        setMLayoutStatusView(findViewById(R.id.multipleStatusView))
        mTopBar!!.setTitle("修改昵称")
        mTopBar!!.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.confirm).setOnClickListener(this)
    }

    override fun initData() {

    }


    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.confirm->{
                val nick = findViewById<BaseEditText>(R.id.nick)
                // isTrimEmpty also rejects text that is only whitespace, such as "   ", so such
                // input only shows a toast and sends nothing.
                if(StringUtils.isTrimEmpty(nick.text.toString()))
                    showToast(this,"请输入昵称")
                else
                    modifyUserInformation()
            }
        }
    }

    private fun modifyUserInformation(){
        val map = getCommonMap(baseContext)
        map["type"]=2
        val nick = findViewById<BaseEditText>(R.id.nick)
        // The text is sent untrimmed: " Bob " is stored with its spaces, even though the check
        // above trimmed it.
        map["nickname"]=nick.text.toString()
        ApiServerResponse.getInstence().ModifyUserInformation(map,object :RetrofitObserver<BaseResponse<UserEntity>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<UserEntity>) {//成功
                showToast(this@UserNickNameActivity, response.msg)
                dismissLoading(null)
                // Closing returns to UserInfoActivity, whose isResume flag triggers a fresh
                // profile fetch.
                finish()
            }

            override fun onServiceError(response: BaseResponse<UserEntity>) {
                showToast(this@UserNickNameActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }

        })
    }

    override fun start() {}

}
