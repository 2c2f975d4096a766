/*
 * Shows the car models for one inquiry, fetched from the server by inquire_id, in a list. initView
 * reads the extras and wires the list, and start triggers the first load. Tapping a model opens
 * ReportInfoActivity with the inquiry extras. A flag set on that tap makes onResume fetch the list
 * again when the user comes back.
 */
package com.prirerex.easycheck.ui.activity.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.CarTypeEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.ui.adapter.CarTypeAdapter
import kotlinx.android.synthetic.main.common_list_no_ref.*

class CarTypeActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int {
        return R.layout.common_list_no_ref
    }



    /**
     * 上一个界面进来参数
     */
    private var inquireId : Int = 0
    // type, vinId and create_time are only passed on unchanged to the next screen; car_name is
    // read but the forwarded name comes from the tapped item.
    private var type : Int = 0
    private var vinId: String = ""
    private var car_name: String = ""
    private var create_time: String = ""
    private var baseList = ArrayList<CarTypeEntity.ListBean>()
    // The adapter is built on baseList itself, so refilling that list in place refreshes what the
    // adapter shows.
    private val mAdapter by lazy { CarTypeAdapter(baseList) }

    override fun initView() {
        setStatusBar()
        //获得上一个页面传递过来的参数
        intent?.extras?.let {
            // A missing key yields 0, so the request would then be sent with inquire_id 0.
            inquireId = it.getInt("inquire_id")
            type = it.getInt("type")
            vinId = it.getString("vinId", "")
            car_name = it.getString("car_name", "")
            create_time = it.getString("create_time", "")
        }
        mTopBar.setTitle("车型列表")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mLayoutStatusView = multipleStatusView
        with(recycler){
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            isResume = true
            val baseBean = adapter.getItem(position) as CarTypeEntity.ListBean
            val bundle = Bundle()
            // Forwards the same extras this screen received, under the same keys, so the next
            // screen is opened with the same inquiry context; car_name is the chosen model's name.
            bundle.putInt("inquire_id", inquireId)
            bundle.putInt("type", type)
            bundle.putString("vinId", vinId)
            bundle.putString("car_name", baseBean.name)
            bundle.putString("create_time", create_time)
            startActivity(Intent(baseContext, ReportInfoActivity::class.java).putExtras(bundle))
        }
    }

    override fun start() {
        initData()
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }
    override fun initData() {

        showLoading()
        // Starts from the shared request map and adds only inquire_id.
        val params: HashMap<String, Any> = getCommonMap(baseContext)
        params["inquire_id"] = inquireId
        ApiServerResponse.getInstence().carModelList(params, object : RetrofitObserver<BaseResponse<CarTypeEntity>>(this) {
            override fun onSuccess(response: BaseResponse<CarTypeEntity>) {
                // An empty list switches to the empty state without clearing baseList, so items
                // from an earlier load stay in the adapter.
                if (response.data.list!!.isNotEmpty()) {
                    multipleStatusView?.showContent()
                    baseList.clear()
                    baseList.addAll(response.data.list!!)
                    mAdapter.setNewData(baseList)
                } else {
                    multipleStatusView?.showEmpty()
                }
                // Loading is dismissed in both the content and the empty branch.
                dismissLoading(null)
            }

            override fun onServiceError(response: BaseResponse<CarTypeEntity>) {
                dismissLoading(null)
                multipleStatusView?.showError()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
                multipleStatusView?.showError()
            }
        })
    }
    private var isResume = false

    override fun onResume() {
        super.onResume()
        // Clearing the flag first means only the return from an item click re-fetches; other
        // resumes, such as coming back from the background, do not.
        if (isResume){
            isResume = false
            initData()
        }
    }
}
