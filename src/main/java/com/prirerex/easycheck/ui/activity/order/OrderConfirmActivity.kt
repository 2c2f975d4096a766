/*
 * Shows a confirmation page for a vehicle report order passed in the launching intent, lets the
 * user pick a coupon, and submits payment for one of seven report types. initView reads the order
 * and `type` from the extras and fills in the vehicle, label and price rows; start triggers
 * initData, which loads the coupon list into `baseList` for types 1 to 3. Tapping a coupon updates
 * `discountnum`, `couponnum` and `couponChecked` and either asks the server for a discounted total
 * or restores the undiscounted one. The pay button then sends `order_num` and the coupon id to the
 * endpoint chosen by `type`, and hasBalance routes a successful reply either to the main screen or
 * to a balance dialog.
 */
package com.prirerex.easycheck.ui.activity.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.classic.common.MultipleStatusView
import com.prirerex.easycheck.MyApplication
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.AppManager
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.KeyEntity
import com.prirerex.easycheck.bean.OrderEntity
import com.prirerex.easycheck.bean.UnusedListEntity
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.ui.activity.MainActivity
import com.prirerex.easycheck.ui.adapter.CouponListAdapter
import com.prirerex.easycheck.ui.dialog.BalanceDialog
import com.prirerex.easycheck.utils.glide.GlideUtils
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.windowSet
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * Serves as its own click listener so the pay button in onClick can branch on `type`; every
 * payment method depends on `orderInfo` and `type` having been set from the extras in initView.
 */
class OrderConfirmActivity : BaseActivity(), View.OnClickListener {

    /**
     * Replaced by the parcelable from the extras in initView; until then it is an empty entity,
     * and the payment methods need its `order_num` to be non-null.
     */
    private var orderInfo = OrderEntity()

    /**
     * Report type from the extras, expected to be 1 to 7; it picks the label, the coupon category
     * loaded in initData, the payment endpoint in onClick and the orderIndex passed on to
     * MainActivity.
     */
    private var type = 0

    /**
     * Only read as the first `coupon` value in each payment method, and never assigned in this
     * class.
     */
    private var Id = 0

    /**
     * Discount of the most recently tapped coupon, sent as `discount` to the Calculation request
     * whether that coupon ended up checked or not.
     */
    private var discountnum: String? = null

    /**
     * Backing list for the coupon adapter: cleared when page 1 is loaded, appended to for later
     * pages, and indexed directly by the item click position.
     */
    private var baseList: ArrayList<UnusedListEntity.ListBean> = arrayListOf()

    /**
     * Id of the most recently tapped coupon; sent as `coupon` only while `couponChecked` is true.
     */
    private var couponnum = 0

    private var list: ArrayList<String> ?= null

    /**
     * Lazy, so the adapter is built with the `baseList` instance on first use, when initView
     * attaches it to the RecyclerView; because `baseList` is never reassigned, the adapter and
     * this class share the same list.
     */
    private val mAdapter: CouponListAdapter by lazy { CouponListAdapter(baseList) }

    /**
     * Base price sent to the Calculation request: the member `discount_price` when it is lower
     * than `price`, otherwise `price`; set in initView and reset whenever a coupon is unchecked.
     */
    private var calculation: String?= null

