/*
 * Retrofit interface that fetches /sns/userinfo as an Observable of WechatBean, sending every map
 * entry as a query parameter.
 */
package com.ixronor.partner.api;

import com.ixronor.partner.login.bean.WechatBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface WechatService {

    @GET("/sns/userinfo")
    Observable<WechatBean> getUserInfo(@QueryMap Map<String, Object> parameters);

}
