/*
 * Runs a top-up screen: it loads recharge packages from the server into a horizontal list and lets
 * the user pick a package or type a custom amount, then pays through Alipay or WeChat. The chosen
 * amount is kept in price and the payment channel in type, and the choose flags in mData mark the
 * selected package. On a button tap, payBalance asks the server for an order and passes it to the
 * chosen payment SDK. Alipay results return through mHandler and WeChat results through the RxBus
 * event handler, and both close the screen on success.
 */
package com.prirerex.easycheck.ui.activity.my

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.easycheck.Constants
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.MySection
import com.prirerex.easycheck.bean.PayInfoEntity
import com.prirerex.easycheck.bean.PayResult
import com.prirerex.easycheck.bean.TopUpEntity
import com.prirerex.easycheck.bean.WXPayEvent
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.setTextChangeListener
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.ui.adapter.TopUpAdapter
import com.prirerex.easycheck.utils.CashierInputFilter
import com.prirerex.easycheck.utils.EditTextLengthFilter
import com.prirerex.easycheck.utils.pay.WechatPayUtil
import com.hwangjr.rxbus.annotation.Subscribe
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.android.synthetic.main.activity_top_up.*

class TopUpActivity : BaseActivity(), View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    // Sets the payment channel used by payBalance; any checked id other than rb_1 or rb_2 leaves
    // type unchanged.
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when(checkedId){
            R.id.rb_1 ->{
                type = 1
            }
            R.id.rb_2 ->{
                type = 2
            }
        }
    }

    var thread: Thread? = null
    // Used as Message.what both when posting the Alipay result and when matching it in
    // handleMessage, so the two sides must agree.
    private var SDK_PAY_FLAG = 0
    private var cartIds : String? = null
    // An empty string means no amount has been chosen yet, and onClick refuses to pay in that
    // case.
    private var price:String = ""
    private var isOneGoods = false
    private var goodsId : String? = null
    private var type = 1 //1,支付宝,2微信
    private var mData =ArrayList<MySection>()
    private val mAdapter: TopUpAdapter by lazy {
        TopUpAdapter(R.layout.item_top_up, R.layout.item_top_up_head, mData)
    }
    // The handler is built with the no-argument constructor while the activity is being created,
    // so it is bound to the main looper; this lets the pay thread's result show toasts and finish
    // the activity.
    @SuppressLint("HandlerLeak")
    private val mHandler:Handler =object :Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val  payResult= PayResult(msg.obj as Map<String, String>)
                    val resultStatus = payResult.resultStatus
                    if (TextUtils.equals(resultStatus, Constants.PAY_RESULT_STATUS)) {
                        showToast(this@TopUpActivity, "支付成功")
                        paySuccess()
                    } else {
                        ToastUtils.showShort(payResult.memo)
                    }
                }
            }
        }
    }
    override fun initView() {
        setStatusBar()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Without extras, cartIds, isOneGoods and goodsId keep their defaults.
        var bundle: Bundle? = intent.extras
        bundle?.let {
            cartIds = it.getString("cartIds")
            isOneGoods = it.getBoolean("isOneGoods",false)
            goodsId = it.getString("goodsId")
        }
        mTopBar.setTitle("充值")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        mLayoutStatusView = multipleStatusView
        // Both filters are applied to every edit of the custom amount field.
        top_up_money.filters= arrayOf<InputFilter>(CashierInputFilter(), EditTextLengthFilter(4,this))
        top_up_money.setTextChangeListener {
            // A non-blank custom amount deselects every package, so payBalance later sends
            // top_up_type 1. Blank text, such as the clear() done after tapping a package, is
            // skipped here, so the package price is not overwritten.
            if(!StringUtils.isTrimEmpty(top_up_money.text.toString())){//说明是自己定的
                for (i in 0 until mData.size){
                    if(!mData.get(i).isHeader){
                        mData.get(i).choose=false
                    }
                }
                mAdapter.notifyDataSetChanged()
                tip_type.text="实付："
                price=top_up_money.text.toString()
                getTotalPrice()
            }
        }
        recycler.setHasFixedSize(true)
        recycler.isNestedScrollingEnabled = false
        recycler.layoutManager = LinearLayoutManager(recycler.context, LinearLayoutManager.HORIZONTAL, false)
        recycler.adapter = mAdapter
        // Tapping either the item layout or one of its price views selects that package; the two
        // branches do the same work.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.m_lay-> {
                    val bean = adapter?.getItem(position) as MySection
                    for (i in 0 until mData.size) {
                        if (!mData.get(i).isHeader) {
                            mData.get(i).choose = false
                        }
                    }
                    // The loop has just cleared every item, so this toggle always leaves the
                    // tapped item chosen; tapping it again does not deselect it.
                    bean.choose = !bean.choose//是否选中
                    // The package price replaces any typed amount, and clearing the field next
                    // fires the text listener with empty text, which leaves this price alone.
                    price = bean?.t!!.price ?: ""
                    tip_type.text="实付："
                    top_up_money.text.clear()
                    getTotalPrice()
                    mAdapter.notifyDataSetChanged()
                }
                R.id.price_1,R.id.price_2->{
                    val bean = adapter?.getItem(position) as MySection
                    for (i in 0 until mData.size) {
                        if (!mData.get(i).isHeader) {
                            mData.get(i).choose = false
                        }
                    }
                    bean.choose = !bean.choose//是否选中
                    price = bean?.t!!.price ?: ""
                    tip_type.text="实付："
                    top_up_money.text.clear()
                    getTotalPrice()
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
        tab_layout.setOnCheckedChangeListener(this)
        btn.setOnClickListener(this)
    }

    // Loads the package list once the activity starts.
    override fun start() {
        initData()
    }
    @SuppressLint("SetTextI18n")
    private fun getTotalPrice(){
        // For example, a price of "50" shows as "¥50".
        all_tip.text = "¥${price}"
    }

    override fun onClick(v: View) {
        when(v.id){
           R.id.btn ->{
               // With nothing chosen the tap is ignored silently.
               if("" != price) {
                   payBalance()
               }
           }
        }
    }

    override fun initData() {
        val commonMap = getCommonMap(baseContext)
        ApiServerResponse.getInstence().topUpPackageList(commonMap, object : RetrofitObserver<BaseResponse<TopUpEntity>>(this){
            override fun onServiceError(response: BaseResponse<TopUpEntity>) {
                showToast(this@TopUpActivity, response.msg)
            }
            override fun onSuccess(response: BaseResponse<TopUpEntity>) {
                // The list is rebuilt from scratch, and a null list2 leaves it empty.
                mData.clear()
                if (response.data.list2 != null) {
                    val list = response.data.list2!!
                    for (bean in list) {
                        mData.add(MySection(bean))
                    }
                }
                mAdapter.setNewData(mData)
            }
            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })

    }
    private fun payBalance(){
        val commonMap= getCommonMap(baseContext)
        commonMap["type"] = type
        commonMap["price"] = price
        var isHave:Boolean = false
        var packageId = 0
        // Takes the first chosen non-header item. Selection clears all others, so at most one is
        // expected. For example, a chosen package with id 7 sends package_id 7 and top_up_type 2,
        // while a typed amount sends only top_up_type 1; price is sent in both cases.
        for (i in 0 until mData.size){
            if(!mData[i].isHeader && mData[i].choose){
                packageId = mData[i].t.id
                isHave = true
                break
            }
        }
        // top_up_type：选中套餐时为2并带上套餐id，否则为1
        if (isHave){
            commonMap["package_id"] = packageId
            commonMap["top_up_type"] = 2
        }else {
            commonMap["top_up_type"] = 1
        }
        ApiServerResponse.getInstence().payBalance(commonMap, object : RetrofitObserver<BaseResponse<PayInfoEntity>>(this){
            override fun onSuccess(response: BaseResponse<PayInfoEntity>) {
                if (1 == type) {
                    // For Alipay, the server's sign field is the whole order string handed to
                    // payV2.
                    val payInfo = response.data.sign

                    // payV2 blocks until the user finishes or cancels, and its result map is
                    // carried to mHandler through a Message.
                    val payRunnable = Runnable {
                        val alipay = PayTask(this@TopUpActivity)
                        val result = alipay.payV2(payInfo, true)
                        val msg = Message()
                        msg.what = SDK_PAY_FLAG
                        msg.obj = result
                        mHandler.sendMessage(msg)
                    }

                    // 必须异步调用
                    thread = Thread(payRunnable)
                    thread?.start()
                } else if (2 == type) {
                    // For WeChat, the request is built from the server's order fields, with the
                    // fixed package value "Sign=WXPay" and the timestamp turned into a string; the
                    // outcome arrives later as a WXPayEvent.
                    val api = WechatPayUtil.getInstance(this@TopUpActivity).api
                    val request = PayReq()
                    request.appId = response.data.appid
                    request.partnerId =response.data.partnerid
                    request.prepayId = response.data.prepayid
                    request.packageValue = "Sign=WXPay"
                    request.nonceStr = response.data.noncestr
                    request.timeStamp = response.data.timestamp.toString()
                    request.sign = response.data.sign
                    api.sendReq(request)
                }
            }
            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
            override fun onServiceError(response: BaseResponse<PayInfoEntity>) {
                showToast(this@TopUpActivity, response.msg)
            }
        })
    }
    override fun layoutId(): Int {
        return R.layout.activity_top_up
    }
    // Receives the WeChat payment event from RxBus. Only message 1 is treated as success, and any
    // other value is ignored without feedback.
    @Subscribe
    fun  getWXPayResult(wxpayinfo:WXPayEvent){
        if(1==wxpayinfo.message) {
            showToast(this, "支付成功")
            paySuccess()
        }
    }

    // Both payment paths end here on success, which just closes the screen.
    internal fun paySuccess() {
        finish()
    }
}
