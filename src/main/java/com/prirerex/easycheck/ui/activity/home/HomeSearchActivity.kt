/*
 * Runs one vehicle query screen whose form and title depend on an integer type from the launching
 * intent. The user gets a 17-character VIN into the form by typing it, by picking a history row or
 * by photographing it, then fills in city, brand, date and, for some types, engine and plate, and
 * submits a query order. The VIN is mirrored into SPUtil under car_vin on every text change and on
 * OCR success, and setInfo prefers that saved value over the intent's VIN. initData loads the
 * history list for the current type, and onResume reloads it only after a history row or one of
 * its buttons was clicked. A successful order opens the confirmation screen and finishes this one,
 * and onDestroy empties the mydata preferences.
 */
package com.prirerex.easycheck.ui.activity.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.StringUtils
import com.dede.vin_component.keyboard.VinKeyboard
import com.dede.vin_component.view.TextWatcherImpl
import com.dede.vin_component.view.VinEditText
import com.prirerex.easycheck.Constants
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.OrderEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.ui.activity.MainActivity
import com.prirerex.easycheck.ui.activity.login.H5InfoActivity
import com.prirerex.easycheck.ui.activity.order.CarBrandActivity
import com.prirerex.easycheck.ui.activity.order.OrderConfirmActivity
import com.prirerex.easycheck.ui.activity.order.PopProvinceActivity
import com.prirerex.easycheck.ui.activity.order.ReportInfoActivity
import com.prirerex.easycheck.ui.adapter.OrderType3Adapter
import com.prirerex.easycheck.utils.CustomDatePicker
import com.prirerex.easycheck.utils.SPUtil
import com.prirerex.easycheck.utils.TransInformation
import com.prirerex.easycheck.widget.camera.CropActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.winterpei.LicensePlateView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_home_search.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

@Suppress("DEPRECATION")
class HomeSearchActivity : BaseActivity(), LicensePlateView.InputListener {
    /**
     * Both InputListener callbacks are empty; createQueryOrder reads the plate straight from
     * et_car_num.
     */
    override fun inputComplete(content: String?) {}

    override fun deleteContent() {}

    private var mPlateView: LicensePlateView? = null
    private var mContainer: RelativeLayout? = null

    /**
     * Query kind from the intent extra type, 0 when absent. setInfo maps 1 to 7 to titles and
     * visible fields, and the same value also selects the history list, the order tab and the H5
     * page; the start_query button can change it later.
     */
    private var type = 0

    var now: String? = null
    /**
     * VIN from the intent or from a history row; setInfo writes it into et_vin only when it is not
     * empty.
     */
    private var vin = ""
    private var engine_tex: String? = null
    private var city_name: String? = null
    private var city_id: Int = 0
    private var brandname: String? = null
    private var familyid: Int = 0
    private var familyname: String? = null
    private var salesdesc: String? = null
    private var province_id = 0
    /**
     * Set by history row clicks so that returning to this screen reloads the list in onResume,
     * which clears it before reloading.
     */
    private var isResume = false
    private var title: String = ""

    /**
     * Backing list of the adapter; initData refills it in place rather than replacing it.
     */
    private var baseList = arrayListOf<OrderEntity.ListBean>()

    /**
     * Built on first use with baseList, so the adapter and this activity share one list object.
     */
    private val mAdapter: OrderType3Adapter by lazy {
        OrderType3Adapter(baseList)
    }

    private var status2: Int? = 0

    override fun layoutId(): Int = R.layout.activity_home_search

