/*
 * Declares the app's HTTP API for Retrofit. Each method maps a POST to a relative path, which is
 * resolved against the base URL set on the Retrofit instance, and returns an RxJava Observable
 * that emits the reply wrapped in BaseResponse. Most calls send a Map of parameters as form
 * fields, and the image uploads send multipart bodies instead. Callers build the parameter map,
 * invoke the method on the proxy Retrofit creates, and subscribe; the request is only sent on
 * subscription.
 */
package com.prirerex.easycheck.api;

import com.prirerex.easycheck.bean.BannerEntity;
import com.prirerex.easycheck.bean.CarTypeEntity;
import com.prirerex.easycheck.bean.ClassificationEntity;
import com.prirerex.easycheck.bean.H5Entity;
import com.prirerex.easycheck.bean.ImageEntity;
import com.prirerex.easycheck.bean.InfoEntity;
import com.prirerex.easycheck.bean.InformationEntity;
import com.prirerex.easycheck.bean.InformationListEntity;
import com.prirerex.easycheck.bean.KeyEntity;
import com.prirerex.easycheck.bean.MsgEntity;
import com.prirerex.easycheck.bean.NoticeEntity;
import com.prirerex.easycheck.bean.OrderEntity;
import com.prirerex.easycheck.bean.PayInfoEntity;
import com.prirerex.easycheck.bean.ProvinceBean;
import com.prirerex.easycheck.bean.RecordEntity;
import com.prirerex.easycheck.bean.ServiceEntity;
import com.prirerex.easycheck.bean.TitleEntity;
import com.prirerex.easycheck.bean.TopUpEntity;
import com.prirerex.easycheck.bean.TypeEntity;
import com.prirerex.easycheck.bean.UnusedListEntity;
import com.prirerex.easycheck.bean.UserEntity;
import com.prirerex.easycheck.bean.VersionUpdateEntity;
import com.prirerex.easycheck.net.BaseResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Retrofit builds the implementation of this interface, so every method needs exactly one HTTP
 * annotation and one body style. All methods here use POST. Three of them, uploadImg, uploadImgs
 * and imageVin, are multipart; the rest are form-encoded. Many methods share a reply type, so
 * changing one bean changes several parsers. KeyEntity serves the car queries, the four payment
 * calls, orderEnquiryUrl and shareOrder. OrderEntity serves order creation, calculation, the order
 * inquiries, order detail and myDiscount. Returning Observable requires an RxJava 2 call adapter
 * on the Retrofit builder.
 */
