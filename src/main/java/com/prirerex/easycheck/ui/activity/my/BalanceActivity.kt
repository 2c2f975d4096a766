/*
 * Shows the user's transaction records as a paged list. start and pull-to-refresh fetch page 1,
 * and load-more fetches the next page. initData sends CURRENT_PAGE with the TransactionRecord
 * request, and its callbacks rebuild or extend baseList, which the adapter displays. Failures roll
 * the page number back and show the error view. Two private helpers present a contact for balance
 * withdrawal: one from the CustomerService request in a ServiceDialog, the other as a dial prompt.
 */
package com.prirerex.easycheck.ui.activity.my

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.RecordEntity
import com.prirerex.easycheck.bean.ServiceEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.ui.adapter.BalanceAdapter
import com.prirerex.easycheck.ui.dialog.ServiceDialog
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.windowSet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.activity_balance.*

class BalanceActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_balance

    override fun initView() {
        setStatusBar()
        mTopBar.setTitle("账户明细")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        // Resetting to page 1 before fetching makes the success handler clear the list instead of
        // appending to it.
        refreshLayout.setOnRefreshListener {
            // 页码重置
            CURRENT_PAGE = 1
            initData()
        }

        // Load-more asks for the next page, and its results are appended to the list already
        // shown; a failed one lowers the page again.
        refreshLayout.setOnLoadMoreListener {
            // 页码增加
            CURRENT_PAGE++
            initData()
        }

        recycler.apply {
            this.setHasFixedSize(true)
            recycler.isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = mAdapter
        }

        mAdapter.setOnItemClickListener { _, _, _ ->
            Bundle()
        }

    }

    override fun start() {
        CURRENT_PAGE = 1
        initData()
    }

    // The activity owns this list. The adapter is built on it and setNewData is handed the same
    // instance, so records accumulate here across pages.
    private var baseList = ArrayList<RecordEntity.ListBean>()
    private val mAdapter: BalanceAdapter by lazy { BalanceAdapter(baseList) }
    override fun initData() {
        showLoading()
        val map = getCommonMap(baseContext)
        map.put("page", CURRENT_PAGE)

        ApiServerResponse.getInstence().TransactionRecord(map, object : RetrofitObserver<BaseResponse<RecordEntity>>(this) {
            override fun onSuccess(response: BaseResponse<RecordEntity>) {
                // 第一页没有数据时显示空页面
                if ((response.data.list == null || response.data.list!!.isEmpty()) && (CURRENT_PAGE <= 1)) {
                    multipleStatusView?.showEmpty()
                    dismissLoading(refreshLayout)
                    return
                }
                multipleStatusView?.showContent()
                // A page shorter than PAGE_CAPACITY is taken as the last one. With a capacity of
                // 10, a page of 7 records turns off further load-more. A null list skips this
                // check.
                if (response.data.list != null && PAGE_CAPACITY > response.data.list!!.size) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 replaces the rows, and any later page is appended after them.
                if (CURRENT_PAGE == 1) {
                    baseList.clear()
                }
                baseList.addAll(response.data.list.orEmpty())
                mAdapter.setNewData(baseList)
                dismissLoading(refreshLayout)
            }

            override fun onServiceError(response: BaseResponse<RecordEntity>) {
                // For example, if loading page 3 fails the page drops back to 2, so the next
                // load-more requests page 3 again. Page 1 is never lowered.
                if (CURRENT_PAGE > 1) CURRENT_PAGE--
                dismissLoading(refreshLayout)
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

    private fun customerService() {
        val map = getCommonMap(baseContext)
        ApiServerResponse.getInstence().CustomerService(map, object : RetrofitObserver<BaseResponse<ServiceEntity>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<ServiceEntity>) {
                // The contact text comes from the response's phone field. The dialog is shown
                // first, and windowSet is applied to it afterwards.
                val dialog = ServiceDialog("余额提现请联系客服微信：", response.data.phone!!, this@BalanceActivity)
                dialog.show()
                windowSet(this@BalanceActivity, dialog)
            }

            override fun onServiceError(response: BaseResponse<ServiceEntity>) {
                // A server-side failure only shows the response message as a toast, with no
                // dialog.
                showToast(this@BalanceActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun showMessageDialog(phone: String) {
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle("账户余额提现请拨打：$phone")
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                    val intent = Intent(Intent.ACTION_DIAL)
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and
                    // leaves the user to place the call.
                    val data: Uri = Uri.parse("tel:$phone")
                    intent.data = data
                    startActivity(intent)
                    dialog.dismiss()
                }
                .create(R.style.QMUI_Dialog).show()
    }

}
