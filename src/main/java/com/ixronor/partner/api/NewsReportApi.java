/*
 * Sends two fire-and-forget news reports to the server. Each one builds a small JSON object,
 * passes its text through RequestEncoder.encode, and posts it through the service from
 * ApiClient.getApiServiceWithoutInit, running the request on the io scheduler and the results on
 * the Android main thread. Neither method returns a result. The attribute report only prints
 * errors, while the read report routes its response through BaseSubscriber, so that class's shared
 * code handling still applies.
 */
package com.ixronor.partner.api;

import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewsReportApi {

    public static void reportAttribute(int type, String id) {
        // The success callback is empty and the error callback only prints the stack trace, so a
        // failed report is neither retried nor surfaced.
        ApiClient.getApiServiceWithoutInit().reportNewsAttribute(encodeAttribute(type, id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private static String encodeAttribute(int type, String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            // With Android's org.json, putting a null value removes the key, so a null id sends no
            // newsId field.
            jsonObject.put("newsId", id);
            jsonObject.put("attributeType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String t = jsonObject.toString();
        return RequestEncoder.encode(t);
    }

    public static void reportNewsRead(int type, String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            // userId is included only when a user is logged in; anonymous reads send just the
            // device field and the news fields.
            if (myapplication.loginUser != null) {
                jsonObject.put("userId", myapplication.loginUser.getUser_id());
            }
            if (!CommonUtils.isEmpty(AppConfig.androidId)) {
                jsonObject.put("imei", AppConfig.androidId);
            } else {
                // When AppConfig.androidId is empty the number 1 is sent as imei, so the field is
                // always present.
                jsonObject.put("imei", 1);
            }

            jsonObject.put("newsId", id);
            jsonObject.put("newsType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String t = jsonObject.toString();
        String encodeTel = RequestEncoder.encode(t);
        ApiClient.getApiServiceWithoutInit().reportNewsRead(encodeTel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> baseBean) {

                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
                });

    }

}
