/*
 * Shows a paged list of query orders for one order type, filtered by a car brand picked in a
 * spinner and by a VIN fragment typed into a text field. loadData is the one path for list
 * requests: it reads type, CURRENT_PAGE, carID and the text field, then on success clears or
 * appends baseList and hands it to the adapter. Refresh, load-more, the text watcher, spinner
 * selection, lazyLoad and onResume each reset or step CURRENT_PAGE before calling it. Taps on rows
 * and their buttons set isResume and open detail, report or search screens, some only after a
 * detail or create request. As a result, the list reloads from page 1 when the fragment resumes.
 */
package com.prirerex.easycheck.ui.fragment.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.classic.common.MultipleStatusView
import com.prirerex.easycheck.MyApplication
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseFragment
import com.prirerex.easycheck.bean.CarTypeEntity
import com.prirerex.easycheck.bean.OrderEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.ui.activity.home.HomeSearchActivity
import com.prirerex.easycheck.ui.activity.order.OrderActivity
import com.prirerex.easycheck.ui.activity.order.OrderConfirmActivity
import com.prirerex.easycheck.ui.activity.order.ReportInfoActivity
import com.prirerex.easycheck.ui.adapter.MyAdapter
import com.prirerex.easycheck.ui.adapter.OrderType2Adapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import cn.jpush.android.api.JPushInterface

class OrderTypeFragment2 : BaseFragment() {

    /**
     * Set to true by every row tap and row-button tap, before any branch is chosen. onResume reads
     * it once, clears it and reloads page 1, so returning from any screen opened here refreshes
     * the list.
     */
    var isResume: Boolean = false

    private var baseList = arrayListOf<OrderEntity.ListBean>()
    /**
     * lazy caches its first result. If the fragment is not attached to an activity on first
     * access, the adapter stays null for the fragment's whole life, and the !! uses in initView
     * would then throw.
     */
    private val mAdapter: OrderType2Adapter? by lazy { if (activity != null) OrderType2Adapter(baseList) else null }
    /**
     * Sent as "type" in list, brand and detail requests and put into every navigation bundle. The
     * button branch that creates an order overwrites it with 4, so later requests from this
     * instance use 4 until initView reads the argument again.
     */
    var type :Int = 0

    /**
     * Brand id sent as "brand" in every list request. It starts at 0 and changes only when the
     * spinner reports a selection. loadCar uses it to re-select the same brand after rebuilding
     * the spinner.
     */
    var carID = 0

    companion object {
        /**
         * type is also kept in the arguments, so a fragment recreated by the system takes it back
         * in initView.
         */
        fun setInstance(type: Int): OrderTypeFragment2 {
            val fragment = OrderTypeFragment2()
            fragment.arguments = Bundle().apply { putInt("type", type) }
            fragment.type = type
            return fragment
        }
    }


    /**
     * Starts again at page 1, so a load-more position left from an earlier visit is not reused for
     * the first load.
     */
    override fun lazyLoad() {
        CURRENT_PAGE = 1
        loadData()
    }

    /**
     * The layout must contain the multipleStatusView, refreshLayout, recycler, car_ll, vin_text
     * and spinner ids, because each is looked up by id through requireView below.
     */
    override fun getLayoutId(): Int = R.layout.common_list_top10

