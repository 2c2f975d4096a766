/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more, and lets them
 * clear messages or open a report from a row. initView sets up the top bar, the refresh listeners
 * and the RecyclerView. start and every refresh reset CURRENT_PAGE to 1 before calling initData,
 * while load-more raises it first, so the page number must be set before each call. initData
 * fetches that page and merges it into baseList, which backs the adapter. Clearing calls the
 * delete endpoint and then start, which reloads page one.
 */
package com.prirerex.easycheck.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.MsgEntity
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.ui.activity.order.ReportInfoActivity
import com.prirerex.easycheck.ui.adapter.MessageAdapter
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.showToast
import kotlinx.android.synthetic.main.common_list.*

class MessageActivity : BaseActivity(),View.OnClickListener{

    // Holds every row loaded so far across pages. The adapter is built from it and reset to it
    // after each change, and it is cleared only when page one is reloaded.
    private var baseList: ArrayList<MsgEntity.ListBean> = ArrayList()

    /**
     * 适配器
     */
    private val mAdapter: MessageAdapter by lazy { MessageAdapter(baseList) }

    override fun layoutId(): Int {
        return R.layout.common_list
    }

    override fun initView() {

        setStatusBar()

        mTopBar.setTitle("我的消息")

        mTopBar.addLeftBackImageButton().setOnClickListener {
            this.finish()
        }

        // The clear request is sent only when at least one row is loaded. On an empty list the
        // button does nothing.
        mTopBar.addRightTextButton("清除",R.id.right).setOnClickListener {

            if(baseList.size > 0){
                delMessage()
            }

        }

        mLayoutStatusView = multipleStatusView

        refreshLayout.setOnRefreshListener {
            // Pull-to-refresh starts over at page one, so onSuccess replaces the rows instead of
            // appending to them.
            CURRENT_PAGE = 1
            initData()
        }

        refreshLayout.setOnLoadMoreListener {
            // The page number rises before the request and is rolled back when the request fails.
            CURRENT_PAGE += 1
            initData()
        }

        recycler.setHasFixedSize(true)
        recycler.isNestedScrollingEnabled = false
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.addItemDecoration(DividerItemDecoration(recycler.context, DividerItemDecoration.VERTICAL))
        recycler.adapter = mAdapter

        mAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, position ->

                    val bean = adapter.getItem(position) as MsgEntity.ListBean

                    // Only rows with a non-empty url open the report. The url itself is not put
                    // into the extras; only iid, type, car_name and create_time are.
                    if(bean.url != null && "" != bean.url){
                        val bundle = Bundle()
                        bundle.putInt("inquire_id",bean.iid)
                        bundle.putInt("type",bean.type)
                        bundle.putString("car_name",bean.car_name)
                        bundle.putString("create_time",bean.create_time)
                        startActivity(Intent(baseContext, ReportInfoActivity::class.java)
                                .putExtras(bundle))
                    }
                }

    }

    override fun start() {

        // Resets paging before the first load. delMessage also calls this to reload from page one
        // after clearing.
        CURRENT_PAGE = 1

        initData()
    }

    override fun onClick(v: View) {
        when(v.id){

        }
    }

    override fun initData() {

        showLoading()

        val map = getCommonMap(baseContext)

        map["page"] = CURRENT_PAGE

        ApiServerResponse.getInstence().myMessage(map, object : RetrofitObserver<BaseResponse<MsgEntity>>(this@MessageActivity){

            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<MsgEntity>) {

                 // An empty or null list on page one drops the old rows, shows the empty view and
                 // stops; on a later page it keeps the rows already loaded, since only the end of
                 // the data has been reached.
                 if(response.data.list == null || response.data.list!!.isEmpty()){

                     if(CURRENT_PAGE > 1){
                         multipleStatusView?.showContent()
                     }else{
                         baseList.clear()
                         mAdapter.setNewData(baseList)
                         multipleStatusView?.showEmpty()
                         dismissLoading(refreshLayout)
                         return
                     }

                }else{
                     multipleStatusView?.showContent()
                }

                // Example: three loads of 10 rows give 30 rows. A refresh resets CURRENT_PAGE to
                // 1, so the list is emptied here and refilled with the new first 10.
                if (CURRENT_PAGE == 1) {
                    baseList.clear()
                }

                // orEmpty covers a later page that came back null: nothing is added, and the rows
                // already shown stay.
                baseList.addAll(response.data.list.orEmpty())

                mAdapter.setNewData(baseList)

                dismissLoading(refreshLayout)
            }

             override fun onServiceError(response: BaseResponse<MsgEntity>) {
                // Example: a failed load-more of page 3 leaves CURRENT_PAGE at 2, so the next
                // load-more asks for page 3 again.
                if (CURRENT_PAGE > 1) CURRENT_PAGE--
                dismissLoading(refreshLayout)
                showToast(this@MessageActivity,response.msg)
                multipleStatusView?.showError()
            }

            override fun onNetError(e: Throwable) {
                if (CURRENT_PAGE > 1) CURRENT_PAGE--
                dismissLoading(refreshLayout)
                ExceptionHandle.handleException(e)
                multipleStatusView?.showError()
            }
        })

    }

    private fun delMessage(){

        // Only the common parameters go into the request; no message ids are added.
        var map = getCommonMap(baseContext)

        ApiServerResponse.getInstence().delMessage(map, object : RetrofitObserver<BaseResponse<String>>(this){

            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<String>) {

                showToast(this@MessageActivity,response.msg)

                // Reloads from page one. If the server now returns no messages, the empty view is
                // shown.
                start()
            }

            override fun onServiceError(response: BaseResponse<String>) {
                // On failure the list is left as it was and is not reloaded.
                showToast(this@MessageActivity,response.msg)

            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }
}
