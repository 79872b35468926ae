/*
 * Receives the WeChat SDK's callbacks for an auth request. onCreate and onNewIntent hand the
 * intent to the shared AppConfig.wxApi, which calls back onReq or onResp. A successful SendAuth
 * response yields a one-time code, which AppConfig.wechatAuthFrom sends one of three ways: to a
 * user-info fetch followed by an encoded login request, to an encoded bind request, or into
 * AppConfig.wechatAuthCode. The activity sets no layout of its own and closes itself once the work
 * it started is done or has failed.
 */
package com.ixronor.partner.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.api.WechatService;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.base.WechatSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.login.bean.LoginBean;
import com.ixronor.partner.login.bean.WechatBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * WeChat's answer to an auth request (ShareUtils2.loginWechat). AppConfig.wechatAuthFrom tells who asked: 1 the login screen
 * (sign in with the WeChat user), 2 binding WeChat to the signed-in user, 3 the withdraw screen (it binds the code
 * itself, read from AppConfig.wechatAuthCode, when it resumes).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here when no other code has set it, so the incoming intent can still be handled.
        if (AppConfig.wxApi == null) {
            AppConfig.wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, true);
        }
        // handleIntent returns false when the intent holds nothing the SDK can parse; the activity
        // then just closes.
        if (!AppConfig.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns the newest one.
        setIntent(intent);
        AppConfig.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests sent from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed or cancelled responses, and responses that are not auth responses, close the
        // activity without any message.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        String code = ((SendAuth.Resp) resp).code;
        switch (AppConfig.wechatAuthFrom) {
            case 1:
                loadWechatUser(code);
                break;
            case 2:
                bindWeChat(code);
                break;
            case 3:
                AppConfig.wechatAuthCode = code;
                finish();
                break;
            // An unknown wechatAuthFrom value drops the code and closes.
            default:
                finish();
                break;
        }
    }

    /** WeChat's user info for the authorised account (WeChat's web API, at the "partner.wechatUrl" setting). */
    private void loadWechatUser(String code) {
        Map<String, Object> parameters = new HashMap<>();
        // The auth code is sent under the access_token key.
        parameters.put("access_token", code);
        // A new Retrofit is built for each call. The base URL comes from the "partner.wechatUrl"
        // system property, falling back to AppConfig.baseUrl.
        new Retrofit.Builder()
                .baseUrl(System.getProperty("partner.wechatUrl", AppConfig.baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(WechatService.class)
                .getUserInfo(parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WechatSubscriber<WechatBean>() {
                    // Nothing happens here, because loginWithWechat finishes the activity once its
                    // own request ends.
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(WechatBean wechatBean) {
                        loginWithWechat(wechatBean);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        CommonUtils.showToastMessage("微信登录失败");
                        finish();
                    }

                    @Override
                    public void onRetry() {
                        // A retry requests the user info again with the same code.
                        loadWechatUser(code);
                    }
                });
    }

    private void loginWithWechat(WechatBean wechatBean) {
        JSONObject object = new JSONObject();
        try {
            object.put("weChatKey", wechatBean.getUnionid());
            object.put("userName", wechatBean.getNickname());
            object.put("userHeadPortrait", wechatBean.getHeadimgurl());
            // Sex 1 maps to 男, 2 to 女, and any other value to an empty string.
            object.put("userSex", wechatBean.getSex() == 1 ? "男" : wechatBean.getSex() == 2 ? "女" : "");
            object.put("city", wechatBean.getCity());
            object.put("explain", "微信登录");
            object.put("phoneSystem", "android");
            object.put("appVersion", CommonUtils.getVersionName(this));
            object.put("phoneSystemVersion", android.os.Build.VERSION.RELEASE);
            object.put("machineType", android.os.Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent encoded, and the reply's data comes back encoded; it is decoded in
        // onSuccess.
        ApiClient.getApiServiceWithoutInit().login(RequestEncoder.encode(object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                        finish();
                    }

                    @Override
                    public void onSuccess(BaseBean<String> bean) {
                        LoginBean loginBean = new Gson().fromJson(RequestEncoder.decode(bean.getData()), LoginBean.class);
                        // Only type 1 signs the user in. Any other reply closes the activity
                        // without a message.
                        if (loginBean != null && loginBean.getType() == 1) {
                            myapplication.loginUser = loginBean;
                            // The push alias is tied to the new user before the login is stored
                            // and the login screen is closed.
                            JPushInterface.setAlias(myapplication.getAppContext(), AppConfig.aliasSequence, loginBean.getPush_alias());
                            LoginInfoStore.saveLoginInfo(WXEntryActivity.this, loginBean);
                            if (myapplication.loginActivity != null) {
                                myapplication.loginActivity.finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        finish();
                    }
                });
    }

    private void bindWeChat(String code) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            // A bind (wechatAuthFrom 2) needs a signed-in user in myapplication.loginUser.
            object.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiServiceWithoutInit().bindWeChat(RequestEncoder.encode(object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        finish();
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> response) {
                        try {
                            // The response is serialised back to JSON to read its type. Type 1
                            // shows "绑定成功"; otherwise the server's message is shown. A missing
                            // type throws, and then no toast is shown.
                            JSONObject answer = new JSONObject(CommonUtils.toJsonString(response));
                            CommonUtils.showToastMessage(answer.getInt("type") == 1 ? "绑定成功" : answer.optString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        finish();
                    }
                });
    }
}
