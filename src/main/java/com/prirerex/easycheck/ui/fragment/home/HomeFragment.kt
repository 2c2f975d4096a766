/*
 * initView wires the clicks and the article list, and lazyLoad fires three independent requests
 * (banners, top announcement, popular articles), each of which fills its own views when it
 * succeeds. The announcement is kept in notice so a tap can open its details. infoList is the
 * adapter's backing list, so an item click reads the id at the same position the adapter shows.
 * The city label prefers a city passed to setCity and otherwise falls back to the stored form
 * city.
 */
package com.prirerex.easycheck.ui.fragment.home

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseFragment
import com.prirerex.easycheck.bean.BannerEntity
import com.prirerex.easycheck.bean.InformationEntity
import com.prirerex.easycheck.bean.TitleEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.ui.activity.home.HomeSearchActivity
import com.prirerex.easycheck.ui.activity.home.InfoDetailsActivity
import com.prirerex.easycheck.ui.activity.home.LocationActivity
import com.prirerex.easycheck.ui.activity.home.MessageActivity
import com.prirerex.easycheck.ui.activity.home.NoticeDetailsActivity
import com.prirerex.easycheck.ui.adapter.HomeAdapter
import com.prirerex.easycheck.utils.SPUtil
import com.prirerex.easycheck.utils.glide.GlideUtils
import kotlinx.android.synthetic.main.fragment_home.*

/**
 * 首页: the city, messages, the banners, the top announcement, the seven query entries and the
 * popular articles.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {

    // Set by setCity; null lets showCity fall back to the stored city.
    private var cityName: String? = null
    // Stays null until the announcement request returns a top entry, and while it is null a tap on
    // home_notice does nothing.
    private var notice: TitleEntity.TopBean? = null
    private val infoList = ArrayList<InformationEntity.ListBean>()
    // The adapter wraps infoList itself, so refilling that list and calling notifyDataSetChanged
    // is all it takes to update the rows.
    private val homeAdapter: HomeAdapter by lazy { HomeAdapter(infoList) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        showCity()
        home_city.setOnClickListener(this)
        home_message.setOnClickListener(this)
        home_notice.setOnClickListener(this)
        // The entries open the query form with type 1 维保 … 7 车辆估价, in their layout order.
        arrayOf(home_type1, home_type2, home_type3, home_type4, home_type5, home_type6, home_type7)
            .forEachIndexed { i, entry ->
                entry.setOnClickListener {
                    // The type is the index plus one, so home_type3 (index 2) opens the form with
                    // type 3.
                    startActivity(Intent(context, HomeSearchActivity::class.java).putExtra("type", i + 1))
                }
            }
        home_recycler.layoutManager = LinearLayoutManager(context)
        home_recycler.isNestedScrollingEnabled = false
        home_recycler.adapter = homeAdapter
        homeAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context, InfoDetailsActivity::class.java).putExtra("id", infoList[position].id))
        }
    }

    override fun lazyLoad() {
        // One map of common parameters serves all three requests.
        val map = getCommonMap(requireContext())
        ApiServerResponse.getInstence().getHomeBanner(map, object : RetrofitObserver<BaseResponse<BannerEntity>>(this) {
            override fun onSuccess(response: BaseResponse<BannerEntity>) {
                // The two banner lists are joined with list before list1, and a missing list
                // counts as empty. When both are null, showBanner just empties the strip.
                showBanner(response.data.list.orEmpty() + response.data.list1.orEmpty())
            }
        })
        ApiServerResponse.getInstence().getTopAnnouncement(map, object : RetrofitObserver<BaseResponse<TitleEntity>>(this) {
            override fun onSuccess(response: BaseResponse<TitleEntity>) {
                notice = response.data.top
                // A response without a top entry sets notice back to null but leaves the old text
                // in place.
                notice?.let { home_notice.text = it.title }
            }
        })
        ApiServerResponse.getInstence().getPopularInformation(map, object : RetrofitObserver<BaseResponse<InformationEntity>>(this) {
            override fun onSuccess(response: BaseResponse<InformationEntity>) {
                // Clearing before adding means a repeated load replaces the articles instead of
                // appending to them.
                infoList.clear()
                infoList.addAll(response.data.list.orEmpty())
                homeAdapter.notifyDataSetChanged()
            }

            // Only this request overrides the error callbacks, so the other two fall back on
            // RetrofitObserver's own handling.
            override fun onServiceError(response: BaseResponse<InformationEntity>) {
                showToast(this@HomeFragment, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.home_city -> startActivity(Intent(context, LocationActivity::class.java))
            R.id.home_message -> startActivity(Intent(context, MessageActivity::class.java))
            R.id.home_notice -> notice?.let {
                startActivity(Intent(context, NoticeDetailsActivity::class.java).putExtra("id", it.id))
            }
        }
    }

    /**
     * The city MainActivity was given (from LocationActivity); the view shows it once it exists.
     */
    fun setCity(name: String?) {
        cityName = name
        // home_city does not exist before the view does. In that case only cityName is stored, and
        // initView's call to showCity picks it up later.
        if (view != null) {
            showCity()
        }
    }

    // Without a given city, the one stored under "city_name" (the query form's city) is shown.
    private fun showCity() {
        val stored = SPUtil.getString(requireContext(), "city_name", "")
        // The given city wins, then a non-empty stored city, then the prompt. For example,
        // cityName null with a stored "" shows 选择城市.
        home_city.text = cityName ?: if (stored.isNullOrEmpty()) "选择城市" else stored
    }

    private fun showBanner(items: List<BannerEntity.ListBean>) {
        home_banner.removeAllViews()
        // Every banner image gets this fixed width and the strip's full height, and images are
        // added in list order.
        val width = resources.getDimensionPixelSize(R.dimen.main_banner_width)
        for (item in items) {
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            home_banner.addView(image, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT))
            // The launcher icon is shown while loading and when loading fails.
            GlideUtils.showImageView(context, R.mipmap.ic_launcher, item.img_url, image)
        }
    }
}
