/*
 * Hosts a tabbed pager of four order lists. Each list is an OrderTypeFragment2 built from its own
 * numeric code, and each has a matching tab title. initView fills both lists in the same order,
 * gives them to a HomePageAdapter, and attaches the sliding tab strip to the pager. The page that
 * opens first comes from the index passed to getInstance.
 */
package com.prirerex.easycheck.ui.fragment.order

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseFragment
import com.prirerex.easycheck.ui.adapter.HomePageAdapter
import com.prirerex.easycheck.utils.DensityUtil
import kotlinx.android.synthetic.main.fragment_information.*

class OrderFragment : BaseFragment(), View.OnClickListener {

    // Page to show first. It is set only by getInstance, and 0 selects the first tab.
    private var index: Int = 0
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun lazyLoad() {
        loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_information
    }

    override fun initView() {
        // The order of these four adds must match the title adds below, because page i is labelled
        // by titles[i].
        fragments.add(OrderTypeFragment2.setInstance(4))
        fragments.add(OrderTypeFragment2.setInstance(3))
        fragments.add(OrderTypeFragment2.setInstance(6))
        fragments.add(OrderTypeFragment2.setInstance(7))
        titles.add("车况查询")
        titles.add("车型识别")
        titles.add("违章查询")
        titles.add("车辆估价")
        // The adapter receives both lists together, so a page and its tab title are paired by
        // their position.
        viewpager.adapter = HomePageAdapter(childFragmentManager).also { it.setData(fragments, titles) }
        viewpager.currentItem = index
        // The limit equals the page count (4), so every child fragment stays alive while the user
        // swipes between tabs.
        viewpager.offscreenPageLimit = titles.size
        sliding_tabs.apply {
            setLeftRightMargin(DensityUtil.dip2px(context, 20f))
            // This runs after the pager already has its adapter, so the tab strip can read the
            // page titles when it binds.
            setViewPager(viewpager)
        }
    }

    private fun loadData() {

    }

    override fun onClick(v: View?) {

    }

    companion object {
        /**
         * Stores index on the instance field rather than in the arguments Bundle.
         */
        fun getInstance(index: Int): OrderFragment {
            val fragment = OrderFragment()
            fragment.arguments = Bundle()
            fragment.index = index
            return fragment
        }
    }
}
