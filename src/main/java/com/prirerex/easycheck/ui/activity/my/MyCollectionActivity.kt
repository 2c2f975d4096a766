/*
 * Shows the user's favourited articles as a pull-to-refresh, load-more list backed by the paged
 * MyCollection request. Refresh and start reset CURRENT_PAGE to 1, and load-more advances it;
 * initData fetches that page, and onSuccess either replaces baseList on page 1 or appends to it on
 * later pages before handing it to the adapter. Tapping an item opens InfoDetailsActivity with the
 * article id and sets isResume, so the next onResume reloads from page 1.
 */
package com.prirerex.easycheck.ui.activity.my

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.InformationListEntity
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.ui.activity.home.InfoDetailsActivity
import com.prirerex.easycheck.ui.adapter.MyCollectionAdapter

import kotlinx.android.synthetic.main.common_list.*

/**
 * describe：我的收藏
 */

class MyCollectionActivity : BaseActivity(), View.OnClickListener {

    // lazy is needed because initializers run in declaration order: baseList, declared on the next
    // line, is still null at this point, but it is set by the first use in initView.
    private val mAdapter by lazy{ MyCollectionAdapter(baseList)}
    private var baseList= java.util.ArrayList<InformationListEntity.ListBean>()
    private var isResume = false
    override fun layoutId(): Int {

        return  R.layout.common_list

    }

    override fun initView() {

        setStatusBar()
        mTopBar.setTitle("我的收藏")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        mLayoutStatusView = multipleStatusView
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            initData()
        }

        refreshLayout.setOnLoadMoreListener {
            // The page number is raised before the request and lowered again if the request
            // fails.
            CURRENT_PAGE = CURRENT_PAGE + 1
            initData()
        }

        recycler.setHasFixedSize(true)
        //使用线性布局
        recycler.setNestedScrollingEnabled(false)
        recycler.setLayoutManager(LinearLayoutManager(recycler.getContext()))
        recycler.addItemDecoration(DividerItemDecoration(recycler.getContext(), DividerItemDecoration.VERTICAL))
        recycler.setAdapter(mAdapter)

        mAdapter.setOnItemClickListener { adapter, view, position ->

            isResume = true
            val data = adapter.getItem(position) as InformationListEntity.ListBean
            val bundle = Bundle()
            // Only the article id is passed, under the key id.
            bundle.putInt("id", data.id)
            startActivity(Intent(baseContext,
                    InfoDetailsActivity::class.java)
                    .putExtras(bundle))
        }

    }

    override fun initData() {
        showLoading()
        val params = getCommonMap(baseContext)
        params["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().MyCollection(params, object : RetrofitObserver<BaseResponse<InformationListEntity>>(this) {
            override fun onSuccess(response: BaseResponse<InformationListEntity>) {

                // An empty later page keeps the rows already shown. An empty first page shows the
                // empty view and returns before baseList is touched, so any earlier rows stay in
                // it.
                if (response.getData().list == null || response.getData().list!!.isEmpty()){//没有数据显示
                    if (CURRENT_PAGE>1){
                        mLayoutStatusView?.showContent()
                    }else{
                        mLayoutStatusView?.showEmpty()
                        dismissLoading(refreshLayout)
                        return
                    }

                } else{
                    mLayoutStatusView?.showContent()
                }
                // A page shorter than PAGE_CAPACITY ends paging: if the capacity were 10, a page
                // of 7 rows would stop load-more. An empty later page counts as well, since 0 is
                // below any positive capacity.
                if (response.getData().list != null && PAGE_CAPACITY>response.getData().list!!.size){//到底了
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                if (CURRENT_PAGE==1){
                    baseList.clear()
                }
                baseList.addAll(response.getData().list.orEmpty())
                mAdapter.setNewData(baseList)
                dismissLoading(refreshLayout)
            }

            override fun onServiceError(response: BaseResponse<InformationListEntity>) {

                // A failed load-more from page 2 to 3 falls back to 2, so the next load-more asks
                // for page 3 again; page 1 is never lowered.
                if (CURRENT_PAGE>1) CURRENT_PAGE--
                dismissLoading(refreshLayout)
                mLayoutStatusView?.showError()
            }

            override fun onNetError(e: Throwable) {

                if (CURRENT_PAGE>1) CURRENT_PAGE--
                dismissLoading(refreshLayout)
                ExceptionHandle.handleException(e)
                mLayoutStatusView?.showError()

            }
        })

    }

    override fun start() {

        // start always loads from the first page, which the onResume reload relies on.
        CURRENT_PAGE = 1
        initData()

    }

    override fun onClick(v: View) {
        when (v.getId()){

        }
    }

    override fun onResume() {
        super.onResume()
        if (isResume){
            // Clearing the flag before start gives one reload for each return from the details
            // screen.
            isResume = false
            // The reload starts again at page 1, so an article taken out of the favourites leaves
            // the list even after paging.
            start()
        }
    }

}
