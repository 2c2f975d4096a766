/*
 * Wraps each server endpoint as a method that takes the request observable from the shared
 * Retrofit service, applies a common RxUtil transformer and subscribes the caller's observer to
 * it. Callers get the one instance through getInstence and pass either a parameter map or
 * multipart data, together with a RetrofitObserver typed to the expected BaseResponse payload.
 * Map-based calls first run the map through DecodeUtil.decodeParams, while the three upload calls
 * hand their data to the service unchanged. No method returns anything, so results and errors
 * reach the caller only through the observer's callbacks.
 */
package com.prirerex.easycheck.net;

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
import com.prirerex.easycheck.utils.RxUtil;
import com.prirerex.easycheck.utils.entryption.DecodeUtil;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Holds no request state of its own: every method fetches the service from
 * RetrofitManager.INSTANCE at call time, so one instance can serve all screens, and a change to
 * the service is seen by later calls.
 */
public class ApiServerResponse {

    /**
     * Lazily created shared instance; stays null until the first getInstence call.
     */
    private static ApiServerResponse apiServerResponse;

    /**
     * Returns the shared instance, creating it on first use. The outer null check skips the lock
     * once the instance exists. The inner check runs while the class lock is held, so a thread
     * that waited on the lock does not replace an instance that another thread created in the
     * meantime.
     */
    public static ApiServerResponse getInstence() {
        if (apiServerResponse == null) {
            synchronized (ApiServerResponse.class) {
                if (apiServerResponse == null) {
                    apiServerResponse = new ApiServerResponse();
                }
            }
        }
        return apiServerResponse;
    }

