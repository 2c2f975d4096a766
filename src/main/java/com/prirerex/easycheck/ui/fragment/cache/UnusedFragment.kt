/*
 * Shows a paged list in the recycler, filled from the GetCouponList request. Pull-to-refresh sets
 * CURRENT_PAGE to 1 and load-more raises it by one. Both then call lazyLoad, which sends the
 * common parameters plus type and page. On success, page 1 replaces the contents of baseList and
 * later pages are appended. The adapter always works on that same baseList, and multipleStatusView
 * switches between empty, content and error states.
 */
package com.prirerex.easycheck.ui.fragment.cache

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseFragment
import com.prirerex.easycheck.bean.UnusedListEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.ui.adapter.UnusedTypeAdapter
import kotlinx.android.synthetic.main.fragment_unsed.*

/**
 *  **************************************
 *  des: 未使用的券
 *  **************************************
 */
class UnusedFragment : BaseFragment() {

    private var isResume = false
  private var type:Int? = 0
    private var baseList = ArrayList<UnusedListEntity.ListBean>()
    // Built on first access, which is the assignment in initView, and bound to baseList itself. It
    // stays null if the fragment had no activity at that moment.
    private val mAdapter: UnusedTypeAdapter? by lazy {
        if (activity != null) UnusedTypeAdapter(baseList) else null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_unsed
    }

    override fun initView() {
        mLayoutStatusView = multipleStatusView
        // Resetting to page 1 makes the success handler clear baseList before adding, so a refresh
        // replaces the list instead of extending it.
        refreshLayout.setOnRefreshListener { refreshLayout ->
            CURRENT_PAGE = 1
            lazyLoad()
        }
        // The page number is raised before the request, so lazyLoad asks for the next page.
        refreshLayout.setOnLoadMoreListener { refreshLayout ->
            CURRENT_PAGE++
            lazyLoad()
        }
        with(recycler) {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }
    override fun lazyLoad() {
        showLoading()
        // Requires the fragment to be attached; the !! throws if context is null.
        val map = getCommonMap(context!!)
        map["type"] = 1
        map["page"] = CURRENT_PAGE

        ApiServerResponse.getInstence()
            .GetCouponList(map, object : RetrofitObserver<BaseResponse<UnusedListEntity>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<UnusedListEntity>) {
                    dismissLoading(null)
                    mAdapter.run {
                        //处理数据成功的情况
                        val list = response.data.list
                        // an empty later page still falls through so that "no more data" gets set
                        if ((list == null || list.isEmpty()) && CURRENT_PAGE <= 1) {
                            multipleStatusView?.showEmpty()
                            dismissLoading(refreshLayout)
                            return
                        }
                        multipleStatusView?.showContent()
                        // A page with fewer entries than PAGE_CAPACITY is treated as the last one,
                        // so further load-more is switched off.
                        if (list != null && list.size < PAGE_CAPACITY) refreshLayout.finishLoadMoreWithNoMoreData()
                        if (CURRENT_PAGE == 1) {
                            baseList.clear()
                        }
                        // An empty or null later page reaches this line too and adds nothing.
                        baseList.addAll(list.orEmpty())
                        // The same baseList instance is handed over each time, so the adapter
                        // shows everything loaded so far.
                        mAdapter!!.setNewData( baseList)
                        dismissLoading(refreshLayout)
                    }
                }

                override fun onServiceError(response: BaseResponse<UnusedListEntity>) {
                    dismissLoading(refreshLayout)
                    // A service error replaces the whole list with the error view, even on a later
                    // page.
                    multipleStatusView?.showError()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading(refreshLayout)
                    ExceptionHandle.handleException(e)
                    multipleStatusView?.showError()
                }
            })
    }
    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
        }
    }
}
