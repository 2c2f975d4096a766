/*
 * Shows an order-confirmation screen for a vehicle report. It reads an OrderEntity from the
 * launching Intent, lays out prices for the 维保 (type 1) and 碰撞 (type 2) queries, and loads the
 * coupons for whichever kind is checked. The radio buttons, the coupon list and the pay button
 * share the fields type, calculation, baseList, couponnum, discountnum and couponChecked. A tapped
 * coupon sends calculation and its discount to the server, which returns a recalculated total. For
 * 碰撞, a picked or captured photo is first compressed and uploaded, and the returned path in
 * imageRes goes into the order. The pay button posts the order; depending on the reply key it then
 * shows BalanceDialog or moves to MainActivity.
 */
package com.prirerex.easycheck.ui.activity.order

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.bumptech.glide.Glide
import com.classic.common.MultipleStatusView
import com.prirerex.easycheck.Constants
import com.prirerex.easycheck.MyApplication
import com.prirerex.easycheck.R
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.windowSet
import com.prirerex.easycheck.base.AppManager
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.ImageEntity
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
import com.prirerex.easycheck.utils.picture.PictureSelectUtils
import com.nanchen.compresshelper.CompressHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse

import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

class OrderActivity : BaseActivity(),View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    /**
     * initView replaces this with the parcelled order when the Intent has extras; every later
     * price, VIN and order_num read comes from it.
     */
    private var orderInfo: OrderEntity = OrderEntity() //上一页传递的订单信息

    /**
     * Set to 1 by wb_vip and to 2 by pz_vip. onClick dispatches on it, and the MainActivity bundle
     * derives orderIndex from it: type 2 gives 2 - 2 = 0.
     */
    private var type = 0      //1 维保查询,2 碰撞查询
    /**
     * Each payment method first puts this under "coupon" and then replaces that entry with
     * couponnum or 0.
     */
    private var Id = 0      //优惠券ID
    /**
     * Holds the server path from updateHeadImg. While it is null or empty, the pay button for 碰撞
     * only shows a toast.
     */
    private var imageRes: String? = null //碰撞图片
    /**
     * Price string sent to Calculation. It is set in initView and again by wb_vip or pz_vip for
     * the checked kind.
     */
    private var calculation: String? = null     //价格
    /**
     * The same list instance backs mAdapter. The coupon loaders clear and refill it, and the item
     * click listener indexes it by adapter position.
     */
    private var baseList: ArrayList<UnusedListEntity.ListBean> = ArrayList()
    private val mAdapter: CouponListAdapter by lazy { CouponListAdapter(baseList) }
    private var list: ArrayList<String>? = null
    /**
     * Id of the coupon tapped last. It reaches the order only while couponChecked is true.
     */
    private var couponnum: Int = 0
    /**
     * Discount of the coupon tapped last, sent as "discount" by createQueryOrder. It stays null
     * until a coupon is tapped.
     */
    private var discountnum: String? = null
    /**
     * Whether the coupon tapped last ended up checked. onCheckedChanged resets it, so switching
     * query kind drops the coupon from the order.
     */
    var couponChecked=false

    @SuppressLint("SetTextI18n", "ResourceAsColor")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initView() {
        setStatusBar()
        list = java.util.ArrayList()
        val bundle = intent.extras
        val recyclerView =
            findViewById<RecyclerView>(R.id.recycler)
        recyclerView.setHasFixedSize(true)
        // With nested scrolling off, the list does not dispatch nested scroll events to its
        // parent.
        recyclerView.isNestedScrollingEnabled = false
        val linearLayoutManager =
            LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = mAdapter
        if (bundle != null) {
            // The caller must put an OrderEntity under "orderCar". The screen fails if that extra
            // is missing or has another type.
            orderInfo = bundle.getParcelable("orderCar")//上一页订单信息
            // A non-empty car_name selects the brand card with logo and name. Otherwise only the
            // VIN row is shown. Both show create_time.
            if (orderInfo?.car_name != null && orderInfo?.car_name != "") {
                findViewById<LinearLayout>(R.id.brand_lay)?.visibility=View.VISIBLE
                GlideUtils.showImageView(
                    this, R.mipmap.ic_launcher, orderInfo.car_brand,
                    findViewById<QMUIRadiusImageView>(R.id.image)
                )
                findViewById<TextView>(R.id.brand_title)?.text =orderInfo.car_name
                findViewById<TextView>(R.id.des)?.text = "VIN:${orderInfo?.vin}"
                findViewById<TextView>(R.id.time1)?.text = "${orderInfo?.create_time}"
            } else {
                findViewById<LinearLayout>(R.id.vin_lay)?.visibility=View.VISIBLE
                findViewById<TextView>(R.id.vin_tv)?.text = "VIN:${orderInfo?.vin}"
                findViewById<TextView>(R.id.time)?.text = "${orderInfo?.create_time}"
            }
            // This is a plain string compare. "0" and "0.00" disable the 综合 button, while a value
            // such as "0.0" leaves it enabled.
            if (orderInfo.zh_price == "0" ||orderInfo.zh_price == "0.00"){
                findViewById<TextView>(R.id.type_price3)?.text = "暂未开放，敬请期待"
                findViewById<TextView>(R.id.type_price3)?.textSize = 12f
                findViewById<RadioButton>(R.id.zh_rad)?.isChecked = false
                findViewById<RadioButton>(R.id.zh_rad)?.isClickable = false
            }
            // The RadioGroup listener is attached only further down, so checking pz_rad here does
            // not fire onCheckedChanged; the branch at the end of initView reads the checked state
            // instead. For wb_show 1 with start 22 and end 8, the notice reads 22:00~8:00.
            if (orderInfo?.wb_show == 1){
                findViewById<TextView>(R.id.wb_time)?.text = "维保少数品牌${orderInfo.wb_show_start}:00~${orderInfo.wb_show_end}:00查询的报告将会延迟推送"
                findViewById<LinearLayout>(R.id.time_lay)?.visibility=View.VISIBLE
            }else if (orderInfo?.wb_show == 2){
                findViewById<RadioButton>(R.id.wb_rad)?.isChecked = false
                findViewById<RadioButton>(R.id.wb_rad)?.isClickable = false
                findViewById<RadioButton>(R.id.pz_rad)?.isChecked = true
                findViewById<RadioButton>(R.id.pz_rad)?.isClickable = true
                findViewById<TextView>(R.id.type_price1)?.setTextColor(getColor(R.color.air_color_red))
                findViewById<TextView>(R.id.vip_price1)?.setTextColor(getColor(R.color.air_color_red))
            }
            //订单类型 2：不可用优惠券
            if (orderInfo?.car_type ==2){
                // Hides the coupon list and shows the notice instead. No item listener is
                // attached, so couponChecked stays false and orders carry coupon 0.
                findViewById<LinearLayout>(R.id.discount_re)?.visibility=View.GONE
                findViewById<LinearLayout>(R.id.yh_lay)?.visibility=View.VISIBLE
                findViewById<TextView>(R.id.yh_te)!!.text = "特殊车型    暂不可使用优惠券"
            }else if (orderInfo?.car_type !=2){
                findViewById<LinearLayout>(R.id.discount_re)?.visibility=View.VISIBLE
                // Tapping a coupon either asks the server for a discounted total or restores the
                // local total. Which one depends on the item's checked state after
                // setSelectChangeListener runs.
                mAdapter.setOnKotlinItemClickListener(object :
                    CouponListAdapter.IKotlinItemClickListener {
                    override fun onItemClickListener(position: Int) {
                        mAdapter.setSelectChangeListener(position)
                        // The discount and id are copied before the check, so they hold the tapped
                        // coupon even when it ends unchecked.
                        discountnum = baseList[position].discount
                        couponnum = baseList[position].id
                        couponChecked=baseList[position].isChecked
                        // A checked coupon sends calculation plus discountnum to createQueryOrder.
                        // An unchecked one reruns wb_vip or pz_vip, which puts back the
                        // undiscounted total in all_tip1.
                        if (baseList[position].isChecked){
                            createQueryOrder()
                        }else{
                            if (findViewById<RadioButton>(R.id.wb_rad).isChecked){
                                wb_vip()
                            }else if (findViewById<RadioButton>(R.id.pz_rad).isChecked){
                                pz_vip()
                            }
                        }

                    }
                })
            }
        }


        mTopBar.setTitle("订单确认")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.btn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.ll_picker).setOnClickListener(this)
        // Attached after the wb_show setup, so only the user's later choices reach
        // onCheckedChanged.
        findViewById<RadioGroup>(R.id.rad_group).setOnCheckedChangeListener(this)

        // Both price rows are filled here. calculation is set too, but the wb_vip or pz_vip call
        // below sets it again for the checked kind; if neither is checked, the last assignment
        // here stands.
        if (orderInfo.wb_pay_type != 3){
            findViewById<TextView>(R.id.vip_price1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.type_price1).text="原价：¥${orderInfo.wb_price}"
            findViewById<TextView>(R.id.vip_price1).text="会员价：¥${orderInfo.wb_discount_price}"
            calculation = orderInfo.wb_discount_price
        }else{
            findViewById<TextView>(R.id.vip_price1).visibility = View.GONE
            findViewById<TextView>(R.id.type_price1).text="原价：¥${orderInfo.wb_price}"
        }

        if (orderInfo.pz_pay_type != 3){
            findViewById<TextView>(R.id.vip_price2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.type_price2).text="原价：¥${orderInfo.pz_price}"
            findViewById<TextView>(R.id.vip_price2).text="会员价：¥${orderInfo.pz_discount_price}"
            calculation = orderInfo.pz_discount_price
        }else{
            findViewById<TextView>(R.id.vip_price2).visibility = View.GONE
            findViewById<TextView>(R.id.type_price2).text="原价：¥${orderInfo.pz_price}"
        }

        // The same pair as in onCheckedChanged, but with the price set first. With neither button
        // checked, type stays 0 and the pay button does nothing.
        if (findViewById<RadioButton>(R.id.wb_rad).isChecked){
            wb_vip()
            wb_CouponList()
        } else if (findViewById<RadioButton>(R.id.pz_rad).isChecked){
            pz_vip()
            pz_CouponList()
        }

        // localPath is relative (package name, then "localPath"), so parentFile is that relative
        // directory, and mkdirs runs only when it is missing.
        photoFile = File(localPath, "temp.png")
        if (photoFile!!.parentFile != null) {
            if (!photoFile!!.parentFile.exists()) {
                photoFile!!.parentFile.mkdirs()
            }
        }

    }

    override fun initData() {

    }

    /**
     * Each branch unchecks the other button by hand, then reloads the coupons for that type and
     * resets the shown price. The coupon list is loaded before the price is reset. A coupon chosen
     * for the other type is dropped.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        couponChecked = false
        when (checkedId) {
            R.id.wb_rad -> {
                findViewById<RadioButton>(R.id.pz_rad).isChecked = false
                wb_CouponList()
                wb_vip()
            }
            R.id.pz_rad -> {
                findViewById<RadioButton>(R.id.wb_rad).isChecked = false
                pz_CouponList()
                pz_vip()
            }
        }
    }

    /**
     * Switches to 维保. It hides the photo picker, sets type 1 and shows the total. When pay_type is
     * 3, the original price is the one sent for recalculation.
     */
    private fun wb_vip(){
        findViewById<LinearLayout>(R.id.ll_pickerall).visibility = View.GONE
        type = 1
        if (orderInfo.wb_pay_type != 3){
            findViewById<TextView>(R.id.vip_price1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.type_price1).text="原价：¥${orderInfo.wb_price}"
            findViewById<TextView>(R.id.vip_price1).text="会员价：¥${orderInfo.wb_discount_price}"
            calculation = orderInfo.wb_discount_price
            findViewById<TextView>(R.id.all_tip1).text="¥${orderInfo.wb_discount_price}"
        }else{
            findViewById<TextView>(R.id.vip_price1).visibility = View.GONE
            findViewById<TextView>(R.id.type_price1).text="原价：¥${orderInfo.wb_price}"
            calculation = orderInfo.wb_price
            findViewById<TextView>(R.id.all_tip1).text="¥${orderInfo.wb_price}"
        }
    }

    /**
     * Switches to 碰撞. It shows the photo picker, sets type 2 and shows the total. When pay_type is
     * 3, the original price is the one sent for recalculation, as in wb_vip.
     */
    private fun pz_vip(){
        findViewById<LinearLayout>(R.id.ll_pickerall).visibility = View.VISIBLE
        type = 2
        if (orderInfo.pz_pay_type != 3){
            findViewById<TextView>(R.id.vip_price2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.type_price2).text="原价：¥${orderInfo.pz_price}"
            findViewById<TextView>(R.id.vip_price2).text="会员价：¥${orderInfo.pz_discount_price}"
            calculation = orderInfo.pz_discount_price
            findViewById<TextView>(R.id.all_tip1).text="¥${orderInfo.pz_discount_price}"
        }else{
            findViewById<TextView>(R.id.vip_price2).visibility = View.GONE
            findViewById<TextView>(R.id.type_price2).text="原价：¥${orderInfo.pz_price}"
            calculation = orderInfo.pz_price
            findViewById<TextView>(R.id.all_tip1).text="¥${orderInfo?.pz_price}"
        }
    }

    /**
     * Loads coupon_type 1 for the current page into baseList. onSuccess clears the list first, so
     * each response replaces the rows rather than adding to them.
     */
    private fun wb_CouponList() {
        showLoading()
        val params = getCommonMap(MyApplication.context!!)
        params["type"] = 1
        params["coupon_type"] = 1
        params["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence()
            .GetCouponList(params, object : RetrofitObserver<BaseResponse<UnusedListEntity>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<UnusedListEntity>) {
                    dismissLoading()
                    // The adapter holds this same list, so after clearing it must be notified,
                    // which both branches below do.
                    baseList.clear()
                    // An empty first page only refreshes the adapter to zero rows and leaves the
                    // status view as it was.
                    if (response.data.list.isNullOrEmpty() && CURRENT_PAGE <= 1) {
                        mAdapter.notifyDataSetChanged()
                    } else {
                        // Switches the status view back to content, which undoes an error state
                        // left by an earlier failed load.
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                        if (response.data.list != null) {
                            if (response.data.list!!.size >= PAGE_CAPACITY) {
                            } else {
                            }
                        }
                        if (CURRENT_PAGE == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(response.data.list!!)
                        mAdapter.setNewData(baseList)
                        mAdapter.notifyDataSetChanged()
                    }
                }

                // On a server or network error the rows are already left as they were, and only
                // the error view is shown.
                override fun onServiceError(response: BaseResponse<UnusedListEntity>) {
                    dismissLoading()
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                }
            })
    }

    /**
     * Same flow as wb_CouponList with coupon_type 2. The "type" parameter stays 1 in both.
     */
    private fun pz_CouponList() {
        showLoading()
        val params = getCommonMap(MyApplication.context!!)
        params["type"] = 1
        params["coupon_type"] = 2
        params["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence()
            .GetCouponList(params, object : RetrofitObserver<BaseResponse<UnusedListEntity>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<UnusedListEntity>) {
                    dismissLoading()
                    baseList.clear()
                    if (response.data.list.isNullOrEmpty() && CURRENT_PAGE <= 1) {
                        mAdapter.notifyDataSetChanged()
                    } else {
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                        if (response.data.list != null) {
                            if (response.data.list!!.size >= PAGE_CAPACITY) {
                            } else {
                            }
                        }
                        if (CURRENT_PAGE == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(response.data.list!!)
                        mAdapter.setNewData(baseList)
                        mAdapter.notifyDataSetChanged()
                    }
                }

                override fun onServiceError(response: BaseResponse<UnusedListEntity>) {
                    dismissLoading()
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                }
            })
    }

    /**
     * Requests coupon_type 3. Unlike the other two loaders it does not clear baseList up front:
     * page 1 replaces the rows and later pages append. An empty first page leaves both the old
     * rows and the view untouched.
     */
    private fun zh_CouponList() {
        showLoading()
        val params = getCommonMap(MyApplication.context!!)
        params["type"] = 1
        params["coupon_type"] = 3
        params["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence()
            .GetCouponList(params, object : RetrofitObserver<BaseResponse<UnusedListEntity>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<UnusedListEntity>) {
                    dismissLoading()
                    // This condition is the negation of the empty-first-page test used in the
                    // other loaders.
                    if (!response.data.list.isNullOrEmpty() || CURRENT_PAGE > 1) {
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                        if (response.data.list != null) {
                            if (response.data.list!!.size >= PAGE_CAPACITY) {
                            } else {
                            }
                        }
                        if (CURRENT_PAGE == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(response.data.list!!)
                        mAdapter.setNewData(baseList)
                    }
                }

                override fun onServiceError(response: BaseResponse<UnusedListEntity>) {
                    dismissLoading()
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                }
            })
    }

    /**
     * Asks the server for the total after discount and shows it in all_tip1. The order requests do
     * not send this total. On error only the loading view is dismissed, so the local total
     * remains.
     */
    private fun createQueryOrder() {
        showLoading()
        val params = getCommonMap(baseContext)
        // toString turns a null calculation or discountnum into the text "null".
        params["price"] = calculation.toString()      //价格
        params["discount"] = discountnum.toString() //折扣
        // Adds the JPush registration id of this device to the request.
        params["registration_id"] = JPushInterface.getRegistrationID(MyApplication.context)
        ApiServerResponse.getInstence().Calculation(
            params,
            object : RetrofitObserver<BaseResponse<OrderEntity>>(this) {
                override fun onSuccess(response: BaseResponse<OrderEntity>?) {
                    dismissLoading()
                    if (response != null) {
                        findViewById<TextView>(R.id.all_tip1).text ="¥${response.data.price}"
                    }
                }
                override fun onServiceError(response: BaseResponse<OrderEntity>?) = dismissLoading()
                override fun onNetError(e: Throwable) = dismissLoading()
            })
    }

    override fun layoutId(): Int {
        return R.layout.order_new
    }
    override fun start() {

    }

    /**
     * The pay button dispatches on type, and ll_picker starts the photo flow after a permission
     * request.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn -> {
                when (type) {
                    // Type 5 also takes the 维保 path. wb_vip and pz_vip only ever set 1 or 2.
                    1, 5 -> maintenanceInquiryPayment()
                    2 -> {
                        // TextUtils.isEmpty treats both null and "" as missing, so the 碰撞 order
                        // needs a finished upload first.
                        if (TextUtils.isEmpty(imageRes)) {
                            showToast(this, "请上传图片")
                        } else {
                            collisionInquiryPayment()
                        }
                    }
                }
            }
            R.id.ll_picker -> {
                // Once the permission request completes, the bottom dialog opens whether the
                // permissions were granted or not; its camera item needs the camera permission.
                val permission = RxPermissions(this).request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                    .subscribe { showBottomDialog() }
                addSubscribe(permission)
            }
        }
    }

    //维保查询
    private fun maintenanceInquiryPayment() {
        // order_num must be set in the parcelled order; the !! throws if it is null.
        val params = getCommonMap(baseContext)
        params["order_num"] = orderInfo.order_num!!
        params["coupon"] = Id
        params["type"] = 1
        // The coupon id is sent only when the last tap left a coupon checked. With couponChecked
        // false the request carries 0, even if couponnum holds an earlier id.
        if (couponChecked){
            params["coupon"]=couponnum
        }else{
            params["coupon"]=0
        }
        ApiServerResponse.getInstence().carCondition(
            params, object : RetrofitObserver<BaseResponse<KeyEntity>>(this) {
                override fun onSuccess(response: BaseResponse<KeyEntity>) {
                    dismissLoading()
                    hasBalance(response.data)
                }

                // A server error shows its message and still opens MainActivity on tab 2. For type
                // 1, orderIndex is 1 - 2 = -1.
                override fun onServiceError(response: BaseResponse<KeyEntity>) {
                    showToast(this@OrderActivity, response.msg)
                    val bundle = Bundle()
                    bundle.putInt("currTabIndex", 2)
                    if (type==6) {
                        bundle.putInt("orderIndex", (type - 4))
                    }else{
                        bundle.putInt("orderIndex", (type - 2))
                    }
                    startActivity(
                        Intent(MyApplication.context, MainActivity::class.java)
                            .putExtras(bundle)
                    )
                    dismissLoading()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }
            })
    }


    //碰撞
    private fun collisionInquiryPayment() {
        // Logs the uploaded image path before the 碰撞 order is built.
        Log.i("text", "imageRes collisionInquiryPayment ${imageRes}")
        val params = getCommonMap(baseContext)
        params["order_num"] = orderInfo.order_num!!
        params["coupon"] = Id
        // The !! is met because onClick only calls this after its isEmpty check.
        params["image"] = imageRes!!
        params["type"] = 2
        if (couponChecked){
            params["coupon"]=couponnum
        }else{
            params["coupon"]=0
        }
        ApiServerResponse.getInstence().carCondition(
            params, object : RetrofitObserver<BaseResponse<KeyEntity>>(this) {
                override fun onSuccess(response: BaseResponse<KeyEntity>) {
                    dismissLoading()
                    hasBalance(response.data)
                }

                override fun onServiceError(response: BaseResponse<KeyEntity>) {
                    showToast(this@OrderActivity, response.msg)
                    val bundle = Bundle()
                    bundle.putInt("currTabIndex", 2)
                    if (type==6) {
                        bundle.putInt("orderIndex", (type - 4))
                    }else{
                        bundle.putInt("orderIndex", (type - 2))
                    }
                    startActivity(
                        Intent(MyApplication.context, MainActivity::class.java)
                            .putExtras(bundle)
                    )
                    dismissLoading()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }
            }
        )

    }

    /**
     * A key of 0 opens BalanceDialog, shaped by windowSet, and the screen stays open. Any other
     * key calls AppManager.finishAllActivity and then opens MainActivity on tab 2 with orderIndex
     * from type.
     */
    private fun hasBalance(keyInfo: KeyEntity) {
        if (keyInfo!!.key == 0) {
            val dialog = BalanceDialog(this)
            dialog.show()
            windowSet(this, dialog)
        } else {
            // startActivity is called on this activity after finishAllActivity, so the new screen
            // is launched from its context.
            AppManager.finishAllActivity()
            val bundle = Bundle()
            bundle.putInt("currTabIndex", 2)
            if (type==6) {
                bundle.putInt("orderIndex", (type - 4))
            }else{
                bundle.putInt("orderIndex", (type - 2))
            }
            startActivity(
                Intent(this, MainActivity::class.java)
                    .putExtras(bundle)
            )
        }
    }

    /**
     * Passed to the camera as EXTRA_OUTPUT. On Android 7 and later it is a content Uri.
     */
    var mImageUri: Uri? = null
    var mImageUriFromFile: Uri? = null
    /**
     * Routes three results to updateHeadImg: the album picker read through Matisse, a UCrop
     * output, and request code 100 from takePhoto.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branch does not check resultCode. Any exception while reading the result is printed
        // and no upload starts.
        if (requestCode == Constants.RESULT_CODE_1) {
            try {
                if (Matisse.obtainResult(data) != null) {
                    // Only the first selected path is used, matching the single-item request in
                    // showBottomDialog.
                    val path = Matisse.obtainPathResult(data)[0]
                    updateHeadImg(path)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // The cropped image is read back from UCrop's output Uri, and its path is uploaded.
            if (data != null) {
                try {
                    //上传至服务器
                    val uri: Uri = UCrop.getOutput(data)!!
                    val path = uri.path
                    updateHeadImg(path!!)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            // Only this branch requires RESULT_OK. A cancelled capture leaves the previous preview
            // and imageRes unchanged.
            try {
                try {
                    // mImageUriFromFile is used because a content Uri's path would not open as a
                    // File.
                    val path = mImageUriFromFile!!.path
                    updateHeadImg(path!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } finally {
            }
        } else Constants.RESULT_CODE_1
    }

    /**
     * Shows the original image in iv_picker, compresses it and uploads the compressed copy as a
     * multipart part. Success stores the returned path in imageRes.
     */
    private fun updateHeadImg(paths: String) {
        Log.i("text","paths  ${paths}")
        Glide.with(this).load(paths).into(findViewById<ImageView>(R.id.iv_picker))
        showLoading()
        val parts: MutableMap<String, RequestBody> =
            HashMap()

        val sourceFile = File(paths)
        // The preview uses the uncompressed original, while the upload sends the compressed file.
        val file = CompressHelper.getDefault(MyApplication.context).compressToFile(sourceFile)
        val mListFile: ArrayList<String> = ArrayList()
        mListFile.add(paths)
        // mListFile always has one entry, so the loop runs once with i = 0.
        for (i in mListFile.indices) {
            Log.i("text","paths "+"for images[]\"; filename=\"" + i + "_" + file.getName())
            // The key embeds the text "; filename=" so that, quoted as a form-data name, it yields
            // the name images[] with a filename such as 0_ followed by the compressed file's name.
            parts["images[]\"; filename=\"" + i + "_" + file.getName()] =
                RequestBody.create(MediaType.parse("image/*"), file)
        }
        ApiServerResponse.getInstence().uploadImgs(parts, object: RetrofitObserver<BaseResponse<ImageEntity>>(this) {
            override fun onSuccess(response: BaseResponse<ImageEntity>) {
                dismissLoading()
                // This is the only place imageRes is set; it unlocks the 碰撞 payment.
                imageRes = response.data.imgs!!
                Log.i("text", "imageRes  ${imageRes}")
            }
            override fun onServiceError(response: BaseResponse<ImageEntity>) {
                showToast(this@OrderActivity, response.msg)
                dismissLoading()
            }
            override fun onNetError(e: Throwable) {
                // A network failure shows a fixed message, and imageRes keeps any earlier upload's
                // path.
                showToast(this@OrderActivity, "链接异常")
                dismissLoading()
                ExceptionHandle.handleException(e)
                Log.i("text", "imageRes  ${e.message}")
                Log.i("text", "imageRes  ${e.localizedMessage}")
            }
        })

    }

    var photoFile: File? = null
    /**
     * Must equal the authority of the FileProvider declared in the manifest, or getUriForFile
     * throws.
     */
    private var FILE_PROVIDER_AUTHORITY = "com.prirerex.easycheck.fileprovider"
    /**
     * Evaluated when the activity object is constructed, so MyApplication.context must already be
     * set by then.
     */
    var localPath =
        MyApplication.context.packageName + File.separator + "localPath"
    /**
     * Builds a full-width dialog anchored to the bottom of the screen, with take-photo, album and
     * cancel items.
     */
    private fun showBottomDialog() {
        val dialog =
            Dialog(this, R.style.DialogTheme)
        val inflate: View =
            View.inflate(this, R.layout.dialog_custom_layout, null)
        dialog.setContentView(inflate)
        val window = dialog.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.main_menu_animStyle)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        // The camera item dismisses the dialog and starts the capture only if CAMERA was granted;
        // otherwise nothing further happens.
        dialog.findViewById<TextView>(R.id.tv_take_photo).setOnClickListener {
            dialog.dismiss()
            //调用拍照
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) takePhoto()
        }
        // Request code RESULT_CODE_1 sends the album result to the Matisse branch of
        // onActivityResult.
        dialog.findViewById<TextView>(R.id.tv_take_pic).setOnClickListener(View.OnClickListener {
            PictureSelectUtils.SelectSystemPhoto(this, Constants.RESULT_CODE_1, 1)
            dialog.dismiss() //打开系统相册
        })
        dialog.findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener(View.OnClickListener { dialog.dismiss() })
        window.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * Starts a capture into a new file with request code 100, which onActivityResult handles.
     * Nothing happens if no camera app resolves or the file cannot be created.
     */
    private fun takePhoto() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (cameraIntent.resolveActivity(packageManager) != null) {
            val file: File? = createImageFile()
            if (file != null) {
                // Kept beside mImageUri so the result can be read back through a filesystem path.
                mImageUriFromFile = Uri.fromFile(file)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //通过FileProvider创建一个content类型的Uri
                    mImageUri =
                        FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file)
                } else {
                    mImageUri = Uri.fromFile(file)
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
                startActivityForResult(cameraIntent, 100)
            }
        }
    }

    /**
     * Returns a uniquely named empty file in the app's external pictures directory, or null if
     * creation fails.
     */
    private fun createImageFile(): File? {
        var image: File? = null
        // getExternalFilesDir can return null. createTempFile then falls back to the default
        // temporary directory.
        val filesDir =
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        try {
            // The prefix "jpg" and suffix ".jpg" give names like jpg followed by a random number
            // and .jpg.
            image = File.createTempFile("jpg", ".jpg", filesDir)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return image
    }


}
