/*
 * Loads and shows the member's discount prices. All the work happens in initView, because initData
 * and start are empty. It sets up the top bar, shows a loading indicator and sends the shared
 * request parameters to myDiscount. On success it fills four text views with the regular and
 * discounted price pairs. Each of the three callbacks dismisses loading through refreshLayout, and
 * network errors are also passed to ExceptionHandle.
 */
package com.prirerex.easycheck.ui.activity.my

import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.OrderEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import kotlinx.android.synthetic.main.activity_mydiscount.*

class MyDiscountActivity : BaseActivity() {
    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_mydiscount
    }

    override fun start() {
    }

    override fun initView() {
        mTopBar.setTitle("会员优惠")
        mTopBar.addLeftBackImageButton()
                .setOnClickListener {
                    this@MyDiscountActivity.finish()
                }
        setStatusBar()
        showLoading()
        // The shared map from baseContext is sent unchanged, so this request adds no parameters of
        // its own.
        val map: HashMap<String, Any> = this@MyDiscountActivity.baseContext.getCommonMap()
        //请求接口
        ApiServerResponse.getInstence().myDiscount(map,
                object : RetrofitObserver<BaseResponse<OrderEntity>>(this@MyDiscountActivity) {
                    override fun onSuccess(response: BaseResponse<OrderEntity>) {
                        // Each field of response.data is copied into the view with the same name,
                        // two values for wb and two for pz.
                        wb_price.text = response.data.wb_price
                        wb_discount_price.text = response.data.wb_discount_price
                        pz_price.text = response.data.pz_price
                        pz_discount_price.text = response.data.pz_discount_price
                        dismissLoading(refreshLayout)
                    }

                    override fun onServiceError(response: BaseResponse<OrderEntity>) {
                        dismissLoading(refreshLayout)
                    }

                    override fun onNetError(e: Throwable) {
                        dismissLoading(refreshLayout)
                        ExceptionHandle.handleException(e)
                    }
                })
    }

}