    /**
     * Pattern used by every map-based call below. The converted params go to the matching service
     * method, which yields an observable. compose applies RxUtil's shared transformer, and
     * subscribe hands the observable to callBack, which then receives the success or error result.
     * The type witness on rxObservableSchedulerHelper must match the observer's BaseResponse type,
     * or the chain will not compile.
     */
    public void getHomeBanner(Map<String, Object> params, RetrofitObserver<BaseResponse<BannerEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .getHomeBanner(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<BannerEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Same chain as getHomeBanner, but the observer receives a TitleEntity payload.
     */
    public void getTopAnnouncement(Map<String, Object> params, RetrofitObserver<BaseResponse<TitleEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .getTopAnnouncement(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<TitleEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers an InformationEntity; the paged list calls further down use InformationListEntity
     * instead.
     */
    public void getPopularInformation(Map<String, Object> params, RetrofitObserver<BaseResponse<InformationEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .getPopularInformation(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<InformationEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a ClassificationEntity payload through the shared chain.
     */
    public void getClassification(Map<String, Object> params, RetrofitObserver<BaseResponse<ClassificationEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .getClassification(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<ClassificationEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Its payload type, InformationListEntity, is shared with MyCollection, so list-handling
     * observers can be reused between the two.
     */
    public void getInformationList(Map<String, Object> params, RetrofitObserver<BaseResponse<InformationListEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .getInformationList(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<InformationListEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * loginCode and getLogin both deliver a UserEntity, so one observer type can handle either
     * login path. They differ only in which service endpoint receives the params.
     */
    public void loginCode(Map<String, Object> params, RetrofitObserver<BaseResponse<UserEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .loginCode(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<UserEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Same payload type as loginCode; the params go to the getLogin endpoint instead.
     */
    public void getLogin(Map<String, Object> params, RetrofitObserver<BaseResponse<UserEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .getLogin(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<UserEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * getNote and register deliver a bare String payload, so the observer gets no structured
     * entity to read.
     */
    public void getNote(Map<String, Object> params, RetrofitObserver<BaseResponse<String>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .getNote(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<String>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a String payload, like getNote.
     */
    public void register(Map<String, Object> params, RetrofitObserver<BaseResponse<String>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .register(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<String>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }


    /**
     * Returns a UserEntity like the login calls, not the String returned by the neighbouring
     * account calls.
     */
    public void bindPhone(Map<String, Object> params, RetrofitObserver<BaseResponse<UserEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .bindPhone(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<UserEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * The wrapper keeps the capitalised service name ForgetPassword as it is; the payload is a
     * String.
     */
    public void ForgetPassword(Map<String, Object> params, RetrofitObserver<BaseResponse<String>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .ForgetPassword(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<String>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * PersonalInformation and ModifyUserInformation both deliver a UserEntity, so a screen can
     * refresh its user data from either response.
     */
    public void PersonalInformation(Map<String, Object> params, RetrofitObserver<BaseResponse<UserEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .PersonalInformation(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<UserEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * The payload type matches PersonalInformation.
     */
    public void ModifyUserInformation(Map<String, Object> params, RetrofitObserver<BaseResponse<UserEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .ModifyUserInformation(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<UserEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Sends one multipart part to the service as given, with no DecodeUtil step. The caller must
     * build the MultipartBody.Part, including its form name and body.
     */
    public void uploadImg(MultipartBody.Part file, RetrofitObserver<BaseResponse<String>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .uploadImg(file)
                .compose(RxUtil.<BaseResponse<String>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }


    /**
     * Takes a map of ready-built RequestBody values, also passed through without DecodeUtil. It
     * answers with an ImageEntity, not the String that uploadImg returns.
     */
    public void uploadImgs(Map<String, RequestBody> params, RetrofitObserver<BaseResponse<ImageEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .uploadImgs(params)
                .compose(RxUtil.<BaseResponse<ImageEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }


    /**
     * The lower-camel wrapper calls the service method UserFeedback. The names differ in case, so
     * search the service interface for that spelling.
     */
    public void userFeedback(Map<String, Object> params, RetrofitObserver<BaseResponse<String>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .UserFeedback(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<String>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Calls the service method ChangePassword; only the case of the first letter differs from the
     * wrapper name.
     */
    public void changePassword(Map<String, Object> params, RetrofitObserver<BaseResponse<String>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .ChangePassword(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<String>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers an H5Entity payload.
     */
    public void AboutUs(Map<String, Object> params, RetrofitObserver<BaseResponse<H5Entity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .AboutUs(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<H5Entity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a ServiceEntity payload.
     */
    public void CustomerService(Map<String, Object> params, RetrofitObserver<BaseResponse<ServiceEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .CustomerService(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<ServiceEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Reuses InformationListEntity, the same payload as getInformationList.
     */
    public void MyCollection(Map<String, Object> params, RetrofitObserver<BaseResponse<InformationListEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .MyCollection(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<InformationListEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }


    /**
     * Delivers a RecordEntity payload.
     */
    public void TransactionRecord(Map<String, Object> params, RetrofitObserver<BaseResponse<RecordEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .TransactionRecord(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<RecordEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * VerifyNewPhone, setPassword and InformationDetails all deliver an InfoEntity, so an observer
     * typed for one compiles against the others.
     */
    public void VerifyNewPhone(Map<String, Object> params, RetrofitObserver<BaseResponse<InfoEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .VerifyNewPhone(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<InfoEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Payload is InfoEntity, not the String used by changePassword and ForgetPassword.
     */
    public void setPassword(Map<String, Object> params, RetrofitObserver<BaseResponse<InfoEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .setPassword(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<InfoEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers an InfoEntity, the same type as the two calls above.
     */
    public void InformationDetails(Map<String, Object> params, RetrofitObserver<BaseResponse<InfoEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .InformationDetails(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<InfoEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * CollectInformation and cancelCollection both deliver a String, so the observer learns only
     * the outcome, not an updated entity.
     */
    public void CollectInformation(Map<String, Object> params, RetrofitObserver<BaseResponse<String>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .CollectInformation(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<String>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Payload type matches CollectInformation.
     */
    public void cancelCollection(Map<String, Object> params, RetrofitObserver<BaseResponse<String>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .cancelCollection(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<String>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * The wrapper starts lower-case but calls the service method InquiryOrder.
     */
    public void inquiryOrder(Map<String, Object> params, RetrofitObserver<BaseResponse<OrderEntity>> callBack) {
        RetrofitManager.INSTANCE.getService()
                .InquiryOrder(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<OrderEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Calls InquiryIndexOrder and shares the OrderEntity payload with inquiryOrder.
     */
    public void inquiryIndexOrder(Map<String, Object> params, RetrofitObserver<BaseResponse<OrderEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().InquiryIndexOrder(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<OrderEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Second multipart call. Like uploadImg, the part bypasses DecodeUtil and the payload is a
     * String.
     */
    public void imageVin(MultipartBody.Part file, RetrofitObserver<BaseResponse<String>> callBack) {
        RetrofitManager.INSTANCE.getService().imageVin(file)
                .compose(RxUtil.<BaseResponse<String>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * One of the calls whose payload is a KeyEntity; the others are collisionQueryPayment,
     * vehicleTypeInquiry, orderEnquiryUrl, carCondition, violationPayment, evaluationPayment and
     * shareOrder.
     */
    public void maintenanceInquiryPayment(Map<String, Object> params, RetrofitObserver<BaseResponse<KeyEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().maintenanceInquiryPayment(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<KeyEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a KeyEntity, as maintenanceInquiryPayment does.
     */
    public void collisionQueryPayment(Map<String, Object> params, RetrofitObserver<BaseResponse<KeyEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().collisionQueryPayment(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<KeyEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a KeyEntity through the shared chain.
     */
    public void vehicleTypeInquiry(Map<String, Object> params, RetrofitObserver<BaseResponse<KeyEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().vehicleTypeInquiry(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<KeyEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a KeyEntity through the shared chain.
     */
    public void orderEnquiryUrl(Map<String, Object> params, RetrofitObserver<BaseResponse<KeyEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().orderEnquiryUrl(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<KeyEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * The wrapper name is lower-case, but it calls the service method CreateQueryOrder; the
     * payload is an OrderEntity.
     */
    public void createQueryOrder(Map<String, Object> params, RetrofitObserver<BaseResponse<OrderEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().CreateQueryOrder(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<OrderEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a TopUpEntity payload.
     */
    public void topUpPackageList(Map<String, Object> params, RetrofitObserver<BaseResponse<TopUpEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().topUpPackageList(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<TopUpEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a NoticeEntity payload.
     */
    public void announcementDetails(Map<String, Object> params, RetrofitObserver<BaseResponse<NoticeEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().announcementDetails(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<NoticeEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a MsgEntity; delMessage below returns only a String.
     */
    public void myMessage(Map<String, Object> params, RetrofitObserver<BaseResponse<MsgEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().myMessage(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<MsgEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a String payload.
     */
    public void delMessage(Map<String, Object> params, RetrofitObserver<BaseResponse<String>> callBack) {
        RetrofitManager.INSTANCE.getService().delMessage(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<String>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a VersionUpdateEntity payload.
     */
    public void versionUpdate(Map<String, Object> params, RetrofitObserver<BaseResponse<VersionUpdateEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().versionUpdate(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<VersionUpdateEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a PayInfoEntity, unlike the KeyEntity-typed payment calls.
     */
    public void payBalance(Map<String, Object> params, RetrofitObserver<BaseResponse<PayInfoEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().payBalance(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<PayInfoEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a TypeEntity rather than the UserEntity used by the other login calls, so its
     * observer needs a separate type.
     */
    public void ThirdPartyLogin(Map<String, Object> params, RetrofitObserver<BaseResponse<TypeEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().ThirdPartyLogin(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<TypeEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * carModelList and CarBrandList both deliver a CarTypeEntity, so one observer type serves both
     * lookups.
     */
    public void carModelList(Map<String, Object> params, RetrofitObserver<BaseResponse<CarTypeEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().carModelList(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<CarTypeEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * The wrapper keeps the capitalised service name GetCouponList; the payload is an
     * UnusedListEntity.
     */
    public void GetCouponList(Map<String, Object> params, RetrofitObserver<BaseResponse<UnusedListEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().GetCouponList(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<UnusedListEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers an OrderEntity, the same type as the order inquiry calls.
     */
    public void Calculation(Map<String, Object> params, RetrofitObserver<BaseResponse<OrderEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().Calculation(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<OrderEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Unlike most wrappers, this name is capitalised, while the service method it calls,
     * getInvitationInformation, is lower-case.
     */
    public void GetInvitationInformation(Map<String, Object> params, RetrofitObserver<BaseResponse<UserEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().getInvitationInformation(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<UserEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a CarTypeEntity, as carModelList does.
     */
    public void CarBrandList(Map<String, Object> params, RetrofitObserver<BaseResponse<CarTypeEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().CarBrandList(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<CarTypeEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a UserEntity, the same type as the login calls.
     */
    public void loginTokenVerify(Map<String, Object> params, RetrofitObserver<BaseResponse<UserEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().loginTokenVerify(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<UserEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }


    /**
     * Delivers a KeyEntity through the shared chain.
     */
    public void carCondition(Map<String, Object> params, RetrofitObserver<BaseResponse<KeyEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().carCondition(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<KeyEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }


    /**
     * Delivers a KeyEntity through the shared chain.
     */
    public void violationPayment(Map<String, Object> params, RetrofitObserver<BaseResponse<KeyEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().violationPayment(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<KeyEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers a KeyEntity through the shared chain.
     */
    public void evaluationPayment(Map<String, Object> params, RetrofitObserver<BaseResponse<KeyEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().evaluationPayment(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<KeyEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }


    /**
     * Delivers an OrderEntity through the shared chain.
     */
    public void getOrderDetail(Map<String, Object> params, RetrofitObserver<BaseResponse<OrderEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().getOrderDetail(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<OrderEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * First of five evaluation lookups that all deliver a ProvinceBean. Each differs only in which
     * service method receives the params.
     */
    public void getEvaluationProvince(Map<String, Object> params, RetrofitObserver<BaseResponse<ProvinceBean> > callBack) {
        RetrofitManager.INSTANCE.getService().getEvaluationProvince(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<ProvinceBean> >rxObservableSchedulerHelper())
                .subscribe(callBack);
    }
    /**
     * Delivers a ProvinceBean payload, like getEvaluationProvince.
     */
    public void getEvaluationCity(Map<String, Object> params, RetrofitObserver<BaseResponse<ProvinceBean> > callBack) {
        RetrofitManager.INSTANCE.getService().getEvaluationCity(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<ProvinceBean> >rxObservableSchedulerHelper())
                .subscribe(callBack);
    }
    /**
     * Delivers a ProvinceBean payload, like the other evaluation lookups.
     */
    public void getEvaluationBrand(Map<String, Object> params, RetrofitObserver<BaseResponse<ProvinceBean> > callBack) {
        RetrofitManager.INSTANCE.getService().getEvaluationBrand(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<ProvinceBean> >rxObservableSchedulerHelper())
                .subscribe(callBack);
    }
    /**
     * Delivers a ProvinceBean payload, like the other evaluation lookups.
     */
    public void getEvaluationFamilyInfo(Map<String, Object> params, RetrofitObserver<BaseResponse<ProvinceBean> > callBack) {
        RetrofitManager.INSTANCE.getService().getEvaluationFamilyInfo(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<ProvinceBean> >rxObservableSchedulerHelper())
                .subscribe(callBack);
    }
    /**
     * Last of the ProvinceBean-typed evaluation lookups.
     */
    public void getEvaluationDetailVehicleInfo(Map<String, Object> params, RetrofitObserver<BaseResponse<ProvinceBean> > callBack) {
        RetrofitManager.INSTANCE.getService().getEvaluationDetailVehicleInfo(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<ProvinceBean> >rxObservableSchedulerHelper())
                .subscribe(callBack);
    }


    /**
     * Delivers a KeyEntity through the shared chain.
     */
    public void shareOrder(Map<String, Object> params, RetrofitObserver<BaseResponse<KeyEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().shareOrder(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<KeyEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }

    /**
     * Delivers an OrderEntity, not the UnusedListEntity returned by GetCouponList.
     */
    public void myDiscount(Map<String, Object> params, RetrofitObserver<BaseResponse<OrderEntity>> callBack) {
        RetrofitManager.INSTANCE.getService().myDiscount(DecodeUtil.decodeParams(params))
                .compose(RxUtil.<BaseResponse<OrderEntity>>rxObservableSchedulerHelper())
                .subscribe(callBack);
    }


}
