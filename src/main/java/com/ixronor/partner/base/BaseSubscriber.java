/*
 * Observer base for calls that return BaseBean. Every item and terminal event first hides the
 * loading overlay of AppConfig.currentActivity, then the response code picks the callback. Codes
 * "0" and "3" reach onSuccess, code "2" logs the user out, and any other code reaches no callback.
 * onFinished follows only completion, never an error.
 */
package com.ixronor.partner.base;

import android.support.v4.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;

/**
 * Describe: retrofit返回处理
 */

public abstract class BaseSubscriber<T extends BaseBean> implements Observer<T> {

    @Override
    public void onNext(T t) {
        handleResult(t);
    }

    @Override
    public void onCompleted() {
        AppConfig.currentActivity.hideLoading();
        onFinished();
    }

    @Override
    public void onError(Throwable e) {
        AppConfig.currentActivity.hideLoading();
        // SocketTimeoutException is itself an IOException, so the toast appears for any
        // IOException or HttpException; onFailure runs for every error.
        if (e instanceof HttpException || e instanceof SocketTimeoutException || e instanceof IOException) {
            CommonUtils.showToastMessage("网络连接异常");
        }
        onFailure(e);
    }

    public void handleResult(T t) {
        AppConfig.currentActivity.hideLoading();
        if ("0".equals(t.getCode())) {
            onSuccess(t);
        } else if ("2".equals(t.getCode())) {//账号过期处理
            CommonUtils.showToastMessage("您的账号信息过期");
            myapplication.loginUser = null;
            AppConfig.isLoggedIn = false;
            //删除别名
            JPushInterface.deleteAlias(myapplication.getAppContext(), AppConfig.aliasSequence);
            //删除本地保存的用户信息
            LoginInfoStore.clearLoginInfo(myapplication.getAppContext());
            //清空页面
            for (Map.Entry<String, FragmentActivity> entry : myapplication.activityMap.entrySet()) {
                // Every registered activity except the one keyed "MainActivity" is finished.
                if (!entry.getKey().equals("MainActivity"))
                    entry.getValue().finish();
            }
        } else if ("3".equals(t.getCode())) {
            onSuccess(t);
        }
    }

    public abstract void onFinished();

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e);

}
