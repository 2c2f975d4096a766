/*
 * Supplies a ViewPager with fragments and tab titles from two lists that are matched by index.
 * setData replaces both lists but calls no notify method itself.
 */
package com.prirerex.easycheck.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class HomePageAdapter(fm: FragmentManager?): FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun setData(fragments:List<Fragment>,titles:List<String>){
        this.fragments.clear()
        this.fragments.addAll(fragments)
        this.titles.clear()
        this.titles.addAll(titles)
    }
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * titles must be at least as long as fragments; otherwise a page past the end of titles throws
     * here.
     */
    override fun getPageTitle(position: Int): String {
        return titles[position]
    }
}
