/*
 * Shows coupons in three swipeable tabs: unused, used and expired. initView fills the titles and
 * fragments lists in matching order and hands both to a HomePageAdapter on the ViewPager. It then
 * links the sliding tab strip to that pager, so tab headers and pages stay in step.
 */
package com.prirerex.easycheck.ui.activity.my

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.View
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.ui.adapter.HomePageAdapter
import com.prirerex.easycheck.ui.fragment.cache.FailureFragment
import com.prirerex.easycheck.ui.fragment.cache.HasbeenFragment
import com.prirerex.easycheck.ui.fragment.cache.UnusedFragment
import com.prirerex.easycheck.utils.DensityUtil
import kotlinx.android.synthetic.main.activity_cache.*

class CacheActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
    }

    override fun layoutId(): Int = R.layout.activity_cache

    override fun initView() {
        setStatusBar()
        mTopBar.setTitle("优惠券")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        // Titles and fragments are matched by index, so the labels must be added in the same order
        // as the fragments below.
        titles.add("未使用")
        titles.add("已使用")
        titles.add("已过期")

        fragments.add(UnusedFragment())
        fragments.add(HasbeenFragment())
        fragments.add(FailureFragment())

        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)

        val mAdapter = HomePageAdapter(this.supportFragmentManager)
        mAdapter.setData(fragments, titles)
        viewpager.adapter = mAdapter
        // Setting the limit to the tab count (3) keeps every coupon page alive off-screen instead
        // of recreating it on swipe.
        viewpager.offscreenPageLimit = titles.size
        // Converts a 40dp margin to pixels for the current screen density before applying it to
        // the tab strip.
        sliding_tabs.setLeftRightMargin(DensityUtil.dip2px(sliding_tabs.context, 40f))
        sliding_tabs.setViewPager(viewpager)

    }

    //隐藏fragment
    private fun hideFragments(transaction: FragmentTransaction) {
        transaction.hide(FailureFragment())
        transaction.hide(FailureFragment())
    }

    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun initData() {
    }

    override fun start() {
    }

}
