/*
 * Settings screen with a back-arrow title bar and the app's version name. The remaining rows each
 * open another screen. The H5 pages are chosen by an integer "type" extra: H5InfoActivity gets 20,
 * 1 or 2, and H5Activity gets type 1 plus a title. Logout removes the stored "SP_KEY_ID" value,
 * finishes every activity AppManager tracks, and then opens MainActivity.
 */
package com.prirerex.easycheck.ui.activity.my

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.AppManager
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.ui.activity.H5Activity
import com.prirerex.easycheck.ui.activity.MainActivity
import com.prirerex.easycheck.ui.activity.login.H5InfoActivity
import com.prirerex.easycheck.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_my_setting.*

class SettingActivity : BaseActivity(),View.OnClickListener {
    private var phone = ""
    private var bindInvCode = ""
    override fun layoutId(): Int = R.layout.activity_my_setting

    override fun initView() {
        setStatusBar()
        intent.extras
        mTopBar.setTitle("系统设置")//带后退箭头的标题
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        feedback_lay.setOnClickListener(this)//意见反馈
        cache_lay.setOnClickListener(this)//清除缓存
        about_lay.setOnClickListener(this)//关于我们
        url_1.setOnClickListener(this)//服务协议
        url_2.setOnClickListener(this)//隐私政策
        logout.setOnClickListener(this)//退出登录

        getVersionName()
    }

    // Reads this package's versionName through PackageManager (flags 0) and writes it into
    // version_code. initView ignores the returned string.
    private fun getVersionName(): String {
        val packInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.version_code).text =packInfo.versionName
        return packInfo.versionName
    }

    override fun initData() {
    }

    override fun start() {
        initData()
    }

    override fun onClick(v: View?) {
        // The !! throws if the click arrives with a null view.
        when(v!!.id){
            R.id.feedback_lay ->{//反馈
                startActivity(Intent(this, FeedbackActivity::class.java))
            }
            // This branch does no clearing itself; it only opens H5InfoActivity with type 20.
            R.id.cache_lay ->{//缓存
                val bundle = Bundle()
                bundle.putInt("type", 20)
                startActivity(Intent(this, H5InfoActivity::class.java).putExtras(bundle))
            }
            R.id.about_lay ->{//关于
                val bundle = Bundle()
                bundle.putInt("type", 1)
                bundle.putString("title", "关于我们")
                startActivity(Intent(this@SettingActivity, H5Activity::class.java).putExtras(bundle))
            }
            R.id.url_1 ->{//服务协议
                val bundle = Bundle()
                bundle.putInt("type", 1)
                startActivity(Intent(this, H5InfoActivity::class.java).putExtras(bundle))
            }
            R.id.url_2 ->{//隐私协议
                val bundle = Bundle()
                bundle.putInt("type", 2)
                startActivity(Intent(this, H5InfoActivity::class.java).putExtras(bundle))
            }

            R.id.logout ->{
                // Order matters: the stored id is removed and the back stack is finished before
                // MainActivity starts, so the new screen starts without the stored id and with no
                // earlier screens to return to.
                SharedPreferencesUtils.remove(baseContext,"SP_KEY_ID")
                AppManager.finishAllActivity()
                startActivity(Intent(this,MainActivity::class.java))
            }

        }


    }

}
