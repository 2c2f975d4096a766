/*
 * Lets the user pick a province and then a city, and passes the chosen city name to MainActivity.
 * initView loads the province list into sortAdapter and makes the letter side bar scroll to that
 * letter's row. Tapping a province stores its id and name and calls initPopupWindow. That popup
 * reuses the same layout with the side bar hidden, fetches the province's cities into cityAdapter,
 * and dims the window until it is dismissed. Picking a city starts MainActivity and finishes this
 * screen.
 */
package com.prirerex.easycheck.ui.activity.home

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
import com.prirerex.easycheck.ui.activity.MainActivity
import com.prirerex.easycheck.ui.adapter.CityAdapter
import com.prirerex.easycheck.ui.adapter.SortAdapter
import com.prirerex.easycheck.utils.SimpleSideBar
import kotlinx.android.synthetic.main.popupwindow_province.*

class LocationActivity : BaseActivity() {

    // Set from the tapped province and sent as province_id in the city request, so it must be
    // assigned before initPopupWindow runs.
    private var province_id: Int = 0
    private var province_name: String? = null
    private var city_name: String? = null
    private var city_id: Int = 0
    // Compared with a Location ordinal to choose the popup animation; no shown code changes it
    // from 0.
    private var from: Int = 0
    // Backing list for sortAdapter; it is cleared and refilled in place, never replaced, so the
    // adapter keeps the same instance.
    private var SourceDateList: ArrayList<ProvinceBean.ListBean> = ArrayList()

    private val sortAdapter: SortAdapter by lazy {
        SortAdapter(SourceDateList)
    }
    private var CityDateList: ArrayList<ProvinceBean.ListBean> = ArrayList()
    val cityAdapter: CityAdapter by lazy {
        CityAdapter(CityDateList)
    }
    private var popupWindow: PopupWindow? = null