    override fun layoutId(): Int = R.layout.activity_order_confirm

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setStatusBar()
        // Starts the list empty.
        list = arrayListOf()
        val bundle = intent.extras
        val mRecyclerView = findViewById<RecyclerView>(R.id.recycler)
        mRecyclerView.setHasFixedSize(true)//使RecyclerView保持固定的大小,这样会提高RecyclerView的性能
        mRecyclerView.isNestedScrollingEnabled = false//禁用嵌套滚动
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context)
        mRecyclerView.adapter = mAdapter
        if (bundle != null) {
            // Overwrites the default empty order, so every later read of `orderInfo` sees the
            // passed-in data.
            orderInfo = bundle.getParcelable("orderInfo")
            type = bundle.getInt("type")
            // A non-empty car name selects the branded layout (logo, name, VIN, time); a null or
            // empty name falls back to the VIN-only layout.
            if (orderInfo.car_name != null && "" != orderInfo.car_name) {
                findViewById<LinearLayout>(R.id.brand_lay).visibility = View.VISIBLE
                // The launcher icon is the placeholder while the `car_brand` image loads.
                GlideUtils.showImageView(this@OrderConfirmActivity, R.mipmap.ic_launcher, orderInfo.car_brand, findViewById<QMUIRadiusImageView>(R.id.image))
                findViewById<TextView>(R.id.brand_title).text = orderInfo.car_name
                findViewById<TextView>(R.id.des).text = "VIN:${orderInfo.vin}"
                findViewById<TextView>(R.id.time1).text = orderInfo.create_time
            } else {
                findViewById<LinearLayout>(R.id.vin_lay).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vin_tv).text = "VIN:${orderInfo.vin}"
                findViewById<TextView>(R.id.time).text = orderInfo.create_time

            }
            // Types outside 1 to 7 leave `type_tv` with its layout text.
            when (type) {
                1 -> findViewById<TextView>(R.id.type_tv).text = "维保记录"
                2 -> findViewById<TextView>(R.id.type_tv).text = "碰撞记录"
                3 -> findViewById<TextView>(R.id.type_tv).text = "车型识别"
                4 -> findViewById<TextView>(R.id.type_tv).text = "车况查询"
                5 -> findViewById<TextView>(R.id.type_tv).text = "综合查询"
                6 -> findViewById<TextView>(R.id.type_tv).text = "违章查询"
                7 -> findViewById<TextView>(R.id.type_tv).text = "车辆估价"
            }
            // The same list price is shown in both the item row and the report price row.
            findViewById<TextView>(R.id.type_price).text = "¥${orderInfo.price}"
            findViewById<TextView>(R.id.report_price).text = "¥${orderInfo.price}"

            if (orderInfo.price!!.toDouble() - orderInfo.discount_price!!.toDouble() > 0) {
                findViewById<LinearLayout>(R.id.member_lay).visibility = View.VISIBLE
                findViewById<TextView>(R.id.member_price).text = "¥${orderInfo.discount_price}"
                findViewById<TextView>(R.id.all_tip).text = "¥${orderInfo.discount_price}"
                calculation = orderInfo.discount_price
            } else {
                findViewById<LinearLayout>(R.id.member_lay).visibility = View.GONE
                findViewById<TextView>(R.id.member_dis_price).visibility = View.GONE
                calculation = orderInfo.price
                findViewById<TextView>(R.id.all_tip).text = "¥${orderInfo.price}"

            }
            // Car type 2 gets no coupon click listener, so on those orders `couponChecked` stays
            // false and payment always sends coupon 0.
            if (orderInfo.car_type == 2) {
                //特殊车型
                findViewById<LinearLayout>(R.id.discount_re).visibility = View.GONE
                // Replaces the coupon area with a notice that coupons are unavailable for this car
                // type.
                findViewById<LinearLayout>(R.id.yh_lay).visibility = View.VISIBLE
                findViewById<TextView>(R.id.yh_te).text = "特殊车型    暂不可使用优惠券"
            } else if (orderInfo.car_type != 2) {
                findViewById<LinearLayout>(R.id.discount_re).visibility = View.GONE

                // Registered only here, so coupons can be chosen only for orders whose `car_type`
                // is not 2.
                mAdapter.setOnKotlinItemClickListener(object : CouponListAdapter.IKotlinItemClickListener {
                    override fun onItemClickListener(position: Int) {
                        // The adapter is told about the tap before the row is read, so
                        // `discountnum`, `couponnum` and the checked flag below come from the
                        // tapped entry as it stands after that call.
                        mAdapter.setSelectChangeListener(position)
                        discountnum = baseList[position].discount
                        couponnum = baseList[position].id
                        // `couponChecked` records whether a coupon is selected, so `discountnum`
                        // and `couponnum` can hold an unselected coupon's values; the payment
                        // methods send `couponnum` only while `couponChecked` is true.
                        couponChecked = baseList[position].isChecked

                        if (baseList[position].isChecked) {
                            // A checked coupon asks the server for the discounted total using the
                            // current `calculation` and `discountnum`.
                            createQueryOrder()
                        } else {
                            // An unchecked coupon restores the totals with the same rule initView
                            // uses, so the shown total and `calculation` drop any coupon effect.
                            if (orderInfo.price!!.toDouble() -  orderInfo.discount_price!!.toDouble() > 0) {
                                findViewById<LinearLayout>(R.id.member_lay).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.member_price).text = "¥${orderInfo.discount_price}"
                                findViewById<TextView>(R.id.all_tip).text = "¥${orderInfo.discount_price}"
                                calculation = orderInfo.discount_price
                            } else {
                                findViewById<LinearLayout>(R.id.member_lay).visibility = View.GONE
                                findViewById<TextView>(R.id.member_dis_price).visibility = View.GONE
                                calculation = orderInfo.price
                                findViewById<TextView>(R.id.all_tip).text = "¥${orderInfo.price}"
                            }
                        }
                    }
                })
            }

        }

        // Set outside the bundle check, so the title and back button appear even when no order was
        // passed.
        mTopBar.setTitle("订单确认")
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Back simply closes this screen without any request.
                finish()
            }

        })
        // The pay button goes through this class's onClick, which dispatches on `type`.
        findViewById<TextView>(R.id.btn).setOnClickListener(this)
    }

    /**
     * Loads the coupon list; initData makes a request only for types 1 to 3.
     */
    override fun start() {
        initData()
    }

    //优惠计算
    private fun createQueryOrder() {
        showLoading()
        val mBaseMap = getCommonMap(this.getBaseContext())
        // Values are sent through string templates, so a null `calculation` or `discountnum` goes
        // out as the text "null".
        mBaseMap["price"] = "$calculation"
        mBaseMap["discount"] = "$discountnum"
        // The push registration id is sent with this request.
        val mRegistrationID = JPushInterface.getRegistrationID(MyApplication.getContext())
        mBaseMap["registration_id"] = mRegistrationID
        ApiServerResponse.getInstence().Calculation(mBaseMap, object : RetrofitObserver<BaseResponse<OrderEntity>>(this@OrderConfirmActivity) {

            override fun onSuccess(response: BaseResponse<OrderEntity>?) {
                dismissLoading()
                if (response != null)
                    // Only the visible total changes; `calculation` keeps the pre-coupon price, so
                    // unchecking later restores totals from the order, not from this response.
                    findViewById<TextView>(R.id.all_tip).text = "¥${response.data.price}"
            }
            // Service and network errors just hide the loading state, leaving the previous total
            // on screen.
            override fun onServiceError(response: BaseResponse<OrderEntity>?) = dismissLoading()
            override fun onNetError(e: Throwable) = dismissLoading()

        })
    }

    /**
     * Set only by the coupon item listener; the payment methods read it to decide between
     * `couponnum` and 0.
     */
    var couponChecked : Boolean = false

    /**
     * Only the pay button is handled; a `type` outside 1 to 7 makes the click do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Each type maps to one payment method; type 4 and type 5 both end up in the
            // carCondition request.
            R.id.btn -> when (type) {
                1 -> {
                    //维保记录
                    maintenanceInquiryPayment()
                }
                2 -> {
                    //碰撞记录
                    collisionQueryPayment()
                }
                3 -> {
                    //车型识别
                    vehicleTypeInquiry()
                }
                4 -> {
                    //车况查询
                    conditionQueryPayment()
                }
                5 -> {
                    //综合查询
                    comprehensiveQueryPayment()
                }
                6 -> {
                    //违章查询
                    illegalQueryPayment()
                }
                7 -> {
                    //车辆估价
                    valuationQueryPayment()
                }
            }
        }
    }

    /**
     * Requests the unused coupons for the current page, with `coupon_type` equal to `type` for
     * types 1, 2 and 3; the three branches differ only in that value, and for types 4 to 7 no
     * request is made, so the coupon list stays empty.
     */
    override fun initData() {
        when(type) {
            1 -> {
                showLoading()
                // `!!` requires the application context to be available when this runs.
                val mBaseMap = getCommonMap(MyApplication.getContext()!!)
                mBaseMap["type"] = 1
                mBaseMap["coupon_type"] = 1
                // The page number comes from the base activity, and it decides below whether the
                // list is replaced or appended.
                mBaseMap["page"] = getCURRENT_PAGE()


                ApiServerResponse.getInstence().GetCouponList(mBaseMap, object : RetrofitObserver<BaseResponse<UnusedListEntity>>(this@OrderConfirmActivity) {

                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(response: BaseResponse<UnusedListEntity>) {
                        // Loading is hidden first, so every outcome, including the early return,
                        // clears it.
                        dismissLoading(null)

                        // An empty or missing list on the first page returns early, leaving the
                        // status view and the adapter untouched.
                        if (response.data.list == null || response.data.list!!.isEmpty()) {
                            if (getCURRENT_PAGE() <= 1) {
                                return
                            }
                        }
                        // Uses the safe call, so a layout without this view just skips the state
                        // change.
                        val status = findViewById<MultipleStatusView>(R.id.multipleStatusView)
                        status?.showContent()
                        if (response.data.list != null && getPAGE_CAPACITY() <= response.data.list!!.size) {
                        }
                        // Page 1 replaces the list, so reloading does not duplicate coupons; later
                        // pages add to what is already there.
                        if (getCURRENT_PAGE() == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(response.data.list!!)
                        // The adapter is given the same `baseList` instance it was built with.
                        mAdapter.setNewData(baseList)                    }

                    // A service error shows the error state in the status view; the coupon list
                    // keeps whatever it held.
                    override fun onServiceError(response: BaseResponse<UnusedListEntity>) {
                        dismissLoading(null)
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()

                    }

                    // Network failures are passed to the shared exception handler before the error
                    // state is shown.
                    override fun onNetError(e: Throwable) {
                        dismissLoading(null)
                        ExceptionHandle.handleException(e)
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                    }
                })
            }

            // Same flow as type 1, with `coupon_type` 2.
            2 ->{
                showLoading()
                val mBaseMap = getCommonMap(MyApplication.getContext()!!)
                mBaseMap["type"] = 1
                mBaseMap["coupon_type"] = 2
                mBaseMap["page"] = getCURRENT_PAGE()


                ApiServerResponse.getInstence().GetCouponList(mBaseMap, object : RetrofitObserver<BaseResponse<UnusedListEntity>>(this@OrderConfirmActivity) {

                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(response: BaseResponse<UnusedListEntity>) {
                        dismissLoading(null)

                        if (response.data.list == null || response.data.list!!.isEmpty()) {
                            if (getCURRENT_PAGE() <= 1) {
                                return
                            }
                        }
                        val status = findViewById<MultipleStatusView>(R.id.multipleStatusView)
                        status?.showContent()
                        if (response.data.list != null && getPAGE_CAPACITY() <= response.data.list!!.size) {
                        }
                        if (getCURRENT_PAGE() == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(response.data.list!!)
                        mAdapter.setNewData(baseList)                    }

                    override fun onServiceError(response: BaseResponse<UnusedListEntity>) {
                        dismissLoading(null)
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()

                    }

                    override fun onNetError(e: Throwable) {
                        dismissLoading(null)
                        ExceptionHandle.handleException(e)
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                    }
                })
            }

            // Same flow as type 1, with `coupon_type` 3.
            3 -> {
                showLoading()
                val mBaseMap = getCommonMap(MyApplication.getContext()!!)
                mBaseMap["type"] = 1
                mBaseMap["coupon_type"] = 3
                mBaseMap["page"] = getCURRENT_PAGE()


                ApiServerResponse.getInstence().GetCouponList(mBaseMap, object : RetrofitObserver<BaseResponse<UnusedListEntity>>(this@OrderConfirmActivity) {

                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(response: BaseResponse<UnusedListEntity>) {
                        dismissLoading(null)

                        if (response.data.list == null || response.data.list!!.isEmpty()) {
                            if (getCURRENT_PAGE() <= 1) {
                                return
                            }
                        }
                        val status = findViewById<MultipleStatusView>(R.id.multipleStatusView)
                        status?.showContent()
                        if (response.data.list != null && getPAGE_CAPACITY() <= response.data.list!!.size) {
                        }
                        if (getCURRENT_PAGE() == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(response.data.list!!)
                        mAdapter.setNewData(baseList)                    }

                    override fun onServiceError(response: BaseResponse<UnusedListEntity>) {
                        dismissLoading(null)
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()

                    }

                    override fun onNetError(e: Throwable) {
                        dismissLoading(null)
                        ExceptionHandle.handleException(e)
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()

                    }
                })
            }
        }
    }

    /**
     * 维保查询
     */
    private fun maintenanceInquiryPayment() {
        // Each payment method needs a non-null `order_num`, or `!!` throws before any request is
        // sent.
        val mBaseMap = getCommonMap(this.getBaseContext())
        mBaseMap["order_num"] = orderInfo.order_num!!
        mBaseMap["coupon"] = Id
        // `coupon` is first set to `Id` and then always overwritten: it becomes the selected
        // coupon id when `couponChecked` is true, and 0 otherwise.
        if (couponChecked) {
            mBaseMap["coupon"] = couponnum
        } else {
            mBaseMap["coupon"] = 0
        }

        // On success the returned key goes to hasBalance, which chooses between navigating away
        // and the balance dialog.
        ApiServerResponse.getInstence().maintenanceInquiryPayment(mBaseMap, object : RetrofitObserver<BaseResponse<KeyEntity>>(this@OrderConfirmActivity) {

            override fun onSuccess(response: BaseResponse<KeyEntity>) {
                dismissLoading(null)
                hasBalance(response.data)
            }

            // A service error shows the server's message and leaves the user on this screen.
            override fun onServiceError(response: BaseResponse<KeyEntity>) {
                showToast(this@OrderConfirmActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * 碰撞查询
     */
    private fun collisionQueryPayment() {

        // Builds the same request body as the other payment methods and posts it to the collision
        // endpoint.
        val mBaseMap = getCommonMap(this.getBaseContext())
        mBaseMap["order_num"] = orderInfo.order_num!!
        mBaseMap["coupon"] = Id
        if (couponChecked) {
            mBaseMap["coupon"] = couponnum
        } else {
            mBaseMap["coupon"] = 0
        }

        ApiServerResponse.getInstence().collisionQueryPayment(mBaseMap, object : RetrofitObserver<BaseResponse<KeyEntity>>(this@OrderConfirmActivity) {

            override fun onSuccess(response: BaseResponse<KeyEntity>) {
                dismissLoading(null)
                hasBalance(response.data)
            }

            override fun onServiceError(response: BaseResponse<KeyEntity>) {
                showToast(this@OrderConfirmActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * 违章查询
     */
    private fun illegalQueryPayment() {
        // Reached only for type 6.
        val mBaseMap = getCommonMap(this.getBaseContext())
        mBaseMap["order_num"] = orderInfo.order_num!!
        mBaseMap["coupon"] = Id
        if (couponChecked) {
            mBaseMap["coupon"] = couponnum
        } else {
            mBaseMap["coupon"] = 0
        }

        ApiServerResponse.getInstence().violationPayment(mBaseMap, object : RetrofitObserver<BaseResponse<KeyEntity>>(this@OrderConfirmActivity) {

            override fun onSuccess(response: BaseResponse<KeyEntity>) {
                dismissLoading(null)
                hasBalance(response.data)
            }

            // Unlike the maintenance, collision, condition and comprehensive methods, a service
            // error here also opens the orders tab of MainActivity without closing other
            // activities first.
            override fun onServiceError(response: BaseResponse<KeyEntity>) {
                showToast(this@OrderConfirmActivity, response.msg)

                val bundle = Bundle()
                bundle.putInt("currTabIndex", 2)

                // In this method `type` is always 6, so the first branch applies and orderIndex is
                // 6 - 4 = 2.
                if (type == 6) {
                    bundle.putInt("orderIndex", type -4)
                } else {
                    bundle.putInt("orderIndex", type -2)
                }
                // The intent is built from the application context.
                startActivity(Intent(MyApplication.getContext(), MainActivity::class.java)
                        .putExtras(bundle))
                dismissLoading(null)

            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })

    }

    /**
     * 车况查询
     */
    private fun conditionQueryPayment() {
        // Reached only for type 4; it uses the carCondition request.
        val mBaseMap = getCommonMap(this.getBaseContext())
        mBaseMap["order_num"] = orderInfo.order_num!!
        mBaseMap["coupon"] = Id
        if (couponChecked) {
            mBaseMap["coupon"] = couponnum
        } else {
            mBaseMap["coupon"] = 0
        }
        ApiServerResponse.getInstence().carCondition(mBaseMap, object : RetrofitObserver<BaseResponse<KeyEntity>>(this@OrderConfirmActivity) {

            override fun onSuccess(response: BaseResponse<KeyEntity>) {
                dismissLoading(null)
                hasBalance(response.data)
            }

            override fun onServiceError(response: BaseResponse<KeyEntity>) {
                showToast(this@OrderConfirmActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * 综合查询
     */
    private fun comprehensiveQueryPayment() {
        // Reached only for type 5; it builds the same body and uses the same carCondition request
        // as type 4, and only hasBalance treats type 5 differently.
        val mBaseMap = getCommonMap(this.getBaseContext())
        mBaseMap["order_num"] = orderInfo.order_num!!
        mBaseMap["coupon"] = Id
        if (couponChecked) {
            mBaseMap["coupon"] = couponnum
        } else {
            mBaseMap["coupon"] = 0
        }
        ApiServerResponse.getInstence().carCondition(mBaseMap, object : RetrofitObserver<BaseResponse<KeyEntity>>(this@OrderConfirmActivity) {

            override fun onSuccess(response: BaseResponse<KeyEntity>) {
                dismissLoading(null)
                hasBalance(response.data)
            }

            override fun onServiceError(response: BaseResponse<KeyEntity>) {
                showToast(this@OrderConfirmActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * 车辆估价
     */
    private fun valuationQueryPayment() {
        // Reached only for type 7.
        val mBaseMap = getCommonMap(this.getBaseContext())
        mBaseMap["order_num"] = orderInfo.order_num!!
        mBaseMap["coupon"] = Id
        if (couponChecked) {
            mBaseMap["coupon"] = couponnum
        } else {
            mBaseMap["coupon"] = 0
        }
        ApiServerResponse.getInstence().evaluationPayment(mBaseMap, object : RetrofitObserver<BaseResponse<KeyEntity>>(this@OrderConfirmActivity) {


            override fun onSuccess(response: BaseResponse<KeyEntity>) {
                dismissLoading(null)
                hasBalance(response.data)
            }

            // A service error opens the orders tab; since `type` is 7 here, orderIndex is 7 - 2 =
            // 5.
            override fun onServiceError(response: BaseResponse<KeyEntity>) {
                showToast(this@OrderConfirmActivity, response.msg)

                val bundle = Bundle()
                bundle.putInt("currTabIndex", 2)

                if (type == 6) {
                    bundle.putInt("orderIndex", type -4)
                } else {
                    bundle.putInt("orderIndex", type -2)
                }
                startActivity(Intent(MyApplication.getContext(), MainActivity::class.java)
                        .putExtras(bundle))
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })

    }

    /**
     * 车型识别
     */
    private fun vehicleTypeInquiry() {
        // Reached only for type 3.
        val mBaseMap = getCommonMap(this.getBaseContext())
        mBaseMap["order_num"] = orderInfo.order_num!!
        mBaseMap["coupon"] = Id
        if (couponChecked) {
            mBaseMap["coupon"] = couponnum
        } else {
            mBaseMap["coupon"] = 0
        }
        ApiServerResponse.getInstence().vehicleTypeInquiry(mBaseMap, object : RetrofitObserver<BaseResponse<KeyEntity>>(this@OrderConfirmActivity) {

            override fun onSuccess(response: BaseResponse<KeyEntity>) {
                dismissLoading(null)
                hasBalance(response.data)
            }

            // A service error opens the orders tab; with `type` 3 here, orderIndex is 3 - 2 = 1.
            override fun onServiceError(response: BaseResponse<KeyEntity>) {
                showToast(this@OrderConfirmActivity, response.msg)

                val bundle = Bundle()
                bundle.putInt("currTabIndex", 2)

                if (type == 6) {
                    bundle.putInt("orderIndex", type -4)
                } else {
                    bundle.putInt("orderIndex", type -2)
                }
                startActivity(Intent(MyApplication.getContext(), MainActivity::class.java)
                        .putExtras(bundle))
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Acts on the key from a payment reply: a non-zero key counts as paid and leads to the orders
     * tab of MainActivity, while a zero key opens the balance dialog and keeps this screen open.
     */
    private fun hasBalance(keyInfo: KeyEntity) {

        if (keyInfo.key != 0) {
            // All tracked activities are finished before MainActivity starts, so the back stack
            // holds only the new main screen.
            AppManager.finishAllActivity()

            val bundle = Bundle()
            // Tab index 2 is the one the service-error paths above also open.
            bundle.putInt("currTabIndex", 2)

            // `orderIndex` comes from `type`: types 4 and 6 map to 0 (车况) and 2 (违章), 综合 (5) to 0
            // (车况), and every other type maps to `type - 2`, so type 7 gives 5, type 3 gives 1,
            // and types 1 and 2 give -1 and 0.
            if (type == 4 || type == 6) {
                bundle.putInt("orderIndex", type -4)
            } else {
                bundle.putInt("orderIndex", if (type == 5) 0 else type -2)
            }
            startActivity(Intent(this, MainActivity::class.java)
                    .putExtras(bundle))
        } else {
            // Shown on this activity, and windowSet is applied after show.
            val dialog = BalanceDialog(this)
            dialog.show()
            windowSet(this, dialog)

        }
    }
}
