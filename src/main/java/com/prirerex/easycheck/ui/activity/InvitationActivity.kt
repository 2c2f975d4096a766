/*
 * Loads an invitation link from the server and lets the user share it or copy it to the clipboard.
 * initData stores the link in webUrl. Taps on the share icon or the invite button open a bottom
 * grid sheet, and the item picked there reaches shareWX or the clipboard. Both paths read webUrl
 * at tap time, so they use whatever value the request has written by then.
 */
package com.prirerex.easycheck.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.UserEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.ui.dialog.OrderPayDialog1
import com.prirerex.easycheck.utils.WxShareUtils
import com.prirerex.easycheck.windowSet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

/**
 * Implements View.OnClickListener itself, so a single onClick serves every view registered in
 * initView and dispatches on the view id.
 */
class InvitationActivity : BaseActivity(), View.OnClickListener {
    /**
     * Stays empty until the invitation request succeeds. A share or copy made before then carries
     * an empty link.
     */
    private var webUrl: String = ""
    private var create_time: String = ""

    /**
     * Registers four views: share icon, back arrow, invite button and rules text.
     */
    override fun initView() {
        setStatusBar()
        findViewById<ImageView>(R.id.share_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.invitation_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.rules_tt).setOnClickListener(this)
    }

    /**
     * Builds the shared request parameters from the base context and fetches the invitation data.
     * Only the success path writes webUrl.
     */
    override fun initData() {
        var map = getBaseContext().getCommonMap()

        ApiServerResponse.getInstence()
                .GetInvitationInformation(map, object : RetrofitObserver<BaseResponse<UserEntity>>(this) {
                    override fun onSuccess(response: BaseResponse<UserEntity>) {
                        // A null data or null url_address leaves the link empty.
                        webUrl = response.data?.url_address.orEmpty()
                    }

                    // A server-side failure only shows the returned message and leaves webUrl as
                    // it was.
                    override fun onServiceError(response: BaseResponse<UserEntity>) {
                        this@InvitationActivity.showToast(response.msg)
                    }

                    // Network failures go to ExceptionHandle with no toast here, and webUrl keeps
                    // its previous value.
                    override fun onNetError(e: Throwable) {
                        ExceptionHandle.handleException(e)
                    }

                })
    }

    override fun layoutId(): Int {
        return R.layout.activity_invitation
    }

    override fun start() {

    }

    /**
     * These local ids are handed to addItem and read back in the sheet listener. For example, the
     * copy item is registered with 2 and LIANJIE_ID matches it.
     */
    override fun onClick(v: View) {
        val WEIXIN_ID = 0
        val CIRCLE_ID = 1
        val LIANJIE_ID = 2
        when (v.id) {
            R.id.share_img -> {
                QMUIBottomSheet.BottomGridSheetBuilder(this)
                        .addItem(R.mipmap.ic_share_weixin, "分享到微信", WEIXIN_ID, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                        .addItem(R.mipmap.ic_share_circle, "分享到朋友圈", CIRCLE_ID, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                        .addItem(R.mipmap.ic_share_lianjie, "复制链接", LIANJIE_ID, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                        .setOnSheetItemClickListener { dialog, itemView ->
                            dialog.dismiss()
                            // Reads back the id given to addItem for the tapped item. Any other
                            // tag value matches no branch and does nothing beyond dismissing the
                            // sheet.
                            val tag: Int = itemView.tag as Int
                            when (tag) {
                                WEIXIN_ID -> {
                                    // The first item passes 0 as the share type and the second
                                    // passes 1. shareWX forwards that number unchanged to
                                    // WxShareUtils.
                                    shareWX(0)
                                }
                                CIRCLE_ID -> {
                                    shareWX(1)
                                }
                                LIANJIE_ID -> {
                                    // Copies the current webUrl as plain text under a fixed label,
                                    // then confirms with a toast.
                                    var clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                                    //创建ClipData对象，第一个参数为标签，第二个为要复制的链接
                                    var clip = ClipData.newPlainText("Label", webUrl)
                                    //设置系统剪切板的clip
                                    clipboard!!.setPrimaryClip(clip)
                                    showToast("已复制到剪贴板")
                                }
                            }
                        }
                        .build().show()
            }
            R.id.back -> {
                finish()
            }
            // Builds the same three-item sheet with the same handling as the share icon, so a
            // change to one branch should be made in both.
            R.id.invitation_btn -> {
                QMUIBottomSheet.BottomGridSheetBuilder(this)
                        .addItem(R.mipmap.ic_share_weixin, "分享到微信", WEIXIN_ID, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                        .addItem(R.mipmap.ic_share_circle, "分享到朋友圈", CIRCLE_ID, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                        .addItem(R.mipmap.ic_share_lianjie, "复制链接", LIANJIE_ID, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                        .setOnSheetItemClickListener { dialog, itemView ->
                            dialog.dismiss()
                            val tag: Int = itemView.tag as Int
                            when (tag) {
                                WEIXIN_ID -> {
                                    shareWX(0)
                                }
                                CIRCLE_ID -> {
                                    shareWX(1)
                                }
                                LIANJIE_ID -> {
                                    var clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                                    //创建ClipData对象，第一个参数为标签，第二个为要复制的链接
                                    var clip = ClipData.newPlainText("Label", webUrl)
                                    //设置系统剪切板的clip
                                    clipboard!!.setPrimaryClip(clip)
                                    showToast("已复制到剪贴板")
                                }
                            }
                        }
                        .build().show()
            }

            // windowSet runs after show(), so it works on a dialog that is already displayed.
            R.id.rules_tt -> {
                var dialog = OrderPayDialog1(this)
                dialog.show()
                this.windowSet(dialog)
            }
        }

    }

    /**
     * Shares webUrl with a fixed title and description. The launcher icon is decoded on each call
     * and used as the thumbnail, and type is passed through as the share target.
     */
    private fun shareWX(type: Int) {
        WxShareUtils.shareWeb(this, "YOUR_WX_APP_ID"
                , webUrl, "邀请注册优易查，送您免费维保查询", "专业分析，结果更精确。专业报告，车辆更放心"
                , type, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher, null))
    }
}
