/*
 * Lets the user pick a province and then a city, and passes that choice on to the search screen.
 * The province list is fetched on start and shown with one letter header per group, and a side bar
 * scrolls to a letter. Tapping a province stores its id and name, then opens a right-side popup
 * that fetches and lists that province's cities. Tapping a city saves the choice to preferences,
 * starts HomeSearchActivity with the ids and names, dismisses the popup and finishes, so
 * initPopupWindow must only run after a province has been chosen.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.ProvinceBean
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.ui.activity.home.HomeSearchActivity
import com.prirerex.easycheck.ui.adapter.CityAdapter
import com.prirerex.easycheck.ui.adapter.SortAdapter
import com.prirerex.easycheck.utils.SPUtil
import com.prirerex.easycheck.utils.SimpleSideBar
import kotlinx.android.synthetic.main.popupwindow_province.*

class PopProvinceActivity : BaseActivity() {
    // Set on a province tap, then sent with the city request and forwarded with the result, so it
    // must be set before initPopupWindow runs.
    private var province_id: Int = 0
    // Compared with Location.RIGHT.ordinal, which is 0, so while this stays 0 the popup gets the
    // right-fade animation.
    private var from: Int = 0
    private var city_id: Int = 0
    private var popupWindow: PopupWindow? = null
    // Backs sortAdapter and is refilled in place, so the adapter keeps the same list object.
    private var SourceDateList = ArrayList<ProvinceBean.ListBean>()
    private val sortAdapter by lazy {
        SortAdapter(SourceDateList)
    }
    private var province_name: String? = null
    private var city_name: String? = null


    override fun initView() {
        setStatusBar()
        //设置标题
        mTopBar.setTitle("选择城市")
        //设置返回按钮
        mTopBar.addLeftBackImageButton().setOnClickListener(View.OnClickListener {
            finish()
        })
        recy_view.setHasFixedSize(true)
        recy_view.isNestedScrollingEnabled = false
        recy_view.layoutManager = LinearLayoutManager(recy_view.getContext())
        recy_view.setAdapter(sortAdapter)
        showLoading()
        ApiServerResponse.getInstence().getEvaluationProvince(getCommonMap(baseContext),
                object : RetrofitObserver<BaseResponse<ProvinceBean>>(this) {

                    override fun onSuccess(response: BaseResponse<ProvinceBean>) {

                        // Holds the previous item's letter; for letters A, A, B the second A is
                        // blanked to "", so only the first item of each group shows its letter.
                        var currentLetter = ""
                        sortAdapter.apply {
                            SourceDateList.clear()
                            // 同一字母只在首项显示
                            response.data.list!!.forEach {
                                // currentLetter is read from the item before its letter is
                                // blanked, so it keeps the real letter for the next comparison.
                                if (it.letter.equals(currentLetter)) {
                                    currentLetter = it.letter!!
                                    it.letter = ""
                                } else {
                                    currentLetter = it.letter!!
                                }
                            }
                            // The whole list, blanked letters included, replaces the old contents.
                            SourceDateList.addAll(response.data.list!!)

                            // Setting the adapter again makes the list redraw with the refilled
                            // data.
                            recy_view.setAdapter(sortAdapter)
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
        sortAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Positions index SourceDateList directly, since the adapter shows that list.
                province_id = SourceDateList[position].id!!.toInt()
                province_name = SourceDateList[position].name
                initPopupWindow()
            }

        })
//        获取onTouchedLetter：匿名监听
        sideBar.setOnLetterTouchedChangeListener(object : SimpleSideBar.OnLetterTouchedChangeListener {
            override fun onTouchedLetterChange(letter: String) {
                sortAdapter.run {
                    // A result of -1 means no item has that letter, and the list is left where it
                    // is.
                    val position = getLetterPosition(letter)
                    if (position != -1) {
                        recy_view.scrollToPosition(position)
                    }
                }
            }
        })
    }


    // Shared by every popup opened from this screen, because the lazy cityAdapter is built once
    // around this list.
    var CityDateList = ArrayList<ProvinceBean.ListBean>()
    val cityAdapter by lazy {
        CityAdapter(CityDateList)
    }

    protected fun initPopupWindow() {
        val popupWindowView = layoutInflater.inflate(R.layout.popupwindow_province, null)
        // The popup inflates the same layout as the screen, so its side bar is hidden because
        // cities are not indexed by letter.
        val sideBar: SimpleSideBar = popupWindowView.findViewById(R.id.sideBar)
        sideBar.visibility = View.GONE
        val cityRecyclerView: RecyclerView = popupWindowView.findViewById(R.id.recy_view)

        // 600 px wide, full height, and focusable (the last argument), so it takes touches while
        // shown.
        popupWindow = PopupWindow(popupWindowView, 600, ViewGroup.LayoutParams.MATCH_PARENT, true)
        if (Location.RIGHT.ordinal == from) {
            popupWindow!!.animationStyle = R.style.AnimationRightFade
        }
        // A background drawable is needed for outside touches to dismiss the popup.
        val dw = ColorDrawable(Color.WHITE)
        popupWindow!!.setBackgroundDrawable(dw)
        // The popup is shown over this screen's own window. The popup's own view was inflated
        // separately above.
        popupWindow!!.showAtLocation(window.decorView, Gravity.RIGHT, 0, 500)
        // Dims this screen to half opacity; popupDismissListener puts it back to 1 when the popup
        // closes.
        backgroundAlpha(.5f)

        cityRecyclerView.setHasFixedSize(true)
        cityRecyclerView.isNestedScrollingEnabled = false
        cityRecyclerView.layoutManager = LinearLayoutManager(cityRecyclerView.getContext())
        cityRecyclerView.setAdapter(cityAdapter)
        /**
         * 获取对应地方信息
         */
        getCommonMap(baseContext).apply {
            // Adds the chosen province to the shared request parameters so the server returns only
            // that province's cities.
            put("province_id", province_id)
            ApiServerResponse.getInstence()
                    .getEvaluationCity(this, object : RetrofitObserver<BaseResponse<ProvinceBean>>(this@PopProvinceActivity) {
                        override fun onSuccess(response: BaseResponse<ProvinceBean>) {
                            cityAdapter.apply {
                                // Clearing first means a second popup never shows the cities of an
                                // earlier province.
                                CityDateList.clear()
                                CityDateList.addAll(response.data.list!!)
                                cityRecyclerView.setAdapter(cityAdapter)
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



        // Set again on each popup, replacing the previous listener on the shared adapter.
        cityAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                city_id = CityDateList[position].id!!.toInt()
                city_name = CityDateList[position].name


                val bundle = Bundle().also {
                    it.putInt("province_id", province_id)
                    it.putInt("city_id", city_id)
                    it.putString("city_name", city_name)
                    it.putString("province_name", province_name)
                    // The value 7 is passed to HomeSearchActivity as it is.
                    it.putInt("type", 7)
                    // Stores the province and city names joined with no separator; province "X"
                    // with city "Y" is saved as "XY".
                    SPUtil.putString(this@PopProvinceActivity, "city_name", "$province_name$city_name")
                    SPUtil.putInt(this@PopProvinceActivity, "province_id", province_id)
                    SPUtil.putInt(this@PopProvinceActivity, "city_id", city_id)
                }
                startActivity(Intent(this@PopProvinceActivity, HomeSearchActivity::class.java).putExtras(bundle))

                // Dismissing runs the dismiss listener, which restores full opacity before the
                // screen finishes.
                popupWindow!!.dismiss()
                finish()
            }
        })
        //弹窗关闭时恢复背景透明度
        popupWindow!!.setOnDismissListener(popupDismissListener())
    }

    //设置窗口背景透明度，弹出popupWindow时变半透明
    fun backgroundAlpha(bgAlpha: Float) {
        // The window's attributes are changed and assigned back, because the new alpha only
        // applies once they are set on the window.
        val lp = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }

    // RIGHT is the only entry, so its ordinal is 0, the value compared with from.
    enum class Location {
        RIGHT
    }

    override fun start() {
    }

    override fun layoutId(): Int {
        // The popup inflates this same layout, which is why it finds a sideBar and recy_view of
        // its own.
        return R.layout.popupwindow_province
    }

    override fun initData() {


    }

    // An inner class, so onDismiss can call this screen's backgroundAlpha.
    inner class popupDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            backgroundAlpha(1f)
        }
    }

}
