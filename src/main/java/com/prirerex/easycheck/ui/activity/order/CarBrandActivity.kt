/*
 * Lets the user pick a car in three steps: a brand list loaded from the server, then a popup of
 * that brand's families, then a popup of that family's vehicles. A tap on a brand stores brand_id
 * and opens the family popup, which requests families with it. A tap on a family stores family_id
 * and opens the vehicle popup the same way. A tap on a vehicle saves its names to SPUtil, opens
 * HomeSearchActivity with the same values, and closes this screen. While a popup is showing, the
 * screen behind it is dimmed through backgroundAlpha, and closing the popup restores it.
 */
package com.prirerex.easycheck.ui.activity.order

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.ProvinceBean
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.ui.activity.home.HomeSearchActivity
import com.prirerex.easycheck.ui.adapter.CarAdapter
import com.prirerex.easycheck.ui.adapter.FamilyInfoAdapter
import com.prirerex.easycheck.ui.adapter.VehicleInfoAdapter
import com.prirerex.easycheck.utils.CarSideBar
import com.prirerex.easycheck.utils.SPUtil

class CarBrandActivity : BaseActivity() {

    /**
     * 首字母集
     */
    private var SourceDateList =  ArrayList<ProvinceBean.ListBean>()
    /**
     * 根据拼音来排列RecyclerView里面的数据类
     */
    private val sortAdapter: CarAdapter by lazy{
        CarAdapter(SourceDateList)
    }

    /**
     * Families of the brand last tapped; cleared and refilled on each successful family request.
     */
    internal var CityDateList = ArrayList<ProvinceBean.ListBean>()
    /**
     * Holds the most recently opened popup; each initPopupWindow or initVehiclePopupWindow call
     * replaces it.
     */
    private var popupWindow: PopupWindow? = null
    private val cityAdapter: FamilyInfoAdapter by lazy {
        FamilyInfoAdapter(CityDateList)
    }

    /**
     * Vehicles of the family last tapped; cleared and refilled on each successful vehicle request.
     */
    internal var vehicleDateList = ArrayList<ProvinceBean.ListBean>()
    private val vehicleAdapter: VehicleInfoAdapter by lazy { VehicleInfoAdapter(vehicleDateList) }

    /**
     * Has only RIGHT; from is compared with its ordinal to choose the popup animation.
     */
    enum class Location {
        RIGHT
    }

    /**
     * popupwindow位置
     */
    private var from = Location.RIGHT.ordinal
    /**
     * Set from the tapped brand just before the family request reads it.
     */
    private var brand_id = 0
    /**
     * Set from the tapped family just before the vehicle request reads it.
     */
    private var family_id = 0
    /**
     * These three are copied from the tapped vehicle, then sent both to SPUtil and to the next
     * screen.
     */
    private var brandname: String? = null
    private var familyname: String? = null
    private var salesdesc: String? = null
    /**
     * Filled from the vehicle's autohomeid, not from family_id.
     */
    private var familyid = 0

    override fun initData() {

    }

    override fun layoutId(): Int {
        // The popups inflate this same layout and hide its side bar.
        return R.layout.pop_car
    }

    override fun initView() {
        setStatusBar()
        with(mTopBar){
            setTitle("选择品牌车型")
            addLeftBackImageButton().setOnClickListener { finish() }
        }

        findViewById<RecyclerView>(R.id.car_view).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = sortAdapter
        }

        // Each brand request callback below dismisses this, whether the request succeeds or fails.
        showLoading()