    override fun initView() {
        setStatusBar()
        mTopBar.setTitle("选择城市")
        mTopBar.addLeftBackImageButton().setOnClickListener(View.OnClickListener {
            finish()
        })
        recy_view.setHasFixedSize(true)
        recy_view.isNestedScrollingEnabled = false
        recy_view.layoutManager = LinearLayoutManager(recy_view.context)
        recy_view.adapter = sortAdapter
        showLoading()
        ApiServerResponse.getInstence()
                .getEvaluationProvince(baseContext.getCommonMap(),
                        object : RetrofitObserver<BaseResponse<ProvinceBean>>(this) {
                            override fun onSuccess(response: BaseResponse<ProvinceBean>) {
                                sortAdapter
                                SourceDateList.clear()
                                // Clear the letter of every item that repeats the previous item's letter
                                var letter = ""
                                // letter is updated before the blanking, so it keeps the group's
                                // original letter: for A, A, A, B the second and third A become
                                // empty and B stays. Only adjacent repeats are caught, so this
                                // relies on the list arriving sorted by letter.
                                for (item in response.data.list!!) {
                                    if (item.letter.equals(letter)) {
                                        letter = item.letter!!
                                        item.letter = ""
                                    } else {
                                        letter = item.letter!!
                                    }
                                }
                                SourceDateList.addAll(response.data.list!!)
                                // Reassigning the adapter makes the RecyclerView rebuild its rows
                                // from the refilled list, since no change notification is sent.
                                recy_view.adapter = sortAdapter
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
        sortAdapter.setOnItemClickListener { adapter, view, position ->
            province_id = SourceDateList.get(position).id!!.toInt()
            province_name = SourceDateList.get(position).name
            initPopupWindow()
        }
        sideBar.setOnLetterTouchedChangeListener(object : SimpleSideBar.OnLetterTouchedChangeListener {
            override fun onTouchedLetterChange(letter: String?) {
                // -1 means no row has that letter, and the list then stays where it is.
                val position = sortAdapter.getLetterPosition(letter!!)

                if (position != -1) {
                    recy_view.scrollToPosition(position)
                }
            }

        })

    }

    override fun initData() {
    }

    override fun start() {
    }

    override fun layoutId(): Int {
        // The activity and the popup both inflate this layout; the popup's copy hides its own side
        // bar.
        return R.layout.popupwindow_province
    }

    protected fun initPopupWindow() {
        // A new popup view tree is inflated on every province tap. The recy_view declared below is
        // the popup's own list and shadows the activity's list of the same name.
        val popupWindowView = layoutInflater.inflate(R.layout.popupwindow_province, null)
        val view = popupWindowView.findViewById<SimpleSideBar>(R.id.sideBar)
        view.visibility = View.GONE
        val recy_view = popupWindowView.findViewById<RecyclerView>(R.id.recy_view)
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        popupWindow = PopupWindow(popupWindowView, 600, ViewGroup.LayoutParams.MATCH_PARENT, true)

        // from starts at 0, which equals RIGHT's ordinal, so the slide-from-right style is applied
        // unless from is changed.
        if (Location.RIGHT.ordinal == from) {// 设置Pop从右侧滑出
            popupWindow!!.animationStyle = R.style.AnimationRightFade
        }

        // 必须要给调用这个方法,否则点击popWindow潘趣(上、下、左、右)后不会消失
        val dw = ColorDrawable(Color.WHITE)
        popupWindow!!.setBackgroundDrawable(dw)
        // Shown at the right edge of the decor view with a vertical offset of 500. With the 600 px
        // width and full height, this makes the popup a side panel.
        popupWindow!!.showAtLocation(window.decorView, Gravity.RIGHT, 0, 500)

        // Dims the whole activity window to half opacity; popupDismissListener restores it to 1.0
        // when the popup closes.
        backgroundAlpha(0.5f)//0.0-1.0

        recy_view.setHasFixedSize(true)
        recy_view.isNestedScrollingEnabled = false
        recy_view.layoutManager = LinearLayoutManager(recy_view.context)
        recy_view.adapter = cityAdapter

        val map = baseContext.getCommonMap()
        // Adds the stored province_id to the common parameters so that the request returns that
        // province's cities.
        map.put("province_id", province_id)
        ApiServerResponse.getInstence()
                .getEvaluationCity(map,
                        object : RetrofitObserver<BaseResponse<ProvinceBean>>(this) {
                            override fun onSuccess(response: BaseResponse<ProvinceBean>) {
                                cityAdapter
                                // Clearing first keeps cities from a previously opened province
                                // out of the list.
                                CityDateList.clear()
                                CityDateList.addAll(response.data.list!!)
                                recy_view.adapter = cityAdapter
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
        // The listener is replaced each time a popup opens. It reads the popupWindow field, which
        // by then refers to the newest popup.
        cityAdapter.setOnItemClickListener { adapter, view, position ->
            city_name = CityDateList.get(position).name
            val bundle = Bundle()
            bundle.putString("city_name", city_name);
            bundle.putInt("currTabIndex", 0);
            bundle.putInt("orderIndex", 0);
            // This goes to MainActivity with the chosen city and both indices set to 0, then
            // closes the popup and this screen.
            startActivity(Intent(this, MainActivity::class.java).putExtras(bundle))
            popupWindow!!.dismiss()
            finish()
        }
        // 点击popWindow后从屏幕消失的消失事件监听器
        // 当popWindow消失时恢复其透明度
        popupWindow!!.setOnDismissListener(popupDismissListener())

    }

    /**
     * 根据传递过来的参数，设置透明度
     * @param bgAlpha
     */
    fun backgroundAlpha(bgAlpha: Float) {
        // Changing alpha on the params has no effect until they are assigned back to
        // window.attributes, which makes the window apply them.
        val lp = window.attributes
        lp.alpha = bgAlpha//0.0-1.0
        window.attributes = lp
    }


    // Declared inner so it can call the activity's backgroundAlpha. A new instance is registered
    // on every popup.
    inner class popupDismissListener : PopupWindow.OnDismissListener {
        /**
         * 恢复原来的透明度
         */
        override fun onDismiss() {
            backgroundAlpha(1.0f)
        }
    }

    // Only RIGHT's ordinal, 0, is used, and only in the comparison with from.
    enum class Location {
        RIGHT
    }

}
