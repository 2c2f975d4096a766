/*
 * The tabs are TextViews in one horizontal LinearLayout, which is the scroll view's only child.
 * setViewPager rebuilds them from the adapter and registers pageListener. Both a page change and a
 * tab tap end in selectTab, which recolours every tab and scrolls the chosen one into view. Tabs
 * are built only in setViewPager, so the pager needs its adapter before that call, and the call
 * must be repeated if the pages change.
 */
package com.prirerex.easycheck.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A scrolling row of tabs, one per page title of a ViewPager's adapter. Tapping a tab shows its
 * page, and the tab of the page shown is drawn in the highlight colour.
 */
class SlidingTabLayout(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    constructor(context: Context) : this(context, null)

    private val strip = LinearLayout(context)
    /**
     * Kept so that tabs built later by setViewPager get the same margin as the existing ones.
     */
    private var leftRightMargin = 0
    private var viewPager: ViewPager? = null

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selectTab(position)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        // Fill viewport stretches the strip to the view's width when the tabs together are
        // narrower.
        isFillViewport = true
        addView(strip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Sets the left and right margin, in pixels, of every tab.
     */
    fun setLeftRightMargin(margin: Int) {
        leftRightMargin = margin
        for (i in 0 until strip.childCount) {
            (strip.getChildAt(i).layoutParams as LinearLayout.LayoutParams).setMargins(margin, 0, margin, 0)
        }
        strip.requestLayout()
    }

    /**
     * Builds the tabs from the pager's adapter and follows the pager's page changes.
     */
    fun setViewPager(pager: ViewPager) {
        // Removing the listener from the previous pager first stops that pager from still moving
        // the selection after a switch.
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager = pager
        strip.removeAllViews()
        val adapter = pager.adapter
        // With no adapter there are zero tabs, but the pager listener is still added.
        val count = adapter?.count ?: 0
        for (i in 0 until count) {
            val tab = TextView(context)
            tab.text = adapter!!.getPageTitle(i)
            tab.gravity = Gravity.CENTER
            tab.setSingleLine()
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            // 10 dp converted to pixels, applied on every side.
            val padding = (10 * resources.displayMetrics.density).toInt()
            tab.setPadding(padding, padding, padding, padding)
            // A tap only changes the pager's page, and the recolouring then arrives through
            // pageListener's onPageSelected.
            tab.setOnClickListener { pager.currentItem = i }
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            params.setMargins(leftRightMargin, 0, leftRightMargin, 0)
            strip.addView(tab, params)
        }
        pager.addOnPageChangeListener(pageListener)
        // No page-selected event fires for the page already shown, so its tab is marked here
        // directly.
        selectTab(pager.currentItem)
    }

    private fun selectTab(position: Int) {
        for (i in 0 until strip.childCount) {
            val tab = strip.getChildAt(i) as TextView
            tab.isSelected = i == position
            tab.setTextColor(if (i == position) SELECTED_COLOR else NORMAL_COLOR)
        }
        // Scrolls by just enough to bring the tab fully on screen. A position with no tab gets
        // null from getChildAt and causes no scroll.
        strip.getChildAt(position)?.let { smoothScrollBy(computeScrollDeltaToGetChildRectOnScreen(Rect(it.left, it.top, it.right, it.bottom)), 0) }
    }

    private companion object {
        val SELECTED_COLOR = Color.parseColor("#1E88E5")
        val NORMAL_COLOR = Color.parseColor("#666666")
    }
}