        // getCommonMap supplies the request parameter map; run makes that map the receiver, so it
        // is what gets passed as this to the API call.
        baseContext.getCommonMap()
                .run {
                    ApiServerResponse.getInstence().getEvaluationBrand(this,object : RetrofitObserver<BaseResponse<ProvinceBean>>(this@CarBrandActivity) {
                        override fun onSuccess(response: BaseResponse<ProvinceBean>) {
                            sortAdapter.apply {
                                // Clearing first keeps a repeated response from doubling the list.
                                SourceDateList?.clear()

                                // Only the first entry of each letter group keeps its letter as a header
                                var temp = ""
                                // temp holds the previous entry's original letter, so letters A,
                                // A, B become A, "", B; a null list or letter throws here.
                                response.data.list!!.forEach {
                                    if (it.letter.equals(temp)){
                                        temp = it.letter!!
                                        it.letter = ""
                                    } else {
                                        temp = it.letter!!
                                    }
                                }

                                SourceDateList?.addAll(response.data.list!!)

                                // Setting the adapter again makes the RecyclerView rebind the
                                // refilled list.
                                findViewById<RecyclerView>(R.id.car_view).adapter = sortAdapter
                            }
                            dismissLoading(null)
                        }

                        override fun onServiceError(response: BaseResponse<ProvinceBean>) {
                            dismissLoading(null)
                        }

                        override fun onNetError(e: Throwable) {
                            dismissLoading(null)
                            ExceptionHandle.handleException(e)
                        }
                    })
                }

        // The tapped brand's id must be non-null and convertible to Int before the family popup
        // opens.
        sortAdapter.setOnItemClickListener { adapter, view, position ->
            brand_id = SourceDateList[position].id!!.toInt()
            initPopupWindow()
        }