    @SuppressLint("SetTextI18n")
    override fun initView() {
        //防止键盘顶起布局
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setStatusBar()

        intent.extras?.let {
            type = it.getInt("type")
            vin = it.getString("vin", "")
            // The counter is 17 minus the current length, so a 5-character VIN reads 已输入5位，还差12位.
            var hint_num = vin.length
            var editNum = 17 - hint_num
            tv_hint.text = "已输入" + hint_num + "位，还差" + editNum + "位"
            // setInfo runs before the text watcher below is attached, so this first setText does
            // not write car_vin.
            setInfo()
        }

        // These values are read from SPUtil only here; nothing in onResume reads them again.
        city_name = SPUtil.getString(this, "city_name", "")
        city_id = SPUtil.getInt(this, "city_id", 0)
        province_id = SPUtil.getInt(this, "province_id", 0)
        brandname = SPUtil.getString(this, "brandname", "")
        familyid = SPUtil.getInt(this, "familyid", 0)
        familyname = SPUtil.getString(this, "familyname", "")
        salesdesc = SPUtil.getString(this, "salesdesc", "")

        if (city_name != null) {
            car_city.text = city_name
        } else {
            car_city.hint = "请选择上牌城市"
        }
        if (brandname != null) {
            car_brand.text = brandname + familyname + salesdesc
        } else {
            car_brand.hint = "请选择品牌车型"
        }

        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // After VinKeyboard is bound to et_vin, the watcher updates the counter and stores the
        // whole text as car_vin after each change, so the last typed VIN is what later calls to
        // setInfo and createQueryOrder find saved.
        VinKeyboard(this, et_vin);
        et_vin.addTextChangedListener(VinEditText.VinTextWatcher(et_vin, object : TextWatcherImpl() {
            override fun afterTextChanged(s: Editable) {
                var hint_num = s.length
                var editNum = 17 - hint_num
                tv_hint.text = "已输入" + hint_num + "位，还差" + editNum + "位"
                SPUtil.putString(baseContext,"car_vin",et_vin.text.toString())
            }
        }))

        //历史查询列表
        recycler.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { base, view, position ->
            isResume = true
            val item = base.getItem(position) as OrderEntity.ListBean
            val bundle = Bundle()
            // Only status2 values 2 and 3 open the report, with the same extras, and 3 also passes
            // status2. Value 1 or any other value does nothing beyond marking the list for reload.
            when (item.status2) {
                1 -> {

                }
                2 -> {
                    bundle.putInt("inquire_id", item.id)
                    bundle.putInt("type", type)
                    bundle.putString("vinId", item.vin)
                    bundle.putString("car_name", item.car_name)
                    bundle.putString("create_time", item.create_time)
                    bundle.putInt("is_look", item.is_look)
                    startActivity(Intent(baseContext, ReportInfoActivity::class.java).putExtras(bundle))
                }
                3 -> {

                    bundle.putInt("inquire_id", item.id)
                    bundle.putInt("type", type)
                    bundle.putString("vinId", item.vin)
                    bundle.putString("car_name", item.car_name)
                    bundle.putString("create_time", item.create_time)
                    bundle.putInt("is_look", item.is_look)
                    bundle.putInt("status2", item.status2)
                    startActivity(Intent(baseContext, ReportInfoActivity::class.java).putExtras(bundle))
                }
            }

        }
        mAdapter.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            isResume = true
            val item = baseQuickAdapter.getItem(position) as OrderEntity.ListBean
            when (view.id) {
                R.id.start_query -> {
                    // Only a row with status2 3 refills the form: a row of type 1 switches this
                    // screen to type 2 and any other row to type 1, then setInfo redraws with the
                    // row's VIN, or an empty string when it is null.
                    if (3 == item.status2) {
                        var type = 1
                        if (item.type == 1) type = 2
                        // The local type shadows the field, hence the qualified assignment.
                        this@HomeSearchActivity.type = type
                        vin = item.vin ?: ""
                        setInfo()
                    }
                }
            }
        }
        // Long-pressing a row's VIN text copies that VIN as plain text under the label Label.
        mAdapter.setOnItemChildLongClickListener { baseQuickAdapter, view, position ->
            val item = baseQuickAdapter.getItem(position) as OrderEntity.ListBean
            when (view.id) {
                R.id.vin -> {
                    //获取剪贴板管理器：
                    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // 创建普通字符型ClipData
                    val mClipData = ClipData.newPlainText("Label", item.vin)
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData)
                    showToast(this@HomeSearchActivity, "VIN码已复制到剪贴板")
                }
            }
            // Returning true reports the long press as handled.
            true
        }


        btn.setOnClickListener {
            // An order is created only after checkInfo accepts the VIN length and the agreement
            // checkbox.
            if (checkInfo()) {
                createQueryOrder()
            }
        }
        // Maps this screen's type to the order tab index (tabs 车况 4, 车型识别 3, 违章 6, 车辆估价 7):
        // types 4 and 6 give type minus 4 (0 and 2), 综合 (5) gives 0 (the 车况 tab holds it), other
        // types give type minus 2 (type 3 gives 1).
        his_order.setOnClickListener {
            val bundle = Bundle()
            // currTabIndex 2 goes to MainActivity together with orderIndex, and this screen then
            // closes.
            bundle.putInt("currTabIndex", 2)
            if (type == 4 || type == 6) {
                bundle.putInt("orderIndex", type - 4)
            } else {
                bundle.putInt("orderIndex", if (type == 5) 0 else type - 2)
            }

            startActivity(
                Intent(this, MainActivity::class.java)
                    .putExtras(bundle)
            )
            finish()
        }

        sec_title.setOnClickListener {
            // The H5 page type is this screen's type plus 3, so type 4 asks for page 7; url_1
            // always asks for page 3.
            var type_url = type + 3
            val bundle = Bundle()
            bundle.putInt("type", type_url)
            startActivity(Intent(this, H5InfoActivity::class.java).putExtras(bundle))
        }
        url_1.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 3)
            startActivity(Intent(this, H5InfoActivity::class.java).putExtras(bundle))
        }

        car_city_lay.setOnClickListener {
            startActivity(Intent(baseContext, PopProvinceActivity::class.java))
        }
        car_brand_lay.setOnClickListener {
            startActivity(Intent(baseContext, CarBrandActivity::class.java))
        }
        car_time_lay.setOnClickListener {
            DatePicker()
        }
        et_car_re.setOnClickListener {
            // Each click looks up the plate view and its keyboard container again and hands the
            // keyboard that container; mPlateView is read nowhere else here.
            mPlateView = findViewById(R.id.et_car_num);
            mContainer = findViewById(R.id.rlPlateNumber);
            mPlateView!!.setInputListener(this)
            mPlateView!!.showLastView()
            mPlateView!!.hideLastView()
            mPlateView!!.setKeyboardContainerLayout(mContainer);
        }

    }

    private fun DatePicker() {
        // now is both the latest selectable time and the initial one; the earliest is 2008-01-01
        // 00:00.
        now =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(
                Date()
            )
        val mDatePicker = CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(time: String) { // 回调接口，获得选中的时间
                // If the picked time comes back in the same yyyy-MM-dd HH:mm form, the first 7
                // characters keep year and month, so 2015-06-12 08:30 shows as 2015-06, which
                // reg_date later sends.
                car_time.text = time.substring(0, 7)
            }
        }, "2008-01-01 00:00", now!!)

        mDatePicker.showSpecificTime(false) // 不显示时和分
        mDatePicker.setIsLoop(false) // 不允许循环滚动
        mDatePicker.show(now) // 初始化时间
    }

    private fun checkInfo(): Boolean {
        // A missing or short VIN is refused with the toast's own words.
        if (StringUtils.isTrimEmpty(et_vin.text.toString()) || et_vin.length() < 17) {
            showToast(this, "请输入17位VIN码")
            return false;
        }
        // The VIN is checked first, so each attempt shows at most one toast.
        if (!apply_entry_select_cb.isChecked) {
            showToast(this, "同意《查询报告服务协议》")
            return false;
        }
        return true
    }

    override fun initData() {
        showLoading()
        // The history request is the common map from getCommonMap plus the current type.
        val map = getCommonMap(baseContext)
        map["type"] = type
        ApiServerResponse.getInstence()
            .inquiryIndexOrder(map, object :
                RetrofitObserver<BaseResponse<OrderEntity>>(this) {
                override fun onSuccess(response: BaseResponse<OrderEntity>) {
                    baseList.clear()
                    // Rows are replaced only on success; on a service or network error the old
                    // rows stay and only the loading view is dismissed.
                    baseList.addAll(response.data.list!!)
                    mAdapter.setNewData(baseList)
                    dismissLoading(null)
                }

                override fun onServiceError(response: BaseResponse<OrderEntity>) {
                    dismissLoading(null)
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading(null)
                    ExceptionHandle.handleException(e)
                }
            })
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setInfo() {
        // The saved car_vin is applied after the intent VIN, so a non-empty saved value wins:
        // intent VIN A with saved VIN B leaves B in the field.
        if ("" != vin) {
            et_vin.setText(vin)
        }
        if (SPUtil.getString(this, "car_vin", "") != "") {
            et_vin.setText(SPUtil.getString(this, "car_vin", ""))
        }
        // Types 2 and 6 reveal the engine and plate inputs (the hint marks the engine optional for
        // 2), and 7 reveals car_vehicle. A type outside 1 to 7 keeps title at its last value,
        // which is empty on the first call.
        when (type) {
            1 -> {
                title = "维保记录"
                title_tv.text = "维保查询"
            }
            2 -> {
                title = "碰撞记录"
                title_tv.text = "碰撞查询（查出险）"
                et_engine.visibility = View.VISIBLE
                et_car_num.visibility = View.VISIBLE
                et_engine.transformationMethod = TransInformation()
                et_engine.hint = "请输入发动机号（选填）"
            }
            3 -> {
                title = "车型识别"
                title_tv.text = "车型识别"
            }
            4 -> {
                title = "车况查询"
                title_tv.text = "车况查询"
            }
            5 -> {
                title = "综合查询"
                title_tv.text = "综合查询"
            }
            6 -> {
                title = "违章查询"
                title_tv.text = "违章记录"
                et_engine.visibility = View.VISIBLE
                et_car_num.visibility = View.VISIBLE
                et_engine.transformationMethod = TransInformation()
                et_engine.hint = "请输入发动机号"
            }
            7 -> {
                title = "车辆估价"
                title_tv.text = "车辆估价"
                car_vehicle.visibility = View.VISIBLE
            }
        }

        mTopBar.setTitle(title)
    }

    private fun createQueryOrder() {
        showLoading()
        // Order parameters are the common map plus type, VIN, engine and plate, the family id, the
        // registration month from car_time, city and province ids, mileage text and the JPush
        // registration id.
        val map = getCommonMap(baseContext)
        map["type"] = type
        val getvin = SPUtil.getString(this,"car_vin", "")
        val postvin = et_vin.text.toString()
        if (getvin == ""&&getvin==null){
            map["vin"] = getvin
        }else{
            map["vin"] = postvin
        }

        engine_tex = et_engine.text.toString()
        // Engine number and plate are sent for types 2 and 6, where these fields are visible. Every
        // other type sends empty strings.
        if (type == 2 || type == 6) {
            map["engine"] = engine_tex.toString()
            map["numberplate"] = et_car_num.editContent.toString()
        } else {
            map["engine"] = ""
            map["numberplate"] = ""
        }

        map["auto_home_id"] = familyid
        map["reg_date"] = car_time.text.toString()
        map["city"] = city_id
        map["province_id"] = province_id
        map["miles"] = car_num.text.toString()
        var id = JPushInterface.getRegistrationID(this)
        map["registration_id"] = id
        ApiServerResponse.getInstence()
            .createQueryOrder(map, object :
                RetrofitObserver<BaseResponse<OrderEntity>>(this) {
                override fun onSuccess(response: BaseResponse<OrderEntity>) {
                    val bundle = Bundle()
                    // The returned OrderEntity travels as a Parcelable together with the type.
                    // This screen finishes right after, and only the error paths dismiss the
                    // loading view.
                    bundle.putParcelable("orderInfo", response.data)
                    bundle.putInt("type", type)
                    startActivity(Intent(baseContext, OrderConfirmActivity::class.java)
                        .putExtras(bundle))
                    finish()
                }

                override fun onServiceError(response: BaseResponse<OrderEntity>) {
                    // A service error shows the server's msg and leaves the form filled for
                    // another try.
                    showToast(this@HomeSearchActivity, response.msg)
                    dismissLoading(null)
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading(null)
                    ExceptionHandle.handleException(e)
                }
            })
    }

    /**
     * 图像识别vin
     */
    fun vinOcr(view: View) {
        // The crop screen opens whether or not the permissions were granted, because granted is
        // ignored. The subscription is tied to the activity through addSubscribe.
        val disposable = RxPermissions(this).request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
            .subscribe { granted ->
                val intent = Intent(baseContext, CropActivity::class.java)
                // The crop screen gets its frame ratio, width share, colors, hint and output path;
                // its result comes back in onActivityResult under Constants.RESULT_CODE_1.
                intent.putExtra("ratio_width", 855)
                intent.putExtra("ratio_height", 541)
                intent.putExtra("percent_width", 0.8f)
                intent.putExtra("mask_color", 0x2F000000)
                intent.putExtra("rect_corner_color", Color.GREEN)
                intent.putExtra("text_color", Color.WHITE)
                intent.putExtra("hint_text", "请将方框对准VIN拍照")
                val externalStorageDirectory = Environment.getExternalStorageDirectory()
                // The output file sits in CameraCardCrop under external storage and is named by
                // the current milliseconds, so each shot gets its own file.
                val path = externalStorageDirectory.absolutePath + "/CameraCardCrop/" + System.currentTimeMillis() + ".jpg"
                intent.putExtra("IMAGE_PATH", path)
                startActivityForResult(intent, Constants.RESULT_CODE_1)
            }
        addSubscribe(disposable)
    }

    /**
     * vin识别功能
     */
    private fun imageVin(paths: String) {
        showLoading()
        // The cropped photo is uploaded as one multipart part named image, typed image/jpeg, under
        // the file's own name.
        val file = File(paths)
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        val body = MultipartBody.Part.createFormData("image", file.name, requestFile)
        ApiServerResponse.getInstence()
            .imageVin(body, object :
                RetrofitObserver<BaseResponse<String>>(this@HomeSearchActivity) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<String>) {
                    dismissLoading(null)
                    // The recognized text fills et_vin and is saved as car_vin, so setInfo and
                    // createQueryOrder see it later.
                    et_vin.setText(response.data)
                    SPUtil.putString(baseContext, "car_vin",response.data)
                }

                override fun onServiceError(response: BaseResponse<String>) {
                    showToast(this@HomeSearchActivity, response.msg)
                    dismissLoading(null)
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading(null)
                    ExceptionHandle.handleException(e)
                }
            })
    }

    override fun start() {

    }

    override fun onResume() {
        super.onResume()
        // The flag is reset before initData, so each history click causes one reload.
        if (isResume) {
            isResume = false
            initData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only requestCode is checked here, so the path is read whatever the result code is.
        if (requestCode == Constants.RESULT_CODE_1) {
            try {
                // A null data throws here, and the catch only prints it.
                val image_paths = data!!.getStringExtra("IMAGE_PATH")
                imageVin(image_paths)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            val bundle = data!!.extras
        }
    }

    @SuppressLint("WrongConstant")
    override fun onDestroy() {
        // Every entry in the mydata preferences is removed, and commit writes the change
        // synchronously before the activity is torn down.
        val msp = this.getSharedPreferences("mydata", Context.MODE_APPEND).edit()
        msp.clear()
        msp.commit()
        super.onDestroy()
    }
}
