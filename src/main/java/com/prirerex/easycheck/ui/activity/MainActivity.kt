package com.prirerex.easycheck.ui.activity

import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.VersionUpdateEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.ui.activity.login.LoginPhoneActivity
import com.prirerex.easycheck.ui.fragment.home.HomeFragment
import com.prirerex.easycheck.ui.fragment.information.InformationFragment
import com.prirerex.easycheck.ui.fragment.mine.MineFragment
import com.prirerex.easycheck.ui.fragment.order.OrderFragment
import com.prirerex.easycheck.utils.UserSession
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 主页: the tabs 首页 0, 资讯 1, 订单 2 and 我的 3, switched by showing and hiding their fragments.
 * It is singleTask, so the screens that start it again with `currTabIndex`, `orderIndex` or
 * `city_name` reach onNewIntent.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    // -1 until a tab is first shown. readExtras then falls back to tab 0.
    private var currTabIndex = -1
    // The page OrderFragment opens on, taken from the orderIndex extra.
    private var orderIndex = 0
    // Kept so that a HomeFragment created later still gets the city.
    private var cityName: String? = null
    // One slot per tab index, null until that tab is first opened.
    private val fragments = arrayOfNulls<Fragment>(4)
    // Lazy, because the tab views exist only after BaseActivity has set the layout.
    private val tabs by lazy { arrayOf(tab_home, tab_information, tab_order, tab_mine) }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // Fragments the system restored keep their tags, so they are taken over instead of added
        // a second time.
        for (i in fragments.indices) {
            fragments[i] = supportFragmentManager.findFragmentByTag("tab$i")
        }
        tabs.forEach { it.setOnClickListener(this) }
        readExtras(intent)
    }

    override fun initData() {
    }

    override fun start() {
        versionUpdate()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent() calls see the new extras, not the
        // launching ones.
        setIntent(intent)
        readExtras(intent)
    }

    override fun onClick(v: View) {
        // Only the four tabs carry this listener, so the index is 0 to 3.
        selectTab(tabs.indexOf(v))
    }

    /**
     * A new `city_name` goes to the home tab. OrderFragment takes its page only when it is
     * created, so a new `orderIndex` replaces it. Without `currTabIndex` the current tab stays.
     */
    private fun readExtras(intent: Intent) {
        intent.getStringExtra("city_name")?.let {
            cityName = it
            (fragments[0] as HomeFragment?)?.setCity(it)
        }
        if (intent.hasExtra("orderIndex")) {
            orderIndex = intent.getIntExtra("orderIndex", 0)
            // commitAllowingStateLoss lets this run from onNewIntent after state is saved. The new
            // OrderFragment is then created in selectTab.
            fragments[2]?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
            fragments[2] = null
        }
        // Example: with tab 1 showing and no currTabIndex extra, tab 1 is reselected. On first
        // launch max(-1, 0) gives 0.
        selectTab(intent.getIntExtra("currTabIndex", Math.max(currTabIndex, 0)))
    }

    private fun selectTab(index: Int) {
        // 订单 and 我的 need a stored user id; without one the login screen opens and the current
        // tab stays (the home tab when nothing is shown yet).
        if (index >= 2 && UserSession.instance.getUId(this) == "") {
            startActivity(Intent(this, LoginPhoneActivity::class.java))
            // Keeps the screen from staying empty when the very first selection needs login.
            if (currTabIndex == -1) {
                selectTab(0)
            }
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Created and added under the tag "tab" plus its index only on first open. Later opens
        // show the kept instance.
        val fragment = fragments[index] ?: createFragment(index).also {
            fragments[index] = it
            transaction.add(R.id.main_container, it, "tab$index")
        }
        // Other tabs are hidden, not removed, so their state survives the switch.
        fragments.forEach { if (it != null && it !== fragment) transaction.hide(it) }
        // Allowing state loss lets a switch from onNewIntent go through after onSaveInstanceState.
        transaction.show(fragment).commitAllowingStateLoss()
        currTabIndex = index
        tabs.forEachIndexed { i, tab ->
            tab.isSelected = i == index
            tab.setTextColor(ContextCompat.getColor(this, if (i == index) R.color.main_tab_checked else R.color.main_tab_normal))
        }
    }

    private fun createFragment(index: Int): Fragment {
        return when (index) {
            // Gets the city already received, or null if none came.
            0 -> HomeFragment().also { it.setCity(cityName) }
            1 -> InformationFragment.getInstance("资讯")
            2 -> OrderFragment.getInstance(orderIndex)
            else -> MineFragment.getInstance("我的")
        }
    }

    /**
     * 版本更新: a reply whose code is above this build's versionCode offers the update; a failed
     * check stays silent.
     */
    private fun versionUpdate() {
        ApiServerResponse.getInstence().versionUpdate(getCommonMap(baseContext),
            object : RetrofitObserver<BaseResponse<VersionUpdateEntity>>(this) {
                override fun onSuccess(response: BaseResponse<VersionUpdateEntity>) {
                    // A reply without data offers no update.
                    val info = response.data ?: return
                    @Suppress("DEPRECATION")
                    if (info.code > packageManager.getPackageInfo(packageName, 0).versionCode) {
                        showUpdateDialog(info)
                    }
                }
            })
    }

    /**
     * "立即更新" opens the download url and leaves the dialog up; a forced update (must 1) has no
     * "取消" and cannot be dismissed.
     */
    private fun showUpdateDialog(info: VersionUpdateEntity) {
        val builder = AlertDialog.Builder(this)
            .setTitle(info.name)
            .setMessage(info.content)
            .setCancelable(info.must != 1)
            .setPositiveButton("立即更新", null)
        if (info.must != 1) {
            builder.setNegativeButton("取消", null)
        }
        val dialog = builder.show()
        // getButton returns the button only after show(), hence this order.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.url)))
        }
    }
}