public interface ApiService {
    //更新
    @FormUrlEncoded
    @POST("versionUpdate")
     Observable<BaseResponse<VersionUpdateEntity>> versionUpdate(@FieldMap Map<String, Object> params);
    //获取首页轮播图
    @FormUrlEncoded
    @POST("HomeBanner")
     Observable<BaseResponse<BannerEntity>> getHomeBanner(@FieldMap Map<String, Object> params);
    // 获取首页置顶公告
    @FormUrlEncoded
    @POST("TopAnnouncement")
     Observable<BaseResponse<TitleEntity>> getTopAnnouncement(@FieldMap Map<String, Object> params);
    //公告详情
    @FormUrlEncoded
    @POST("AnnouncementDetails")
     Observable<BaseResponse<NoticeEntity>> announcementDetails(@FieldMap Map<String, Object> params);
    //登录
    @FormUrlEncoded
    @POST("login")
     Observable<BaseResponse<UserEntity>> getLogin(@FieldMap Map<String, Object> params);
    //登录令牌校验
    @FormUrlEncoded
    @POST("loginTokenVerify")
     Observable<BaseResponse<UserEntity>> loginTokenVerify(@FieldMap Map<String, Object> params);
    //第三方登录
    @FormUrlEncoded
    @POST("ThirdPartyLogin")
     Observable<BaseResponse<TypeEntity>> ThirdPartyLogin(@FieldMap Map<String, Object> params);
    //绑定手机号
    @FormUrlEncoded
    @POST("bindPhone")
     Observable<BaseResponse<UserEntity>> bindPhone(@FieldMap Map<String, Object> params);
    //更新个人信息
    @FormUrlEncoded
    @POST("ModifyUserInformation")
     Observable<BaseResponse<UserEntity>> ModifyUserInformation(@FieldMap Map<String, Object> params);
    //注册
    @FormUrlEncoded
    @POST("register")
     Observable<BaseResponse<String>> register(@FieldMap Map<String, Object> params);
    //获取邀请人信息
    @FormUrlEncoded
    @POST("getInvitationInformation")
     Observable<BaseResponse<UserEntity>> getInvitationInformation(@FieldMap Map<String, Object> params);
    //验证码登录
    @FormUrlEncoded
    @POST("loginCode")
     Observable<BaseResponse<UserEntity>> loginCode(@FieldMap Map<String, Object> params);
    //修改密码
    @FormUrlEncoded
    @POST("ChangePassword")
     Observable<BaseResponse<String>> ChangePassword(@FieldMap Map<String, Object> params);
    //忘记密码
    @FormUrlEncoded
    @POST("ForgetPassword")
     Observable<BaseResponse<String>> ForgetPassword(@FieldMap Map<String, Object> params);
    //上传图片
    @Multipart
    @POST("uploadImg")
     Observable<BaseResponse<String>> uploadImg(@Part MultipartBody.Part file);
    //上传多张图片
    @Multipart
    @POST("uploadImgs")
    Observable<BaseResponse<ImageEntity>> uploadImgs(@PartMap Map<String, RequestBody>  parts);
    //客户反馈
    @FormUrlEncoded
    @POST("UserFeedback")
     Observable<BaseResponse<String>> UserFeedback(@FieldMap Map<String, Object> params);
    //客服
    @FormUrlEncoded
    @POST("CustomerService")
     Observable<BaseResponse<ServiceEntity>> CustomerService(@FieldMap Map<String, Object> params);
    //资讯列表
    @FormUrlEncoded
    @POST("InformationList")
     Observable<BaseResponse<InformationListEntity>> getInformationList(@FieldMap Map<String, Object> params);
    //热门资讯
    @FormUrlEncoded
    @POST("PopularInformation")
     Observable<BaseResponse<InformationEntity>> getPopularInformation(@FieldMap Map<String, Object> params);
    //资讯分类
    @FormUrlEncoded
    @POST("InformationClassification")
     Observable<BaseResponse<ClassificationEntity>> getClassification(@FieldMap Map<String, Object> params);
    //资讯详情
    @FormUrlEncoded
    @POST("InformationDetails")
     Observable<BaseResponse<InfoEntity>> InformationDetails(@FieldMap Map<String, Object> params);
    //获取个人信息
    @FormUrlEncoded
    @POST("PersonalInformation")
     Observable<BaseResponse<UserEntity>> PersonalInformation(@FieldMap Map<String, Object> params);
    //车辆品牌列表
    @FormUrlEncoded
    @POST("carBrandList")
     Observable<BaseResponse<CarTypeEntity>> CarBrandList(@FieldMap Map<String, Object> params);
    //车型列表
    @FormUrlEncoded
    @POST("carModelList")
     Observable<BaseResponse<CarTypeEntity>> carModelList(@FieldMap Map<String, Object> params);
    //车况查询
    @FormUrlEncoded
    @POST("carConditionNew")
     Observable<BaseResponse<KeyEntity>> carCondition(@FieldMap Map<String, Object> params);
    //车型查询
    @FormUrlEncoded
    @POST("vehicleTypeInquiry")
     Observable<BaseResponse<KeyEntity>> vehicleTypeInquiry(@FieldMap Map<String, Object> params);
    //关于我们
    @FormUrlEncoded
    @POST("AboutUs")
     Observable<BaseResponse<H5Entity>> AboutUs(@FieldMap Map<String, Object> params);
    //账单记录
    @FormUrlEncoded
    @POST("TransactionRecord")
     Observable<BaseResponse<RecordEntity>> TransactionRecord(@FieldMap Map<String, Object> params);
    //创建查询订单
    @FormUrlEncoded
    @POST("CreateQueryOrderNew")
     Observable<BaseResponse<OrderEntity>> CreateQueryOrder(@FieldMap Map<String, Object> params);
    //计算订单
    @FormUrlEncoded
    @POST("calculation")
     Observable<BaseResponse<OrderEntity>> Calculation(@FieldMap Map<String, Object> params);
    //查询订单
    @FormUrlEncoded
    @POST("InquiryOrder")
     Observable<BaseResponse<OrderEntity>> InquiryOrder(@FieldMap Map<String, Object> params);
    //查询首页订单
    @FormUrlEncoded
    @POST("InquiryIndexOrder")
     Observable<BaseResponse<OrderEntity>> InquiryIndexOrder(@FieldMap Map<String, Object> params);
    //获取优惠券
    @FormUrlEncoded
    @POST("getCouponList")
     Observable<BaseResponse<UnusedListEntity>> GetCouponList(@FieldMap Map<String, Object> params);
    //余额支付
    @FormUrlEncoded
    @POST("payBalance")
     Observable<BaseResponse<PayInfoEntity>> payBalance(@FieldMap Map<String, Object> params);
    //订单查询链接
    @FormUrlEncoded
    @POST("orderEnquiryUrl")
     Observable<BaseResponse<KeyEntity>> orderEnquiryUrl(@FieldMap Map<String, Object> params);
    //估值支付
    @FormUrlEncoded
    @POST("evaluationPayment")
     Observable<BaseResponse<KeyEntity>> evaluationPayment(@FieldMap Map<String, Object> params);
    //碰撞查询支付
    @FormUrlEncoded
    @POST("CollisionQueryPayment")
     Observable<BaseResponse<KeyEntity>> collisionQueryPayment(@FieldMap Map<String, Object> params);
    //维保查询支付
    @FormUrlEncoded
    @POST("MaintenanceInquiryPayment")
     Observable<BaseResponse<KeyEntity>> maintenanceInquiryPayment(@FieldMap Map<String, Object> params);
    //违章查询支付
    @FormUrlEncoded
    @POST("violationPayment")
     Observable<BaseResponse<KeyEntity>> violationPayment(@FieldMap Map<String, Object> params);
    //分享订单
    @FormUrlEncoded
    @POST("shareOrder")
     Observable<BaseResponse<KeyEntity>> shareOrder(@FieldMap Map<String, Object> params);
    //消息列表
    @FormUrlEncoded
    @POST("MyMessage")
     Observable<BaseResponse<MsgEntity>> myMessage(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("note")
     Observable<BaseResponse<String>> getNote(@FieldMap Map<String, Object> params);
    //删除消息
    @FormUrlEncoded
    @POST("DelMessage")
     Observable<BaseResponse<String>> delMessage(@FieldMap Map<String, Object> params);
    //订单详情
    @FormUrlEncoded
    @POST("getOrderDetail")
     Observable<BaseResponse<OrderEntity>> getOrderDetail(@FieldMap Map<String, Object> params);
    //优惠金额
    @FormUrlEncoded
    @POST("myDiscount")
     Observable<BaseResponse<OrderEntity>> myDiscount(@FieldMap Map<String, Object> params);
    //上传图片识别VIN
    @Multipart
    @POST("imageVin")
     Observable<BaseResponse<String>> imageVin(@Part MultipartBody.Part file);
    //收藏资讯
    @FormUrlEncoded
    @POST("CollectInformation")
     Observable<BaseResponse<String>> CollectInformation(@FieldMap Map<String, Object> params);
    //收藏列表
    @FormUrlEncoded
    @POST("MyCollection")
     Observable<BaseResponse<InformationListEntity>> MyCollection(@FieldMap Map<String, Object> params);
    //取消收藏
    @FormUrlEncoded
    @POST("cancelCollection")
     Observable<BaseResponse<String>> cancelCollection(@FieldMap Map<String, Object> params);
    //保存新手机号
     @FormUrlEncoded
    @POST("savePhone")
     Observable<BaseResponse<InfoEntity>> VerifyNewPhone(@FieldMap Map<String, Object> params);
     //保存密码
     @FormUrlEncoded
    @POST("setPassword")
     Observable<BaseResponse<InfoEntity>> setPassword(@FieldMap Map<String, Object> params);
    //充值套餐
    @FormUrlEncoded
    @POST("topUpPackageList")
     Observable<BaseResponse<TopUpEntity>> topUpPackageList(@FieldMap Map<String, Object> params);
    //估值车辆详细信息
    @FormUrlEncoded
    @POST("getEvaluationDetailVehicleInfo")
     Observable<BaseResponse<ProvinceBean>> getEvaluationDetailVehicleInfo(@FieldMap Map<String, Object> params);
    /**
     * Posts to getEvaluationBrand and is typed with the same ProvinceBean as
     * getEvaluationDetailVehicleInfo and the family, city and province calls below. That single
     * bean class must therefore deserialize all five of these replies, and renaming or retyping
     * one of its fields affects every one of them.
     */
    @FormUrlEncoded
    @POST("getEvaluationBrand")
     Observable<BaseResponse<ProvinceBean>> getEvaluationBrand(@FieldMap Map<String, Object> params);
    /**
     * Posts to getEvaluationFamilyInfo and also returns ProvinceBean. Unless the Retrofit instance
     * validates eagerly, it checks a method's annotations only on that method's first invocation.
     * A mistake in the annotations here would then surface when this method is first called, not
     * when the proxy is created.
     */
    @FormUrlEncoded
    @POST("getEvaluationFamilyInfo")
     Observable<BaseResponse<ProvinceBean>> getEvaluationFamilyInfo(@FieldMap Map<String, Object> params);
    /**
     * Posts to getEvaluationCity with the shared ProvinceBean reply type. The returned Observable
     * emits one BaseResponse and completes. A network failure arrives as an error, and so does any
     * non-2xx HTTP status, as an HttpException, so subscribers need an error handler to avoid an
     * undelivered error.
     */
    @FormUrlEncoded
    @POST("getEvaluationCity")
     Observable<BaseResponse<ProvinceBean>> getEvaluationCity(@FieldMap Map<String, Object> params);
    /**
     * Posts to getEvaluationProvince, the last of the ProvinceBean-typed lookups. Each call
     * returns a new Observable, and every subscription to it issues its own request, so
     * subscribing twice sends the form twice. Reusing one reply across several observers needs an
     * operator such as share or cache.
     */
    @FormUrlEncoded
    @POST("getEvaluationProvince")
     Observable<BaseResponse<ProvinceBean>> getEvaluationProvince(@FieldMap Map<String, Object> params);
}
