/*
 * Observer base for WechatBean calls that turns network errors into onRetry calls, up to three in
 * a row, before reporting onFailure; any other error fails at once.
 */
package com.ixronor.partner.base;

import com.ixronor.partner.login.bean.WechatBean;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;

public abstract class WechatSubscriber<T extends WechatBean> implements Observer<T> {

    private int retryCount = 0;

    @Override
    public void onNext(T t) {
        handleBean(t);
    }

    @Override
    public void onCompleted() {
        onFinished();
    }

    @Override
    public void onError(Throwable e) {
        // Network failures are retried up to three times before reporting failure
        if ((e instanceof HttpException || e instanceof SocketTimeoutException || e instanceof IOException) && retryCount < 3) {
            onRetry();
            // Errors one to three call onRetry with the count at 0, 1 and 2; the fourth sees 3 and
            // goes to onFailure. A delivered item resets the count.
            retryCount += 1;
        } else
            onFailure(e);
    }

    public void handleBean(T t) {
        retryCount = 0;
        onSuccess(t);
    }

    public abstract void onFinished();

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e);

    public abstract void onRetry();

}
