/*
 * Same paged, pull-to-refresh list as FailureFragment, sending type 3 in the request; refresh and
 * load-more set CURRENT_PAGE before lazyLoad, and the success callback shows the empty state or
 * merges the page into baseList for the adapter.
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

class HasbeenFragment : BaseFragment(){

    private var type: Int? = 0
    private var isResume = false
    private var baseList = ArrayList<UnusedListEntity.ListBean>()
    // Created on first access in initView and null if no activity is attached then, which
    // onSuccess's mAdapter!! depends on not happening.
    private val mAdapter :UnusedTypeAdapter? by lazy { if (activity!=null) UnusedTypeAdapter(baseList)else null }

    override fun getLayoutId(): Int = R.layout.fragment_unsed

    override fun initView() {
        setMLayoutStatusView(multipleStatusView)
        refreshLayout.setOnRefreshListener {
            // Page 1 makes the success handler clear baseList, so a refresh replaces the rows.
            CURRENT_PAGE = 1
            lazyLoad()
        }
        refreshLayout.setOnLoadMoreListener {
            CURRENT_PAGE++
            lazyLoad()
        }
        recycler.apply {
            setHasFixedSize(true)
            setNestedScrollingEnabled(false)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }

    }

    override fun lazyLoad() {
        showLoading()

        val map = context!!.getCommonMap()
        // Type 3 is the only value in this request that differs from FailureFragment.
        map["type"]=3
        map["page"]=CURRENT_PAGE
        ApiServerResponse.getInstence().GetCouponList(map,
            object : RetrofitObserver<BaseResponse<UnusedListEntity>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<UnusedListEntity>) {

                    dismissLoading(null)

                    if ((response.data.list==null)||(response.data.list!!.isEmpty())){

                        // An empty or null first page shows the empty state; later empty pages
                        // keep the current rows.
                        if (CURRENT_PAGE<=1){
                            multipleStatusView?.showEmpty()
                            dismissLoading(refreshLayout)
                            return
                        }
                    }

                    multipleStatusView?.showContent()

                    // With a capacity of 10, a page of 4 items ends load-more, and a full page of
                    // 10 keeps it available.
                    if (response.data.list!=null&&PAGE_CAPACITY>response.data.list!!.size){
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }

                    // Later pages are appended after the earlier ones instead of replacing them.
                    if (CURRENT_PAGE==1){
                        baseList.clear()
                    }
                    baseList.addAll(response.data.list.orEmpty())
                    mAdapter!!.setNewData(baseList)

                    dismissLoading(refreshLayout)

                }

                override fun onServiceError(response: BaseResponse<UnusedListEntity>) {
                    // Failed requests keep baseList and the current page number untouched.
                    dismissLoading(refreshLayout)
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
        if (isResume){
            // Cleared before loading so the reload happens once per setting of the flag.
            isResume=false
            lazyLoad()
        }
    }
}
