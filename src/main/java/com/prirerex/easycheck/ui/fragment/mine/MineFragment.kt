/*
 * Profile screen that fetches the current user from the server and writes the fields into its
 * views. personalInformation runs on lazyLoad, each time the fragment is shown again after being
 * hidden, and in onResume after any click, because onClick sets isResume before starting the
 * target screen. Each click is dispatched by view id to one activity, except the service entry,
 * which requests the service contact and shows it in a ServiceDialog. userInfo holds the last
 * profile received and supplies the phone number handed to the account screen.
 */
package com.prirerex.easycheck.ui.fragment.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseFragment
import com.prirerex.easycheck.bean.ServiceEntity
import com.prirerex.easycheck.bean.UserEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.ui.activity.InvitationActivity
import com.prirerex.easycheck.ui.activity.my.AccountActivity
import com.prirerex.easycheck.ui.activity.my.BalanceActivity
import com.prirerex.easycheck.ui.activity.my.CacheActivity
import com.prirerex.easycheck.ui.activity.my.MyCollectionActivity
import com.prirerex.easycheck.ui.activity.my.MyDiscountActivity
import com.prirerex.easycheck.ui.activity.my.SettingActivity
import com.prirerex.easycheck.ui.activity.my.TopUpActivity
import com.prirerex.easycheck.ui.activity.my.UserInfoActivity
import com.prirerex.easycheck.ui.dialog.ServiceDialog
import com.prirerex.easycheck.utils.glide.GlideUtils
import com.prirerex.easycheck.windowSet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseFragment(), View.OnClickListener {

    // Set by every click, even one that opens no activity, and consumed by the next onResume so
    // the profile is reloaded exactly once.
    private var isResume = false
    // Written by getInstance only; the arguments Bundle stays empty, so the title is not stored
    // there.
    private var mTitle: String? = null

    // Starts as an empty UserEntity and is replaced on each successful profile load; until then,
    // the phone passed to AccountActivity comes from that default object.
    private var userInfo = UserEntity()

    companion object {
        fun getInstance(title: String): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {
        image.setOnClickListener(this)
        balance_lay.setOnClickListener(this)
        phone_lay.setOnClickListener(this)
        collection_lay.setOnClickListener(this)
        service_lay.setOnClickListener(this)
        sys_setting.setOnClickListener(this)
        coupon_lay.setOnClickListener(this)
        invitation_ll.setOnClickListener(this)
        vip_setting.setOnClickListener(this)
        chongzhi.setOnClickListener(this)
    }

    override fun lazyLoad() {
        personalInformation()
    }

    override fun onClick(v: View) {
        isResume = true
        val bundle = Bundle()

        // Ids not matched below do nothing, though isResume has already been set.
        when (v.id) {
            //头像
            R.id.image -> {
                startActivity(Intent(context, UserInfoActivity::class.java))
            }
            //我的余额
            R.id.balance_lay -> {
                startActivity(Intent(context, BalanceActivity::class.java))
            }
            //代金券
            R.id.vip_setting -> {
                startActivity(Intent(context, MyDiscountActivity::class.java))
            }
            //绑定手机号
            R.id.phone_lay -> {
                // The last loaded phone number is forwarded under the key phone.
                bundle.putString("phone", userInfo.phone)
                startActivity(Intent(context, AccountActivity::class.java).putExtras(bundle))
            }
            //我的收藏
            R.id.collection_lay -> {
                startActivity(Intent(context, MyCollectionActivity::class.java))
            }
            //邀请好友
            R.id.invitation_ll -> {
                startActivity(Intent(context, InvitationActivity::class.java))
            }
            //客服微信号
            R.id.service_lay -> {
                // Unlike the other branches, this starts no activity; it fires a request, and the
                // dialog appears only if that request succeeds.
                customerService()
            }

            //系统设置
            R.id.sys_setting -> {
                startActivity(Intent(context, SettingActivity::class.java))

            }
            //缓存清理
            R.id.coupon_lay -> {
                startActivity(Intent(context, CacheActivity::class.java))

            }
            R.id.chongzhi -> {
                startActivity(Intent(context, TopUpActivity::class.java))
            }
        }
    }

    /**
     * 个人信息
     */
    private fun personalInformation() {
        showLoading()
        // requireContext throws if the fragment is no longer attached, so this must run while it
        // is.
        val commonMap = getCommonMap(requireContext())
        ApiServerResponse.getInstence().PersonalInformation(
            commonMap,
            object : RetrofitObserver<BaseResponse<UserEntity>>(this@MineFragment) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<UserEntity>) {
                    // Passes null because this screen hands no refresh layout to dismissLoading.
                    dismissLoading(null)
                    userInfo = response.data
                    GlideUtils.showImageView(
                        context,
                        R.mipmap.ic_launcher,
                        userInfo.portrait,
                        image
                    )
                    // Every field is overwritten from the new response, so a reload after any
                    // click replaces earlier values.
                    name.text = "用户名：${userInfo.nickname}"
                    phone.text = "手机号：${userInfo.phone}"
                    // The expiry line is made visible only when member_time is a non-empty string;
                    // otherwise the view is left in whatever state it had.
                    if (userInfo.member_time != null && "" != userInfo.member_time) {
                        member.visibility = View.VISIBLE
                        member.text = "会员将于${userInfo.member_time}到期"
                    }
                    balance.text = userInfo.wallet_money
                    coupon_num.text = userInfo.not_used
                    invalid.text = userInfo.invalid
                    used.text = userInfo.used
                    wallet_discount.text = userInfo.wallet_discount
                }

                // Server errors show the response message and leave the last displayed profile in
                // place; network errors go only to ExceptionHandle.
                override fun onServiceError(response: BaseResponse<UserEntity>) {
                    showToast(this@MineFragment, response.msg)
                    dismissLoading(null)
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading(null)
                    ExceptionHandle.handleException(e)
                }
            }
        )
    }

    /**
     * 客服微信号
     */
    private fun customerService() {
        // Sends the same common parameters as the profile request, and no loading indicator is
        // shown for this call.
        val commonMap = getCommonMap(requireContext())
        ApiServerResponse.getInstence()
            .CustomerService(
                commonMap,
                object : RetrofitObserver<BaseResponse<ServiceEntity>>(this@MineFragment) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(response: BaseResponse<ServiceEntity>) {
                        val phone = response.data.phone!!
                        // The dialog is bound to the host activity, and windowSet is applied only
                        // after show() has run.
                        val dialog = ServiceDialog("客服微信号", phone, this@MineFragment.requireActivity())
                        dialog.show()
                        windowSet(this@MineFragment.requireActivity(), dialog)
                    }

                    override fun onServiceError(response: BaseResponse<ServiceEntity>) {
                        showToast(this@MineFragment, response.msg)
                    }

                    override fun onNetError(e: Throwable) {
                        ExceptionHandle.handleException(e)
                    }
                }
            )
    }

    /**
     * 拨号Dialog
     */
    private fun showMessageDialog(phone: String) {
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("是否拨打$phone")
            .addAction(
                0,
                "确定",
                QMUIDialogAction.ACTION_PROP_NEGATIVE,
                QMUIDialogAction.ActionListener { dialog, _ ->
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:$phone")
                    startActivity(intent)
                    dialog.dismiss()
                }
            )
            .create(R.style.QMUI_Dialog).show()
    }

    // Covers the case where the fragment is toggled with hide and show instead of being resumed;
    // every return to visible reloads the profile.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            personalInformation()
        }
    }

    // The reload happens only after a click has set isResume, not on every resume.
    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
            personalInformation()
        }

    }
}
