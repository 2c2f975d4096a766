/*
 * Shows a refreshable, pageable list of orders in a RecyclerView, backed by an OrderTypeAdapter
 * over a string list. initView wires the refresh and load-more gestures to the shared CURRENT_PAGE
 * counter and fills the list with sample rows. It also attaches two click handlers: one opens the
 * order confirmation screen and one shows a pay dialog. Instances are made through setInstance,
 * which sets the type code.
 */
package com.prirerex.easycheck.ui.fragment.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseFragment
import com.prirerex.easycheck.ui.activity.order.OrderConfirmActivity
import com.prirerex.easycheck.ui.adapter.OrderTypeAdapter
import com.prirerex.easycheck.ui.dialog.OrderPayDialog
import kotlinx.android.synthetic.main.common_list_top10.*

class OrderTypeFragment : BaseFragment() {

    private var type: Int? = 0
    private var isResume = false
    private var baseList = arrayListOf<String>()
    // Created on first access, which happens in initView. It is null if the fragment has no
    // activity at that moment, and the !! calls below would then throw.
    private val mAdapter: OrderTypeAdapter? by lazy { if (activity != null) OrderTypeAdapter(baseList) else null }

    override fun lazyLoad() {
        // Lazy loading always starts again from the first page.
        CURRENT_PAGE = 1
        loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_list_top10
    }

    override fun initView() {
        mLayoutStatusView = multipleStatusView
        // Pull-to-refresh resets the page to 1, while load-more advances it by one before loading.
        refreshLayout.setOnRefreshListener { CURRENT_PAGE = 1;loadData() }
        refreshLayout.setOnLoadMoreListener { CURRENT_PAGE++;loadData() }
        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        // Clearing first keeps repeated initView calls from appending the same rows twice.
        baseList.clear()
        baseList.add("江淮嘉悦A5，江淮的背水一战，将于11月20日上市")
        baseList.add("2")
        baseList.add("3")
        baseList.add("4")
        baseList.add("5")
        baseList.add("6")
        mAdapter!!.setNewData(baseList)
        // A row tap opens OrderConfirmActivity with an empty Bundle as extras.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            startActivity(Intent(context, OrderConfirmActivity::class.java).putExtras(bundle))
        }
        // Only the btnPay child view is handled, and taps on other child views are ignored.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btnPay -> {
                    // activity!! throws if the fragment is detached when the button is tapped.
                    OrderPayDialog(activity!!).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so each time it is set it causes at most one
        // reload on resume.
        if (isResume) {
            isResume = false
            loadData()
        }
    }

    private fun loadData() {

    }

    companion object {
        /**
         * Keeps the type on the instance field, not in the arguments Bundle.
         */
        fun setInstance(type: Int): OrderTypeFragment {
            val fragment = OrderTypeFragment()
            fragment.arguments = Bundle()
            fragment.type = type
            return fragment
        }
    }

}
