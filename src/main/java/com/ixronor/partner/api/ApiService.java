/*
 * Declares the backend calls as a Retrofit interface, implemented by the services ApiClient
 * builds; each method returns an RxJava 1 Observable that sends its request only when subscribed.
 * Form methods send the field named "data" URL-encoded, multipart methods send it as a text part
 * beside caller-built file parts, and the parameterless POSTs send an empty body. Answers are
 * parsed by Gson into BaseBean with the data type given in each signature, while the two
 * @Streaming GETs hand back the raw body.
 */
package com.ixronor.partner.api;

import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.healthcare.bean.CommodityBean;
import com.ixronor.partner.healthcare.bean.CommodityDetailBean;
import com.ixronor.partner.main.bean.SharesBean;
import com.ixronor.partner.main.bean.SysConfigBean;
import com.ixronor.partner.main.bean.VideoNews;
import com.ixronor.partner.news.bean.NewsDetaiBean;
import com.ixronor.partner.order.bean.OrderDetailBean;
import com.ixronor.partner.order.bean.OrderListBean;
import com.ixronor.partner.parcel.bean.GetParcelBean;
import com.ixronor.partner.parcel.bean.ParcelBean;
import com.ixronor.partner.parcel.bean.ParcelDetailBean;
import com.ixronor.partner.splash.bean.VersionBean;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The app's backend: every method is one path; the RequestEncoder-encoded JSON travels as the
 * "data" form field (or multipart part, beside the "files" parts of an upload).
 */
public interface ApiService {

    /**
     * Form encoding percent-escapes the Base64 characters '+', '/' and '=' inside data, e.g. '='
     * goes as %3D, and a standard form decoder restores them.
     */
    @FormUrlEncoded
    @POST("addAddress")
    Observable<BaseBean<String>> addAddress(@Field("data") String data);

    /**
     * With Object as the data type Gson builds maps, lists, strings, booleans and Doubles, so a
     * numeric value 12 arrives as 12.0 and callers must cast.
     */
    @FormUrlEncoded
    @POST("addCallRecord")
    Observable<BaseBean<Object>> addCallRecord(@Field("data") String data);

    /**
     * String data must be a JSON string, number or boolean; an object or array there makes Gson
     * throw, and the Observable ends in an error.
     */
    @FormUrlEncoded
    @POST("addComment")
    Observable<BaseBean<String>> addComment(@Field("data") String data);

    @FormUrlEncoded
    @POST("addCommentLike")
    Observable<BaseBean<Object>> addCommentLike(@Field("data") String data);

    @FormUrlEncoded
    @POST("addDynamicAttribute")
    Observable<BaseBean<Object>> addDynamicAttribute(@Field("data") String data);

    @FormUrlEncoded
    @POST("addDynamicComment")
    Observable<BaseBean<Object>> addDynamicComment(@Field("data") String data);

    @FormUrlEncoded
    @POST("addVisitRecord")
    Observable<BaseBean<Object>> addVisitRecord(@Field("data") String data);

