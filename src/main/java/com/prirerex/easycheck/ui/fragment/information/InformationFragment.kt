/*
 * Builds a tabbed ViewPager whose tabs come from the getClassification request, sent with an empty
 * parameter map when lazyLoad runs. Each returned entry becomes one InformationTypeFragment,
 * created from the entry's id and labelled with its cate_title. On success, the collected
 * fragments and titles go to a HomePageAdapter, and sliding_tabs is attached to the pager.
 */
package com.prirerex.easycheck.ui.fragment.information

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseFragment
import com.prirerex.easycheck.bean.ClassificationEntity
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.ui.adapter.HomePageAdapter
import com.prirerex.easycheck.utils.DensityUtil
import kotlinx.android.synthetic.main.fragment_information.*

class InformationFragment : BaseFragment(), View.OnClickListener {
    // Tab labels, kept index-aligned with fragments: entry i of the response fills slot i of both
    // lists.
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun lazyLoad() {
        loadData()
    }

    private fun loadData() {
        val map = HashMap<String, Any?>()
        ApiServerResponse.getInstence()
            .getClassification(map, object : RetrofitObserver<BaseResponse<ClassificationEntity>>(this) {
                override fun onSuccess(response: BaseResponse<ClassificationEntity>) {
                    // The !! throws if the response has no list; an empty list still installs an
                    // adapter with no pages.
                    if (!response.data.list!!.isEmpty()) {
                        for (i in 0 until response.data.list!!.size) {
                            fragments.add(InformationTypeFragment.setInstance(response.data.list!![i].id))
                            val cate_title = response.data.list!![i].cate_title
                            titles.add(cate_title!!)
                        }
                    }
                    viewpager.adapter = HomePageAdapter(childFragmentManager).apply {
                        setData(fragments, titles)
                    }
                    // With the limit equal to the tab count, every page stays alive once created.
                    // For example, with 4 tabs no page is torn down when the user switches between
                    // them.
                    viewpager.offscreenPageLimit = titles.size
                    sliding_tabs.run {
                        // Converts 40 dp to pixels for the current screen density before setting
                        // the tab strip margins.
                        setLeftRightMargin(DensityUtil.dip2px(context, 40f))
                        setViewPager(viewpager)
                    }
                }

                override fun onServiceError(response: BaseResponse<ClassificationEntity>?) {
                    // Shows the server's message; the !! throws if the response is null.
                    showToast(this@InformationFragment, response!!.msg)
                }

                override fun onNetError(e: Throwable) {
                    // Passes null because this screen has no refresh layout to stop.
                    dismissLoading(null)
                    ExceptionHandle.handleException(e)
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_information
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {

    }

    companion object {
        /**
         * Returns a new instance with an empty arguments Bundle attached.
         */
        fun getInstance(title: String): InformationFragment {
            val fragment = InformationFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