        findViewById<CarSideBar>(R.id.car_sideBar).setOnLetterTouchedChangeListener {
            // -1 means no entry matches the touched letter, so the list is not scrolled.
            val index = sortAdapter.getLetterPosition(it)
            if (index != -1){
                findViewById<RecyclerView>(R.id.car_view).scrollToPosition(index)
            }
        }
    }

    override fun start() {

    }

    protected fun initPopupWindow() {
        // Reuses the main layout for the popup; only its list is used, so the letter side bar is
        // hidden.
        val popView = layoutInflater.inflate(R.layout.pop_car, null)
        val name_recy = popView.findViewById<RecyclerView>(R.id.car_view)
        popView.findViewById<CarSideBar>(R.id.car_sideBar).visibility = View.GONE
        // 800 px wide and full height; the true argument makes the popup focusable.
        popupWindow = PopupWindow(popView, 800, ViewGroup.LayoutParams.MATCH_PARENT, true)
        // from never changes from Location.RIGHT.ordinal, so this check always passes and the
        // animation is always set.
        if (Location.RIGHT.ordinal === from) {
            popupWindow!!.animationStyle = R.style.AnimationRightFade
        }

        name_recy.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = cityAdapter
        }

        val drawable = ColorDrawable(Color.WHITE)
        popupWindow!!.setBackgroundDrawable(drawable)
        // The anchor is this screen's own window; Gravity.RIGHT with y = 500 places the popup
        // against the right edge, 500 px down.
        popupWindow!!.showAtLocation(window.decorView, Gravity.RIGHT, 0, 500)
        // Dims this screen's window behind the popup; the dismiss listener restores it.
        backgroundAlpha(0.5f)

        baseContext.getCommonMap()
                .run {
                    // Sends the brand_id stored by the last brand tap.
                    put("brand_id",brand_id)
                    ApiServerResponse.getInstence().getEvaluationFamilyInfo(this,object : RetrofitObserver<BaseResponse<ProvinceBean>>(this@CarBrandActivity) {
                        override fun onSuccess(response: BaseResponse<ProvinceBean>) {
                            cityAdapter.apply {
                                CityDateList?.clear()
                                CityDateList?.addAll(response.data.list!!)
                                // Reassigning the adapter makes the popup list show the refilled
                                // families.
                                name_recy.adapter = cityAdapter
                            }
                            dismissLoading(null)
                        }

                        override fun onServiceError(response: BaseResponse<ProvinceBean>) {
                            dismissLoading(null)
                        }

                        override fun onNetError(e: Throwable) {
                            dismissLoading(null)
                            ExceptionHandle.handleException(e)
                        }
                    })
                }

        // Closing this popup puts the window back to full opacity.
        popupWindow!!.setOnDismissListener(popupDismissListener())

        // Runs on each popup opening and replaces the listener on the single lazily built adapter;
        // a tap opens the vehicle popup on top of this one.
        cityAdapter.setOnItemClickListener { adapter, view, position ->
            family_id = CityDateList[position].id!!.toInt()
            initVehiclePopupWindow()
        }

    }

    protected fun initVehiclePopupWindow() {
        val popView = layoutInflater.inflate(R.layout.pop_car, null)
        val name_recy = popView.findViewById<RecyclerView>(R.id.car_view)
        popView.findViewById<CarSideBar>(R.id.car_sideBar).visibility = View.GONE

        // Narrower than the family popup, and its height follows its content.
        popupWindow = PopupWindow(popView, 600, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        if (Location.RIGHT.ordinal === from) {
            popupWindow!!.animationStyle = R.style.AnimationRightFade
        }

        name_recy.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = vehicleAdapter
        }

        val drawable = ColorDrawable(Color.WHITE)
        popupWindow!!.setBackgroundDrawable(drawable)
        popupWindow!!.showAtLocation(window.decorView, Gravity.RIGHT, 0, 500)
        backgroundAlpha(0.5f)

        baseContext.getCommonMap()
                .run {
                    // Sends the family_id stored by the last family tap.
                    put("family_id",family_id)
                    ApiServerResponse.getInstence().getEvaluationDetailVehicleInfo(this,object : RetrofitObserver<BaseResponse<ProvinceBean>>(this@CarBrandActivity) {
                        override fun onSuccess(response: BaseResponse<ProvinceBean>) {
                            vehicleAdapter.apply {
                                vehicleDateList?.clear()
                                vehicleDateList?.addAll(response.data.list!!)
                                name_recy.adapter = vehicleAdapter
                            }
                            dismissLoading(null)
                        }

                        override fun onServiceError(response: BaseResponse<ProvinceBean>) {
                            dismissLoading(null)
                        }

                        override fun onNetError(e: Throwable) {
                            dismissLoading(null)
                            ExceptionHandle.handleException(e)
                        }
                    })
                }

        popupWindow!!.setOnDismissListener(popupDismissListener())

        // Takes the tapped vehicle's fields, stores them both in the Bundle and under the same
        // keys in SPUtil, then opens the search screen with type 7.
        vehicleAdapter.setOnItemClickListener { adapter, view, position ->
            brandname = vehicleDateList[position].brandname
            familyname = vehicleDateList[position].familyname
            salesdesc = vehicleDateList[position].salesdesc
            familyid = vehicleDateList[position].autohomeid
            Bundle().run {
                putInt("type", 7)
                putString("brandname", brandname)
                putString("familyname", familyname)
                putString("salesdesc", salesdesc)
                putInt("familyid", familyid)
                putInt("type", 7)
                SPUtil.putString(this@CarBrandActivity, "brandname", brandname)
                SPUtil.putString(this@CarBrandActivity, "familyname", familyname)
                SPUtil.putString(this@CarBrandActivity, "salesdesc", salesdesc)
                SPUtil.putInt(this@CarBrandActivity, "familyid", familyid)
                startActivity(Intent(this@CarBrandActivity, HomeSearchActivity::class.java).putExtras(this))
            }
            // Closing this screen after the launch means pressing back from the search screen does
            // not return to it.
            finish()
        }
    }

    /**
     * Added to both popups, so closing either one returns the window to full opacity.
     */
    inner class popupDismissListener : PopupWindow.OnDismissListener {

        override fun onDismiss() {
            backgroundAlpha(1f)
        }
    }

    /**
     * Writes the alpha into the window's layout params and assigns them back so the change is
     * applied; 0.5f dims the window and 1f restores it.
     */
    fun backgroundAlpha(bgAlpha: Float) {
        val lp = window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        window.attributes = lp
    }

}
