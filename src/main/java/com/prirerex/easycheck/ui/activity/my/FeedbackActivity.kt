/*
 * Collects a feedback text and up to six images, then submits them in two requests. Images chosen
 * in the picker come back in onActivityResult, are appended to pathResult and redrawn by
 * loadSystemImg, whose delete buttons remove entries from that same list. Pressing commit runs
 * checkInfo, then updateImgs uploads every chosen file; only when that upload succeeds does
 * userFeedback send the text with the image string the server returned, and the screen closes once
 * that second call succeeds. The loading dialog is shown before the upload and dismissed in every
 * callback of both requests.
 */
package com.prirerex.easycheck.ui.activity.my

import android.Manifest
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.classic.common.MultipleStatusView
import com.prirerex.easycheck.Constants
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.ImageEntity
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.utils.picture.PictureSelectUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_feedback.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * describe：意见反馈
 */

class FeedbackActivity : BaseActivity(), View.OnClickListener {

    override fun layoutId(): Int {

        return  R.layout.activity_feedback

    }

    override fun initView() {

        setStatusBar()
        mLayoutStatusView = findViewById<MultipleStatusView>(R.id.multipleStatusView)
        mTopBar.setTitle("意见反馈")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        commit.setOnClickListener(this)

        // Passing null draws only the add tile, with a pick limit of six.
        loadSystemImg(null)

    }

    override fun initData() {

    }

    override fun start() {
        initData()
    }

    override fun onClick(v: View?) {
        when (v!!.getId()){
            R.id.commit->{
                //提交反馈
                if (checkInfo()) {
                    updateImgs(pathResult)
                }
            }
        }
    }

    private fun checkInfo():Boolean{
        // isTrimEmpty counts whitespace-only text as empty, so a description of only spaces is
        // rejected.
        if (StringUtils.isTrimEmpty(content.text.toString())){

            showToast("请输入投诉描述")
            return false

        }
        if (pathResult.size == 0){

            showToast("请上传图片")
            return false

        }
        return true

    }

    /**
     * Paths of the chosen images in the order they were added; grown by onActivityResult, shrunk
     * by the delete buttons and read by updateImgs.
     */
    private val pathResult = ArrayList<String>()

    /**
     * 重新绘制已选图片列表，未满6张时追加添加按钮
     */
    private fun loadSystemImg(pathResult: ArrayList<String>?) {
        if (img_flexbox.childCount > 0) {
            // Every call rebuilds the flexbox from scratch, so the index captured by each delete
            // listener matches the list as it is now.
            img_flexbox.removeAllViews()
        }
        var picSize = 0
        if (pathResult != null) {
            picSize = pathResult.size
            for (i in pathResult.indices) {
                val item = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                val img = item.findViewById<ImageView>(R.id.img)
                val del = item.findViewById<ImageView>(R.id.del)
                Glide.with(this).load(pathResult[i]).into(img)
                // Removing by the captured index works because the redraw right after it recreates
                // every listener with fresh indices; deleting index 1 of three paths leaves two,
                // now at 0 and 1.
                del.setOnClickListener { pathResult.removeAt(i)
                    loadSystemImg(pathResult)}
                img_flexbox.addView(item)
            }
        }
        val item = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)
        if (6 != picSize) {
            val choose_img = item.findViewById<RelativeLayout>(R.id.choose_img)
            img_flexbox.addView(item)
            choose_img.setOnClickListener {
                RxPermissions(this)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA)
                        .subscribe(Consumer<Boolean> {
                            //选择相册
                            val maxNum: Int
                            if (pathResult != null) {
                                // The picker limit is the remaining room: with 2 images already
                                // chosen, maxNum is 6 - 2 = 4.
                                maxNum = 6 - pathResult.size
                            } else {
                                maxNum = 6
                            }
                            // onActivityResult matches this request code to collect the chosen
                            // paths.
                            PictureSelectUtils.SelectSystemPhoto(this, Constants.RESULT_CODE_1, maxNum)
                        })
                        .let { addSubscribe(it) }

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.RESULT_CODE_1) {
            try {
                // Any exception while reading or drawing the result is caught and only printed, so
                // the screen stays open.
                if (Matisse.obtainPathResult(data) != null) {
                    val list = Matisse.obtainPathResult(data)
                    // New picks are appended, so earlier selections are kept.
                    pathResult.addAll(list)
                    loadSystemImg(pathResult)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 上传图片
     * @param paths
     */
    private fun updateImgs(paths: List<String>) {
        val params = HashMap<String, RequestBody>()
        for (i in paths.indices) {
            val file = File(paths[i])
            // The key carries a filename after the part name images[], and the index prefix keeps
            // keys distinct: two files both named a.jpg from different folders become 0_a.jpg and
            // 1_a.jpg instead of one overwriting the other in the map. Every file is sent as
            // image/jpeg, whatever its real format.
            params["images[]\"; filename=\"" + i + "_" + file.getName()] = RequestBody.create(MediaType.parse("image/jpeg"), file)
        }
        showLoading()
        ApiServerResponse.getInstence().uploadImgs(params, object : RetrofitObserver<BaseResponse<ImageEntity>>(this) {
            override fun onServiceError(response: BaseResponse<ImageEntity>) {
                showToast(response.getMsg())
                dismissLoading(null)
            }

            override fun onSuccess(response: BaseResponse<ImageEntity>) {
                dismissLoading(null)
                // The image string from the upload response becomes opinion_img in the second
                // request; imgs must be non-null here or the !! throws.
                userFeedback(response.getData().imgs!!)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)

            }
        })
    }

    private fun userFeedback(img:String) {

        val params = getCommonMap(baseContext)
        params["opinion"] = content.text.toString()
        params["opinion_img"] = img
        ApiServerResponse.getInstence().userFeedback(params, object : RetrofitObserver<BaseResponse<String>>(this) {
            override fun onSuccess(response: BaseResponse<String>) {
                dismissLoading(null)
                showToast(response.getMsg())
                // The screen closes only after the server accepts the feedback; on either error it
                // stays open with the text and images kept, so commit can be pressed again.
                finish()

            }

            override fun onServiceError(response: BaseResponse<String>) {

                dismissLoading(null)
                showToast(response.getMsg())

            }

            override fun onNetError(e: Throwable) {

                dismissLoading(null)
                ExceptionHandle.handleException(e)

            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
