/*
 * Shows a paged list of entries for one category id and keeps it in step with the server. Each
 * loadData call sends the category id and the shared CURRENT_PAGE counter. lazyLoad,
 * pull-to-refresh and onResume after a detail visit reset that counter to 1, load-more raises it,
 * and a failed request lowers it again. Successful pages are merged into baseList, which is handed
 * back to the adapter through setNewData, while multipleStatusView switches between content, empty
 * and error states.
 */
package com.prirerex.easycheck.ui.fragment.information

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseFragment
import com.prirerex.easycheck.bean.InformationListEntity
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.ui.activity.home.InfoDetailsActivity
import com.prirerex.easycheck.ui.adapter.InformationTypeAdapter
import kotlinx.android.synthetic.main.common_list_top10.*

class InformationTypeFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.common_list_top10
    }

    // Category id sent as category_id; set by setInstance and read again from the arguments in
    // initView.
    private var type: Int = 0
    // Set when an item opens the detail screen, so the next onResume reloads page 1 once and
    // clears the flag.
    private var isResume = false
    // Single backing list for the adapter: page 1 replaces its contents, and later pages append to
    // it.
    private var baseList = ArrayList<InformationListEntity.ListBean>()
    // Built on first access, which is the recycler setup in initView; it is null if the fragment
    // has no activity at that moment.
    private val mAdapter: InformationTypeAdapter? by lazy {
        activity?.let { InformationTypeAdapter(baseList) }
    }

    companion object {
        /**
         * The category id is kept in the arguments Bundle too, so a fragment the system recreates
         * reads it back in initView.
         */
        fun setInstance(type: Int): InformationTypeFragment {
            val informationTypeFragment = InformationTypeFragment()
            val args = Bundle()
            args.putInt("type", type)
            informationTypeFragment.arguments = args
            informationTypeFragment.type = type
            return informationTypeFragment
        }

    }

    override fun lazyLoad() {
        CURRENT_PAGE = 1
        loadData()
    }

    override fun initView() {
        // The stored argument wins; the field set in setInstance is used only when arguments is
        // null.
        type = arguments?.getInt("type") ?: type
        mLayoutStatusView = multipleStatusView
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            loadData()
        }

        refreshLayout.setOnLoadMoreListener {
            // The page is raised before the request, and onServiceError and onNetError lower it
            // again, so a failed load-more retries the same page. For example, page 3 failing
            // leaves CURRENT_PAGE at 2, and the next load-more asks for 3 again.
            CURRENT_PAGE++
            loadData()
        }
        recycler.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }

        mAdapter!!.run {
            setOnItemClickListener { adapter, _, position ->
                isResume = true
                // The detail screen gets the entry's own id and news_type, not this fragment's
                // category id.
                val item = adapter.getItem(position) as InformationListEntity.ListBean
                val bundle = Bundle()
                bundle.putInt("id", item.id)
                bundle.putInt("type", item.news_type)
                startActivity(Intent(context, InfoDetailsActivity::class.java).putExtras(bundle))
            }
        }
    }

    private fun loadData() {
        showLoading()
        val map = hashMapOf<String, Any>()
        map["category_id"] = type
        map["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().getInformationList(
            map,
            object : RetrofitObserver<BaseResponse<InformationListEntity>>(this@InformationTypeFragment) {
                override fun onSuccess(response: BaseResponse<InformationListEntity>) {
                    mAdapter.run {
                        if (!response.data.list.isNullOrEmpty()) {

                        } else {
                            // An empty first page shows the empty view and stops here. An empty or
                            // missing later page falls through, adds nothing and ends load-more.
                            if (CURRENT_PAGE <= 1) {
                                multipleStatusView?.showEmpty()
                                dismissLoading(refreshLayout)
                                return
                            }
                        }
                        multipleStatusView?.showContent()
                        // A page shorter than PAGE_CAPACITY is taken as the last one, so load-more
                        // is ended. A null list skips this check.
                        if (response.data.list != null && PAGE_CAPACITY > response.data.list!!.size) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }

                        // Clearing before appending makes refresh and the reload in onResume
                        // replace the list instead of duplicating it.
                        if (CURRENT_PAGE == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(response.data.list.orEmpty())
                        this!!.setNewData(baseList)
                        dismissLoading(refreshLayout)
                    }
                }

                override fun onServiceError(response: BaseResponse<InformationListEntity>) {
                    // Page 1 is never lowered, so CURRENT_PAGE stays at least 1.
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
            }
        )

    }

    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
            CURRENT_PAGE = 1
            loadData()
        }
    }
}
