/*
 * Shows and edits the signed-in user's profile: it loads the portrait and nickname from the
 * server, lets the user change the portrait, and hands nickname changes to UserNickNameActivity. A
 * portrait change runs in a fixed order: a storage and camera permission request, the system photo
 * picker, a circular UCrop crop, a multipart upload, and then a profile update that sends the
 * uploaded value. The isResume flag and userInfo are shared between the click handler, onResume
 * and the network callbacks. They decide when the profile is fetched again and which nickname
 * prefills the editor.
 */
package com.prirerex.easycheck.ui.activity.my

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prirerex.easycheck.Constants
import com.prirerex.easycheck.R
import com.prirerex.easycheck.base.BaseActivity
import com.prirerex.easycheck.bean.UserEntity
import com.prirerex.easycheck.getCommonMap
import com.prirerex.easycheck.showToast
import com.prirerex.easycheck.net.ApiServerResponse
import com.prirerex.easycheck.net.BaseResponse
import com.prirerex.easycheck.net.RetrofitObserver
import com.prirerex.easycheck.net.exception.ExceptionHandle
import com.prirerex.easycheck.utils.glide.GlideUtils
import com.prirerex.easycheck.utils.picture.PictureCropUtils
import com.prirerex.easycheck.utils.picture.PictureSelectUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import io.reactivex.functions.Consumer
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 *
 * @Description: 个人信息
 */
class UserInfoActivity : BaseActivity(),View.OnClickListener{

    //修改昵称
    private var isResume = false
    //当前选择的图片
    private lateinit var pathResult:  MutableList<Uri>
    //用户信息
    private   var userInfo= UserEntity()

    override fun layoutId(): Int = R.layout.activity_my_info

    override fun initView() {
        setStatusBar()
        setMLayoutStatusView(findViewById(R.id.multipleStatusView))

        mTopBar!!.setTitle("修改个人信息")
        mTopBar!!.addLeftBackImageButton().setOnClickListener { finish() }

        //头像
        findViewById<LinearLayout>(R.id.user_img_lay).setOnClickListener(this)
        //昵称
        findViewById<LinearLayout>(R.id.nick_name_lay).setOnClickListener(this)

    }

    /**
     * Builds a multipart part from the cropped file and uploads it. On success the server's
     * returned string becomes the new portrait value. On a server or network error the chain stops
     * there.
     */
    private fun updateHeadImg(paths: String){
        showLoading()
        //上传图片
        var uploadFile = File(paths)
        var fileBody = RequestBody.create(MediaType.parse("image/jpeg"), uploadFile)
        // The part uses the form field "image" and the file's own name. It is always sent as JPEG,
        // whatever the crop produced.
        var file = MultipartBody.Part.createFormData("image", uploadFile.name, fileBody)
        // The loading indicator shown above is not dismissed on success. modifyUserInformation's
        // callbacks dismiss it, so one indicator covers both requests.
        ApiServerResponse.getInstence().uploadImg(file,  object : RetrofitObserver<BaseResponse<String>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<String>) {//成功
                // response.data is the uploaded image's value, sent on as the new portrait with
                // type 1.
                modifyUserInformation(response.data)
            }

            override fun onServiceError(response: BaseResponse<String>) {
                showToast(this@UserInfoActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })

    }


    override fun initData() {
        personalInformation()
    }

    /**
     * Fetches the profile with the common request map. On success it stores the result and fills
     * the avatar, using the launcher icon as the placeholder, and the nickname view.
     */
    private fun personalInformation(){
        showLoading()
        var map = getCommonMap(baseContext)
        ApiServerResponse.getInstence().PersonalInformation(map, object :  RetrofitObserver<BaseResponse<UserEntity>>(this) {
             @SuppressLint("SetTextI18n")
             override fun onSuccess(response: BaseResponse<UserEntity>) {//成功
                 dismissLoading(null)
                 // Replaces the cached profile, so the next nickname click prefills the editor
                 // with the fresh nickname.
                 userInfo = response.data
                 GlideUtils.showImageView(this@UserInfoActivity.baseContext,R.mipmap.ic_launcher,userInfo.portrait,findViewById<QMUIRadiusImageView>(R.id.user_img))
                 findViewById<TextView>(R.id.nick_name).text = userInfo.nickname
            }

            override fun onServiceError(response: BaseResponse<UserEntity>) {
                showToast(this@UserInfoActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }

         })

    }

    /**
     * Sends type 1 with the new portrait to the same endpoint that UserNickNameActivity calls with
     * type 2 for nicknames. The returned profile then refreshes both views.
     */
    private fun modifyUserInformation(portrait:String){
        val map = getCommonMap(baseContext)
        map["type"]=1
        map["portrait"]=portrait
        // No showLoading here, because updateHeadImg already showed the indicator before the
        // upload.
        ApiServerResponse.getInstence().ModifyUserInformation(map,object :RetrofitObserver<BaseResponse<UserEntity>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<UserEntity>) {//成功
                showToast(this@UserInfoActivity, response.msg)
                dismissLoading(null)
                userInfo = response.data
                GlideUtils.showImageView(this@UserInfoActivity.baseContext,R.mipmap.ic_launcher,userInfo.portrait,findViewById<QMUIRadiusImageView>(R.id.user_img))
                findViewById<TextView>(R.id.nick_name).text = userInfo.nickname
            }

            override fun onServiceError(response: BaseResponse<UserEntity>) {
                showToast(this@UserInfoActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }

        })
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.nick_name_lay->{
                // Set before leaving so that the next onResume, when the user returns from the
                // nickname screen, reloads the profile.
                isResume = true
                val bundle = Bundle()
                bundle.putString("name",userInfo.nickname)
                startActivity(Intent(this@UserInfoActivity, UserNickNameActivity::class.java).putExtras(bundle))
            }
            R.id.user_img_lay->{
                // The subscription is passed to addSubscribe so the activity can hold it. The
                // picker is opened with request code Constants.RESULT_CODE_1, which
                // onActivityResult matches.
                val disposable = RxPermissions(this)
                    .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    .subscribe(Consumer<Boolean> { _ ->
                        PictureSelectUtils.SelectSystemPhoto(this, Constants.RESULT_CODE_1, 1)
                    })
                addSubscribe(disposable)

            }

        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so later resumes that are not returns from the
        // nickname screen do not refetch.
        if(isResume){
            isResume = false
            initData()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker result: only the first selected Uri is sent to the circular crop, and its result
        // comes back under UCrop.REQUEST_CROP.
        if (requestCode == Constants.RESULT_CODE_1) {
            try {
                // If there is no path list, nothing happens. Any exception while reading the
                // result is printed and swallowed, so the portrait stays unchanged.
                if (null != Matisse.obtainPathResult(data)) {
                    pathResult = Matisse.obtainResult(data)
                    //裁剪图片
                    PictureCropUtils.cropCirclePicture(this, pathResult[0])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == UCrop.REQUEST_CROP && null != data) {
            try {
                val resultUri = UCrop.getOutput(data)!!
                //上传图片
                updateHeadImg(resultUri.path!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun start() {}

}
