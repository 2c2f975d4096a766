/*
 * Shows a paged list of entries requested through GetCouponList with type 2, inside a
 * pull-to-refresh layout and a multi-state status view. initView sets CURRENT_PAGE on refresh and
 * load-more and then calls lazyLoad, so each request and its success handling read the same page
 * number. The success callback either shows the empty state or merges the page into baseList, the
 * list the adapter was built around. Service and network errors show the error state and keep the
 * rows already loaded.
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

class FailureFragment : BaseFragment(){

        private var type: Int? = 0
        private var isResume = false
        private var baseList = ArrayList<UnusedListEntity.ListBean>()
        // Built on first access, which is the adapter assignment in initView; if no activity is
        // attached then, it stays null, and onSuccess depends on it being non-null.
        private val mAdapter :UnusedTypeAdapter? by lazy { if (activity!=null) UnusedTypeAdapter(baseList)else null }

        override fun getLayoutId(): Int = R.layout.fragment_unsed

        override fun initView() {
            setMLayoutStatusView(multipleStatusView)
                refreshLayout.setOnRefreshListener {
                    // Going back to page 1 makes onSuccess clear baseList, so a refresh replaces
                    // the rows instead of appending to them.
                    CURRENT_PAGE = 1
                    lazyLoad()
                }
                refreshLayout.setOnLoadMoreListener {
                    // Incremented before lazyLoad so that the request asks for the next page.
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
            map["type"]=2
            map["page"]=CURRENT_PAGE
            ApiServerResponse.getInstence().GetCouponList(map,
                object : RetrofitObserver<BaseResponse<UnusedListEntity>>(this) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(response: BaseResponse<UnusedListEntity>) {

                        dismissLoading(null)

                        // Only page 1 shows the empty state and stops here; an empty later page
                        // falls through, so rows already shown stay visible.
                        if ((response.data.list==null)||(response.data.list!!.isEmpty())){

                            if (CURRENT_PAGE<=1){
                                multipleStatusView?.showEmpty()
                                dismissLoading(refreshLayout)
                                return
                            }
                        }

                        multipleStatusView?.showContent()

                        // A short page ends paging: with a capacity of 10, a page of 7 items (or
                        // 0) calls finishLoadMoreWithNoMoreData, while a full page of 10 leaves
                        // load-more open.
                        if (response.data.list!=null&&PAGE_CAPACITY>response.data.list!!.size){
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }

                        if (CURRENT_PAGE==1){
                            baseList.clear()
                        }
                        // A null list on a page after the first adds nothing, like an empty one.
                        baseList.addAll(response.data.list.orEmpty())
                        // baseList is updated in place and is the same list the adapter was
                        // created with, so the adapter gets its own backing list back.
                        mAdapter!!.setNewData(baseList)

                        dismissLoading(refreshLayout)

                    }

                    // Errors change neither baseList nor CURRENT_PAGE.
                    override fun onServiceError(response: BaseResponse<UnusedListEntity>) {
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
            // The flag is cleared before reloading, so only the first resume after it is set
            // triggers a fetch.
            if (isResume){
                isResume=false
                lazyLoad()
            }
        }
}
