/*
 * Lazily builds two Retrofit services over one base URL and caches them in static fields, one
 * whose client adds the token header and one without it. Every getter calls build() first, which
 * rebuilds both whenever AppConfig.baseUrl differs from the URL of the last build. getInstance,
 * getService and getWeChatApi return the same token service as getApiServiceWithoutInit;
 * getApiService only adds the loading overlay.
 */
package com.ixronor.partner.api;

import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Hands out the backend service at AppConfig.baseUrl. The signed-in user's token travels in the
 * "token" header of every call except through getNoTokenInstance().
 */
public class ApiClient {

    private static ApiService tokenService;
    private static ApiService noTokenService;
    private static String serviceUrl;

    /** The service, with the current screen's loading overlay shown until the answer comes. */
    public static ApiService getApiService() {
        // Only shows the overlay; nothing in this class hides it.
        if (AppConfig.currentActivity != null) {
            AppConfig.currentActivity.showLoading();
        }
        return getApiServiceWithoutInit();
    }

    public static ApiService getApiServiceWithoutInit() {
        build();
        return tokenService;
    }

    public static ApiService getInstance() {
        return getApiServiceWithoutInit();
    }

    public static ApiService getService() {
        return getApiServiceWithoutInit();
    }

    public static ApiService getWeChatApi() {
        return getApiServiceWithoutInit();
    }

    public static ApiService getNoTokenInstance() {
        build();
        return noTokenService;
    }

    private static synchronized void build() {
        // Both services are reused until AppConfig.baseUrl changes; then both are rebuilt, while
        // ApiService objects handed out earlier keep the old URL.
        if (tokenService != null && AppConfig.baseUrl.equals(serviceUrl)) {
            return;
        }
        serviceUrl = AppConfig.baseUrl;
        OkHttpClient plain = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // newBuilder shares the plain client's timeouts and connection pool and only adds the
        // interceptor.
        OkHttpClient withToken = plain.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            // Read at every request, so the header follows sign-in and sign-out without a rebuild;
            // with no user or no token the request goes out unchanged.
            if (myapplication.loginUser != null && myapplication.loginUser.getUser_token() != null) {
                request = request.newBuilder().header("token", myapplication.loginUser.getUser_token()).build();
            }
            return chain.proceed(request);
        }).build();
        tokenService = create(withToken);
        noTokenService = create(plain);
    }

    private static ApiService create(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(serviceUrl.endsWith("/") ? serviceUrl : serviceUrl + "/")
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