    /**
     * data becomes a text/plain part through the scalars converter, while the file part must come
     * fully built, form name included, from the caller.
     */
    @Multipart
    @POST("addVoiceComment")
    Observable<BaseBean<String>> addVoiceComment(@Part("data") String data, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("answerMarriageSeeking")
    Observable<BaseBean<Object>> answerMarriageSeeking(@Field("data") String data);

    /**
     * A non-2xx status reaches subscribers as an HttpException and a timeout or lost connection as
     * an IOException, not as a BaseBean.
     */
    @FormUrlEncoded
    @POST("applyRefund")
    Observable<BaseBean<String>> applyRefund(@Field("data") String data);

    @FormUrlEncoded
    @POST("applyWithdraw")
    Observable<BaseBean<String>> applyWithdraw(@Field("data") String data);

    @FormUrlEncoded
    @POST("bindInviter")
    Observable<BaseBean<Object>> bindInviter(@Field("data") String data);

    @FormUrlEncoded
    @POST("bindPhone")
    Observable<BaseBean<String>> bindPhone(@Field("data") String data);

    @FormUrlEncoded
    @POST("bindWeChat")
    Observable<BaseBean<Object>> bindWeChat(@Field("data") String data);

    @FormUrlEncoded
    @POST("cancelCommentLike")
    Observable<BaseBean<Object>> cancelCommentLike(@Field("data") String data);

    @FormUrlEncoded
    @POST("cancelOrder")
    Observable<BaseBean<String>> cancelOrder(@Field("data") String data);

    @FormUrlEncoded
    @POST("checkMatchmakingType")
    Observable<BaseBean<Object>> checkMatchmakingType(@Field("data") String data);

    @FormUrlEncoded
    @POST("checkPurchase")
    Observable<BaseBean<String>> checkPurchase(@Field("data") String data);

    @FormUrlEncoded
    @POST("closeDynamic")
    Observable<BaseBean<Object>> closeDynamic(@Field("data") String data);

    @FormUrlEncoded
    @POST("confirmReceipt")
    Observable<BaseBean<String>> confirmReceipt(@Field("data") String data);

    /**
     * Nothing is sent until the Observable is subscribed, and each subscription sends the request
     * again, so subscribing twice sends it twice.
     */
    @FormUrlEncoded
    @POST("createWechatOrder")
    Observable<BaseBean<String>> createWechatOrder(@Field("data") String data);

    @FormUrlEncoded
    @POST("deleteAddress")
    Observable<BaseBean<String>> deleteAddress(@Field("data") String data);

    @FormUrlEncoded
    @POST("deleteDynamic")
    Observable<BaseBean<Object>> deleteDynamic(@Field("data") String data);

    @FormUrlEncoded
    @POST("deleteDynamicAttribute")
    Observable<BaseBean<Object>> deleteDynamicAttribute(@Field("data") String data);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

    /**
     * Same declaration as download, so the two behave alike for the same URL.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    @FormUrlEncoded
    @POST("getAddressList")
    Observable<BaseBean<String>> getAddressList(@Field("data") String data);

    @FormUrlEncoded
    @POST("getBalance")
    Observable<BaseBean<String>> getBalance(@Field("data") String data);

    @FormUrlEncoded
    @POST("getBlinddateDetail")
    Observable<BaseBean<Object>> getBlinddateDetail(@Field("data") String data);

    @FormUrlEncoded
    @POST("getCollectDetails")
    Observable<BaseBean<String>> getCollectDetails(@Field("data") String data);

    @FormUrlEncoded
    @POST("getCollectInfo")
    Observable<BaseBean<String>> getCollectInfo(@Field("data") String data);

    /**
     * Gson fills the bean's fields by JSON name; missing names keep their defaults and unknown
     * ones are skipped.
     */
    @FormUrlEncoded
    @POST("getCommodityDetail")
    Observable<BaseBean<CommodityDetailBean>> getCommodityDetail(@Field("data") String data);

    @FormUrlEncoded
    @POST("getCommodityList")
    Observable<BaseBean<CommodityBean>> getCommodityList(@Field("data") String data);

    @POST("getConfig")
    Observable<BaseBean<Object>> getConfig();

    @FormUrlEncoded
    @POST("getDoctorUrl")
    Observable<BaseBean<Object>> getDoctorUrl(@Field("data") String data);

    @FormUrlEncoded
    @POST("getDynamicAttributeList")
    Observable<BaseBean<Object>> getDynamicAttributeList(@Field("data") String data);

    @FormUrlEncoded
    @POST("getDynamicComments")
    Observable<BaseBean<Object>> getDynamicComments(@Field("data") String data);

    @FormUrlEncoded
    @POST("getDynamicDetail")
    Observable<BaseBean<Object>> getDynamicDetail(@Field("data") String data);

    @FormUrlEncoded
    @POST("getDynamicList")
    Observable<BaseBean<Object>> getDynamicList(@Field("data") String data);

    @FormUrlEncoded
    @POST("getDynamicMessages")
    Observable<BaseBean<Object>> getDynamicMessages(@Field("data") String data);

    @FormUrlEncoded
    @POST("getInviteReward")
    Observable<BaseBean<String>> getInviteReward(@Field("data") String data);

    /**
     * data is parsed as the nested Traces type of the order detail bean, although getOrderDetail
     * itself answers with String data.
     */
    @FormUrlEncoded
    @POST("getLogistics")
    Observable<BaseBean<OrderDetailBean.Traces>> getLogistics(@Field("data") String data);

    @FormUrlEncoded
    @POST("getMarriageSeekingDetail")
    Observable<BaseBean<Object>> getMarriageSeekingDetail(@Field("data") String data);

    @FormUrlEncoded
    @POST("getMarriageSeekingList")
    Observable<BaseBean<Object>> getMarriageSeekingList(@Field("data") String data);

    @FormUrlEncoded
    @POST("getMatchmakingTypes")
    Observable<BaseBean<Object>> getMatchmakingTypes(@Field("data") String data);

    @FormUrlEncoded
    @POST("getMyMarriageSeekingList")
    Observable<BaseBean<Object>> getMyMarriageSeekingList(@Field("data") String data);

    @FormUrlEncoded
    @POST("getMySeekAnswers")
    Observable<BaseBean<Object>> getMySeekAnswers(@Field("data") String data);

    @FormUrlEncoded
    @POST("getNewsDetail")
    Observable<BaseBean<NewsDetaiBean>> getNewsDetail(@Field("data") String data);

    /**
     * Shares VideoNews with getVideoNewsList, so both answers go through one Gson mapping.
     */
    @FormUrlEncoded
    @POST("getNewsList")
    Observable<BaseBean<VideoNews>> getNewsList(@Field("data") String data);

    @FormUrlEncoded
    @POST("getNoticeCount")
    Observable<BaseBean<Object>> getNoticeCount(@Field("data") String data);

    @FormUrlEncoded
    @POST("getOrderDetail")
    Observable<BaseBean<String>> getOrderDetail(@Field("data") String data);

    @FormUrlEncoded
    @POST("getOrderList")
    Observable<BaseBean<OrderListBean>> getOrderList(@Field("data") String data);

    /**
     * getParcelDetail and getParcelInfo map to different beans, so their answers are read with
     * different field sets.
     */
    @FormUrlEncoded
    @POST("getParcelDetail")
    Observable<BaseBean<ParcelDetailBean>> getParcelDetail(@Field("data") String data);

    @FormUrlEncoded
    @POST("getParcelInfo")
    Observable<BaseBean<ParcelBean>> getParcelInfo(@Field("data") String data);

    @FormUrlEncoded
    @POST("getParcelRecord")
    Observable<BaseBean<Object>> getParcelRecord(@Field("data") String data);

    @FormUrlEncoded
    @POST("getPhotoList")
    Observable<BaseBean<Object>> getPhotoList(@Field("data") String data);

    @FormUrlEncoded
    @POST("getProtocol")
    Observable<BaseBean<String>> getProtocol(@Field("data") String data);

    @POST("getPublishConfig")
    Observable<BaseBean<Object>> getPublishConfig();

    @FormUrlEncoded
    @POST("getPushMessages")
    Observable<BaseBean<String>> getPushMessages(@Field("data") String data);

    @FormUrlEncoded
    @POST("getRecentVisitors")
    Observable<BaseBean<Object>> getRecentVisitors(@Field("data") String data);

    @FormUrlEncoded
    @POST("getSelectionOther")
    Observable<BaseBean<Object>> getSelectionOther(@Field("data") String data);

    @FormUrlEncoded
    @POST("getSelectionSeek")
    Observable<BaseBean<Object>> getSelectionSeek(@Field("data") String data);

    /**
     * data is a JSON array; Retrofit passes the full generic type to Gson, so each element becomes
     * a SharesBean despite erasure.
     */
    @FormUrlEncoded
    @POST("getShares")
    Observable<BaseBean<List<SharesBean>>> getShares(@Field("data") String data);

    @POST("getSwitchConfig")
    Observable<BaseBean<Object>> getSwitchConfig();

    /**
     * Parameterless like getConfig, but answers with a typed list of SysConfigBean.
     */
    @POST("getSysConfig")
    Observable<BaseBean<List<SysConfigBean>>> getSysConfig();

    @FormUrlEncoded
    @POST("getUmeditorContent")
    Observable<BaseBean<String>> getUmeditorContent(@Field("data") String data);

    @FormUrlEncoded
    @POST("getUserDynamics")
    Observable<BaseBean<Object>> getUserDynamics(@Field("data") String data);

    @FormUrlEncoded
    @POST("getUserInfo")
    Observable<BaseBean<String>> getUserInfo(@Field("data") String data);

    @FormUrlEncoded
    @POST("getUserSpaceInfo")
    Observable<BaseBean<Object>> getUserSpaceInfo(@Field("data") String data);

    /**
     * Typed answer read into VersionBean; a null or absent data field leaves it null.
     */
    @FormUrlEncoded
    @POST("getVersionInfo")
    Observable<BaseBean<VersionBean>> getVersionInfo(@Field("data") String data);

    @POST("getVideoConfig")
    Observable<BaseBean<Object>> getVideoConfig();

    @POST("getVideoLength")
    Observable<BaseBean<Object>> getVideoLength();

    @FormUrlEncoded
    @POST("getVideoNewsList")
    Observable<BaseBean<VideoNews>> getVideoNewsList(@Field("data") String data);

    @FormUrlEncoded
    @POST("getWechatPayOrder")
    Observable<BaseBean<String>> getWechatPayOrder(@Field("data") String data);

    /**
     * Typed answer: data becomes a GetParcelBean, or null when the field is absent or null.
     */
    @FormUrlEncoded
    @POST("grabParcel")
    Observable<BaseBean<GetParcelBean>> grabParcel(@Field("data") String data);

    /**
     * The token service adds its header only once a signed-in user with a token is stored, so a
     * call made before that goes without one.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<BaseBean<String>> login(@Field("data") String data);

    @FormUrlEncoded
    @POST("markNoticeRead")
    Observable<BaseBean<Object>> markNoticeRead(@Field("data") String data);

    @FormUrlEncoded
    @POST("markNoticesRead")
    Observable<BaseBean<Object>> markNoticesRead(@Field("data") String data);

    @FormUrlEncoded
    @POST("markRecruitmentsRead")
    Observable<BaseBean<Object>> markRecruitmentsRead(@Field("data") String data);

    @FormUrlEncoded
    @POST("placeOrder")
    Observable<BaseBean<String>> placeOrder(@Field("data") String data);

    @FormUrlEncoded
    @POST("postOpinion")
    Observable<BaseBean<String>> postOpinion(@Field("data") String data);

    /**
     * Unlike postOpinion this one is multipart, so data travels as a part rather than a form
     * field.
     */
    @Multipart
    @POST("postOpinionWithFile")
    Observable<BaseBean<String>> postOpinionWithFile(@Part("data") String data, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("publishDynamic")
    Observable<BaseBean<Object>> publishDynamic(@Field("data") String data);

    /**
     * Gson's Object mapping gives a LinkedTreeMap for a JSON object, so callers read the answer's
     * fields by key.
     */
    @FormUrlEncoded
    @POST("publishMarriageSeeking")
    Observable<BaseBean<Object>> publishMarriageSeeking(@Field("data") String data);

    @FormUrlEncoded
    @POST("publishMarryRequest")
    Observable<BaseBean<Object>> publishMarryRequest(@Field("data") String data);

    @FormUrlEncoded
    @POST("queryInviter")
    Observable<BaseBean<Object>> queryInviter(@Field("data") String data);

    @FormUrlEncoded
    @POST("queryMyMarriageSeeking")
    Observable<BaseBean<Object>> queryMyMarriageSeeking(@Field("data") String data);

    /**
     * Each call is one POST; checking again means subscribing again, since the Observable does not
     * repeat on its own.
     */
    @FormUrlEncoded
    @POST("queryPayState")
    Observable<BaseBean<String>> queryPayState(@Field("data") String data);

    @FormUrlEncoded
    @POST("queryWalletDetails")
    Observable<BaseBean<String>> queryWalletDetails(@Field("data") String data);

    @FormUrlEncoded
    @POST("queryWalletInfo")
    Observable<BaseBean<String>> queryWalletInfo(@Field("data") String data);

    @FormUrlEncoded
    @POST("receiveInviteReward")
    Observable<BaseBean<Object>> receiveInviteReward(@Field("data") String data);

    @FormUrlEncoded
    @POST("receiveNewUserReward")
    Observable<BaseBean<Object>> receiveNewUserReward(@Field("data") String data);

    @FormUrlEncoded
    @POST("recordMarriageSeekingView")
    Observable<BaseBean<Object>> recordMarriageSeekingView(@Field("data") String data);

    @FormUrlEncoded
    @POST("replyComment")
    Observable<BaseBean<Object>> replyComment(@Field("data") String data);

    @FormUrlEncoded
    @POST("reportNewsAttribute")
    Observable<BaseBean<Object>> reportNewsAttribute(@Field("data") String data);

    @FormUrlEncoded
    @POST("reportNewsRead")
    Observable<BaseBean<Object>> reportNewsRead(@Field("data") String data);

    @FormUrlEncoded
    @POST("sendSmsCode")
    Observable<BaseBean<String>> sendSmsCode(@Field("data") String data);

    @FormUrlEncoded
    @POST("updateAddress")
    Observable<BaseBean<String>> updateAddress(@Field("data") String data);

    @FormUrlEncoded
    @POST("updateMarriageSeeking")
    Observable<BaseBean<Object>> updateMarriageSeeking(@Field("data") String data);

    @FormUrlEncoded
    @POST("updateSeekingStatus")
    Observable<BaseBean<Object>> updateSeekingStatus(@Field("data") String data);

    @FormUrlEncoded
    @POST("updateUserInfo")
    Observable<BaseBean<String>> updateUserInfo(@Field("data") String data);

    /**
     * A single caller-built part; uploadFiles below takes a list.
     */
    @Multipart
    @POST("uploadFile")
    Observable<BaseBean<Object>> uploadFile(@Part("data") String data, @Part MultipartBody.Part file);

    /**
     * Each list element becomes its own part after data; an empty list sends data alone.
     */
    @Multipart
    @POST("uploadFiles")
    Observable<BaseBean<Object>> uploadFiles(@Part("data") String data, @Part List<MultipartBody.Part> files);

    /**
     * As in the other form calls, a null data is left out of the body by Retrofit rather than sent
     * as text.
     */
    @FormUrlEncoded
    @POST("wechatPay")
    Observable<BaseBean<String>> wechatPay(@Field("data") String data);
}