    /**
     * Backs the brand spinner. The spinner listener indexes into it by position, so its order must
     * match what the spinner shows.
     */
    private var carList = arrayListOf<CarTypeEntity.ListBean>()
    /**
     * Everything here depends on the view existing, and loadData reads the VIN field through
     * requireView. For that reason, list loads must not run before this method has set up the
     * view.
     */
    override fun initView(){
        // Restores type from the arguments written by setInstance. A fragment built without those
        // arguments throws here because of the !!.
        type = arguments!!.getInt("type")
        // Hands the status view to the base class, which is assumed to use it for its loading and
        // status display.
        mLayoutStatusView = requireView().findViewById(R.id.multipleStatusView)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            //刷新
            CURRENT_PAGE = 1
            loadData()
        }
        // The page is stepped before the request. If that request fails, loadData's error
        // callbacks step it back, so the same page is asked for again on the next pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            CURRENT_PAGE += 1
            loadData()
        }
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.recycler)
        mRecyclerView.setHasFixedSize(true)
        // The list sits in a layout with its own scrolling parent, so nested scrolling is turned
        // off and the outer layout handles the gestures.
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context)
        mRecyclerView.adapter = mAdapter
        mAdapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                this@OrderTypeFragment2.isResume = true
                //点进去操作
                val item = adapter.getItem(position) as OrderEntity.ListBean
                // This one bundle is captured by the request callbacks below and filled only when
                // the response arrives.
                var bundle = Bundle()

                // status2 picks the target screen. A value of 1 first fetches the full order and
                // then opens a screen chosen by the fragment's type. Values 2 and 3 go straight to
                // ReportInfoActivity, with 3 also passing status2 along. Any other value opens
                // nothing, but isResume has already been set.
                when (item.status2) {
                    1 -> {
                        // With type 4 the fetched order goes to OrderActivity under "orderCar".
                        // Every other type sends it to OrderConfirmActivity under "orderInfo".
                        if (type == 4) {
                            showLoading()
                            val parameter: MutableMap<String, Any> = getCommonMap(context!!)
                            parameter["type"] = item.type
                            parameter["item_id"] = item.id
                            // The detail request sends the row's own type and id, not the
                            // fragment's type. The fragment's type is added to the bundle only
                            // after the response arrives.
                            ApiServerResponse.getInstence().getOrderDetail(parameter, object : RetrofitObserver<BaseResponse<OrderEntity>>(this@OrderTypeFragment2){

                                override fun onSuccess(response: BaseResponse<OrderEntity>) {
                                    bundle.putParcelable("orderCar", response.data)
                                    bundle.putInt("type", type)
                                    startActivity(Intent(context, OrderActivity::class.java).putExtras(bundle))
                                    // Loading is dismissed after startActivity on success and in
                                    // both error callbacks, so the spinner never outlives the
                                    // request.
                                    dismissLoading(requireView().findViewById(R.id.refreshLayout))
                                }


                                override fun onServiceError(response: BaseResponse<OrderEntity>) {
                                    dismissLoading(requireView().findViewById(R.id.refreshLayout))
                                }


                                override fun onNetError(e: Throwable) {
                                    dismissLoading(requireView().findViewById(R.id.refreshLayout))
                                    ExceptionHandle.handleException(e)
                                }
                            })
                        } else {
                            showLoading()
                            val parameter: MutableMap<String, Any> = getCommonMap(context!!)
                            parameter["type"] = item.type
                            parameter["item_id"] = item.id
                            ApiServerResponse.getInstence().getOrderDetail(parameter, object : RetrofitObserver<BaseResponse<OrderEntity>>(this@OrderTypeFragment2){


                                override fun onSuccess(response: BaseResponse<OrderEntity>) {
                                    bundle.putParcelable("orderInfo", response.data)
                                    bundle.putInt("type", type)
                                    startActivity(Intent(context, OrderConfirmActivity::class.java).putExtras(bundle))
                                    dismissLoading(requireView().findViewById(R.id.refreshLayout))
                                }


                                override fun onServiceError(response: BaseResponse<OrderEntity>) {
                                    dismissLoading(requireView().findViewById(R.id.refreshLayout))
                                }


                                override fun onNetError(e: Throwable) {
                                    dismissLoading(requireView().findViewById(R.id.refreshLayout))
                                    ExceptionHandle.handleException(e)
                                }
                            })
                        }
                    }

                    2 -> {
                        // Report screens get the row's fields directly from the list item, with no
                        // extra request. The key "vinId" differs from the "vin" key used for the
                        // search screen.
                        bundle.putInt("inquire_id", item.id)
                        bundle.putInt("type", type)
                        bundle.putString("vinId", item.vin)
                        bundle.putString("car_name", item.car_name)
                        bundle.putString("create_time", item.create_time)
                        bundle.putInt("is_look", item.is_look)
                        this@OrderTypeFragment2.startActivity(Intent(context, ReportInfoActivity::class.java).putExtras(bundle))
                    }
                    3 -> {
                        bundle.putInt("inquire_id", item.id)
                        bundle.putInt("type", type)
                        bundle.putString("vinId", item.vin)
                        bundle.putString("car_name", item.car_name)
                        bundle.putString("create_time", item.create_time)
                        bundle.putInt("is_look", item.is_look)
                        bundle.putInt("status2",item.status2)
                        this@OrderTypeFragment2.startActivity(Intent(context, ReportInfoActivity::class.java).putExtras(bundle))
                    }
                }

            }
        }

        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            this@OrderTypeFragment2.isResume = true
            var bundle = Bundle()
            var item = adapter.getItem(position) as OrderEntity.ListBean
            when (view.id) {
                // The row button acts only when status2 is 3 or 2. For status2 3, row types 3, 6
                // and 7 open the search screen with the VIN, and every other type creates a new
                // query order. Any other status2 value makes the button do nothing.
                R.id.btn -> if (3 == item.status2) {
                    when {
                        item.type == 3 -> {
                            bundle.putInt("type", type)
                            bundle.putString("vin", item.vin)
                            startActivity(Intent(context, HomeSearchActivity::class.java).putExtras(bundle))
                        }
                        item.type == 6 -> {
                            bundle.putInt("type", type)
                            bundle.putString("vin", item.vin)
                            startActivity(Intent(context, HomeSearchActivity::class.java).putExtras(bundle))
                        }
                        item.type == 7 -> {
                            bundle.putInt("type", type)
                            bundle.putString("vin", item.vin)
                            startActivity(Intent(context, HomeSearchActivity::class.java).putExtras(bundle))
                        }
                        else -> {
                            // This assignment changes the fragment-wide type, not just this
                            // request. Later loadData and loadCar calls, and the bundles built by
                            // later taps, all carry 4.
                            type = 4
                            showLoading()
                            val parameter: MutableMap<String, Any> = getCommonMap(context!!)
                            parameter["type"] = 4
                            parameter["vin"] = item.vin.toString()
                            // The push registration id from JPush is sent with the create request.
                            // This lets the server address this device for the new order.
                            parameter["registration_id"] = JPushInterface.getRegistrationID(
                                    context)
                            ApiServerResponse.getInstence().createQueryOrder(parameter, object : RetrofitObserver<BaseResponse<OrderEntity>>(
                                    this@OrderTypeFragment2
                            ) {

                                // The created order is opened in OrderActivity under "orderCar"
                                // alone. Unlike the detail path, no "type" is put into this
                                // bundle.
                                override fun onSuccess(response: BaseResponse<OrderEntity>) {
                                    val bundle = Bundle()
                                    bundle.putParcelable("orderCar", response.data)
                                    startActivity(Intent(context, OrderActivity::class.java).putExtras(bundle))
                                }

                                override fun onServiceError(response: BaseResponse<OrderEntity>) {
                                    // The server's message is shown as a toast before loading is
                                    // dismissed, so the user sees why the order was not created.
                                    showToast(this@OrderTypeFragment2, response.msg)
                                    dismissLoading(null)
                                }

                                override fun onNetError(e: Throwable) {
                                    dismissLoading(null)
                                    ExceptionHandle.handleException(e)

                                }
                            })

                        }
                    }
                } else if (2 == item.status2) {
                    when {
                        // For status2 2, row types 1, 2, 4 and 5 each send the same create request
                        // with type 4 and the row's VIN. Unlike the status2 3 branch, they leave
                        // the fragment's type unchanged. Row types 3, 6 and 7 open search instead,
                        // and any other type does nothing.
                        item.type == 1 -> {
                            showLoading()
                            val parameter: MutableMap<String, Any> = getCommonMap(context!!)
                            parameter["type"] = 4
                            parameter["vin"] = item.vin.toString()
                            parameter["registration_id"] = JPushInterface.getRegistrationID(
                                    context)
                            ApiServerResponse.getInstence().createQueryOrder(parameter, object : RetrofitObserver<BaseResponse<OrderEntity>>(
                                    this@OrderTypeFragment2
                            ) {

                                override fun onSuccess(response: BaseResponse<OrderEntity>) {
                                    val bundle = Bundle()
                                    bundle.putParcelable("orderCar", response.data)
                                    startActivity(Intent(context, OrderActivity::class.java).putExtras(bundle))
                                }

                                override fun onServiceError(response: BaseResponse<OrderEntity>) {
                                    showToast(this@OrderTypeFragment2, response.msg)
                                    dismissLoading(null)
                                }

                                override fun onNetError(e: Throwable) {
                                    dismissLoading(null)
                                    ExceptionHandle.handleException(e)

                                }
                            })
                        }
                        item.type == 2 -> {
                            showLoading()
                            val parameter: MutableMap<String, Any> = getCommonMap(context!!)
                            parameter["type"] = 4
                            parameter["vin"] = item.vin.toString()
                            parameter["registration_id"] = JPushInterface.getRegistrationID(
                                    context)
                            ApiServerResponse.getInstence().createQueryOrder(parameter, object : RetrofitObserver<BaseResponse<OrderEntity>>(
                                    this@OrderTypeFragment2
                            ) {

                                override fun onSuccess(response: BaseResponse<OrderEntity>) {
                                    val bundle = Bundle()
                                    bundle.putParcelable("orderCar", response.data)
                                    startActivity(Intent(context, OrderActivity::class.java).putExtras(bundle))
                                }

                                override fun onServiceError(response: BaseResponse<OrderEntity>) {
                                    showToast(this@OrderTypeFragment2, response.msg)
                                    dismissLoading(null)
                                }

                                override fun onNetError(e: Throwable) {
                                    dismissLoading(null)
                                    ExceptionHandle.handleException(e)

                                }
                            })
                        }
                        item.type == 4 -> {
                            showLoading()
                            val parameter: MutableMap<String, Any> = getCommonMap(context!!)
                            parameter["type"] = 4
                            parameter["vin"] = item.vin.toString()
                            parameter["registration_id"] = JPushInterface.getRegistrationID(
                                    context)
                            ApiServerResponse.getInstence().createQueryOrder(parameter, object : RetrofitObserver<BaseResponse<OrderEntity>>(
                                    this@OrderTypeFragment2
                            ) {

                                override fun onSuccess(response: BaseResponse<OrderEntity>) {
                                    val bundle = Bundle()
                                    bundle.putParcelable("orderCar", response.data)
                                    startActivity(Intent(context, OrderActivity::class.java).putExtras(bundle))
                                }

                                override fun onServiceError(response: BaseResponse<OrderEntity>) {
                                    showToast(this@OrderTypeFragment2, response.msg)
                                    dismissLoading(null)
                                }

                                override fun onNetError(e: Throwable) {
                                    dismissLoading(null)
                                    ExceptionHandle.handleException(e)

                                }
                            })
                        }
                        item.type == 5 -> {
                            showLoading()
                            val parameter: MutableMap<String, Any> = getCommonMap(context!!)
                            parameter["type"] = 4
                            parameter["vin"] = item.vin.toString()
                            parameter["registration_id"] = JPushInterface.getRegistrationID(
                                    context)
                            ApiServerResponse.getInstence().createQueryOrder(parameter, object : RetrofitObserver<BaseResponse<OrderEntity>>(
                                    this@OrderTypeFragment2
                            ) {

                                override fun onSuccess(response: BaseResponse<OrderEntity>) {
                                    val bundle = Bundle()
                                    bundle.putParcelable("orderCar", response.data)
                                    startActivity(Intent(context, OrderActivity::class.java).putExtras(bundle))
                                }

                                override fun onServiceError(response: BaseResponse<OrderEntity>) {
                                    showToast(this@OrderTypeFragment2, response.msg)
                                    dismissLoading(null)
                                }

                                override fun onNetError(e: Throwable) {
                                    dismissLoading(null)
                                    ExceptionHandle.handleException(e)

                                }
                            })
                        }
                        // Same search hand-off as in the status2 3 branch. The bundle carries the
                        // fragment's current type, which may be 4 if an earlier tap created an
                        // order.
                        item.type == 3 -> {
                            bundle.putInt("type", type)
                            bundle.putString("vin", item.vin)
                            startActivity(Intent(context, HomeSearchActivity::class.java).putExtras(bundle))
                        }
                        item.type == 6 -> {
                            bundle.putInt("type", type)
                            bundle.putString("vin", item.vin)
                            startActivity(Intent(context, HomeSearchActivity::class.java).putExtras(bundle))
                        }
                        item.type == 7 -> {
                            bundle.putInt("type", type)
                            bundle.putString("vin", item.vin)
                            startActivity(Intent(context, HomeSearchActivity::class.java).putExtras(bundle))
                        }
                    }
                }
            }
        }

        // The VIN is copied only when the long-pressed child is the vin view. The listener returns
        // true for every registered child, so those long presses are always consumed.
        mAdapter!!.setOnItemChildLongClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as OrderEntity.ListBean
            if (R.id.vin == view.id) {
                // The clipboard service is read from the host activity. activity!! throws if the
                // fragment has been detached when the long press arrives.
                val cm = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                // 将文本内容放到系统剪贴板里。
                val mClipData = ClipData.newPlainText("Label", item.vin)
                cm!!.setPrimaryClip(mClipData)
                showToast(this@OrderTypeFragment2, "VIN码已复制到剪贴板")
            }
            true
        }
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.car_ll)
        // The brand and VIN filter row is switched visible here in code. Without this, the spinner
        // and search field filled by loadCar and the text watcher would not be shown.
        linearLayout.visibility = View.VISIBLE

        requireView().findViewById<EditText>(R.id.vin_text).addTextChangedListener(object : TextWatcher {
            // A reload happens only when the field becomes empty or holds exactly 6 characters.
            // For example, typing "AB12CD" reloads on the sixth character, and deleting one
            // character back to 5 does nothing. Clearing the field reloads the unfiltered list,
            // and lengths of 1 to 5 or 7 and more never trigger a load.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString() != "") {
                    if (editable.length == 6) {
                        CURRENT_PAGE = 1
                        loadData()
                    }
                }else{
                    CURRENT_PAGE = 1
                    loadData()
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Every list request goes through here. It builds the parameters from the current type, page,
     * brand and VIN text, and the callbacks decide whether baseList is replaced, extended or left
     * as it is.
     */
    fun loadData(){
        showLoading()
        val parameter : MutableMap<String, Any> = getCommonMap(context!!)
        parameter["type"] = type
        parameter["page"] = CURRENT_PAGE
        parameter["brand"] = carID
        // The raw field text is sent each time, so an empty field sends an empty section_vin, and
        // a 7-character value typed later is still sent on the next refresh or scroll.
        parameter["section_vin"] = requireView().findViewById<EditText>(R.id.vin_text).text.toString()
        ApiServerResponse.getInstence().inquiryOrder(parameter, object : RetrofitObserver<BaseResponse<OrderEntity>>(this){

            override fun onSuccess(response: BaseResponse<OrderEntity>) {
                // If the adapter was never created, the list update is skipped, but loading is
                // still dismissed below.
                mAdapter?.let {
                    // An empty or null list on page 1 shows the empty layout and returns early; on
                    // a later page it falls through and adds nothing.
                    if (response.data.list.isNullOrEmpty()) {
                        if (CURRENT_PAGE <= 1) {
                            //显示空布局
                            requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                            dismissLoading(requireView().findViewById(R.id.refreshLayout))
                            // The return leaves onSuccess itself, because let is inline. That is
                            // why loading is dismissed on the line just above: the dismiss at the
                            // end of onSuccess is never reached on this path.
                            return
                        }
                    }
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                    // A page shorter than PAGE_CAPACITY ends paging. For instance, if
                    // PAGE_CAPACITY were 10, a page of 7 items stops further load-more. An empty,
                    // non-null later page also counts as short, while a null later page skips this
                    // check.
                    if (response.data.list != null && PAGE_CAPACITY > response.data.list!!.size) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    // On page 1 the old rows are dropped before the new ones are added, so a
                    // refresh or a new filter replaces the list instead of appending to it.
                    if (CURRENT_PAGE == 1) {
                        baseList.clear()
                    }
                    baseList.addAll(response.data.list.orEmpty())
                    // The same baseList instance is passed every time, so the adapter's data and
                    // the fragment's list stay one object.
                    it.setNewData(baseList)
                }
                dismissLoading(requireView().findViewById(R.id.refreshLayout))
            }


            // Server and network errors both switch to the error layout. The current list is kept
            // but hidden behind it, and a failed later page is asked for again next time.
            override fun onServiceError(response: BaseResponse<OrderEntity>) {
                // Only pages after the first are stepped back. For example, a failed load-more
                // from 2 to 3 leaves CURRENT_PAGE at 2, so the next pull asks for page 3 again,
                // while a failed page 1 stays at 1.
                if (CURRENT_PAGE > 1) CURRENT_PAGE--
                dismissLoading(requireView().findViewById(R.id.refreshLayout))
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
            }


            override fun onNetError(e: Throwable) {
                if (CURRENT_PAGE > 1) CURRENT_PAGE--
                dismissLoading(requireView().findViewById(R.id.refreshLayout))
                ExceptionHandle.handleException(e)
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
            }
        })
    }

    private val stringBuffer = StringBuffer()

    /**
     * This fills the brand spinner, keeping the brand chosen before if it is still listed. An
     * empty or null brand list leaves the previous spinner adapter and listener in place.
     */
    private fun loadCar(){
        // The request map is built from the application context instead of the fragment's. The
        // brand request carries only the current type, with no page or filter.
        val parameter : MutableMap<String, Any> = getCommonMap(MyApplication.context!!)
        parameter.put("type", type)
        ApiServerResponse.getInstence().CarBrandList(parameter, object : RetrofitObserver<BaseResponse<CarTypeEntity>>(this){
            override fun onSuccess(response: BaseResponse<CarTypeEntity>) {
                // The old brands are dropped before the response is checked, so an empty reply
                // leaves carList empty.
                carList.clear()
                if (!response.data.list.isNullOrEmpty()){
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                    carList.addAll(response.data.list!!)
                    // A new adapter and listener are installed on every successful load, replacing
                    // the previous ones on the same spinner.
                    val myAdapter = MyAdapter(context, carList)
                    requireView().findViewById<Spinner>(R.id.spinner).adapter = myAdapter
                    requireView().findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        public override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                            // The selected row's id becomes the brand filter, and the list
                            // restarts from page 1 so it is not mixed with rows from the previous
                            // brand.
                            carID = carList[position].id
                            CURRENT_PAGE = 1
                            loadData()
                        }

                        public override fun onNothingSelected(adapterView: AdapterView<*>) {}
                    }
                    // indexOfFirst gives -1 when the kept brand is no longer in the list, and
                    // maxOf turns that into 0. For example, with carID still 0 and no brand whose
                    // id is 0, the first brand is selected, and the listener then sets carID to
                    // that brand's id.
                    requireView().findViewById<Spinner>(R.id.spinner).setSelection(maxOf(0, carList.indexOfFirst { it.id == carID }))
                }
                dismissLoading(requireView().findViewById(R.id.refreshLayout))
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before loading, so one tap causes exactly one forced page-1 reload
        // on the next resume.
        if(isResume){
            isResume = false
            CURRENT_PAGE = 1
            loadData()
        }


        // Each resume replaces the spinner adapter, which fires selection again for the kept brand
        // and reloads the list.
        loadCar()
    }

}
