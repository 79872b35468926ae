package com.ixronor.partner.main.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.b;
import com.ixronor.partner.R;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.config.AppConfig;

import java.util.List;

public class Test extends BaseActivity implements b.a {

    //声明定位客户端对象
    public com.amap.api.location.a locationClient = null;
    //声明定位回调监听器
    public com.amap.api.location.b locationListener = new com.amap.api.location.b() {
        @Override
        public void a(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.c() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    AppConfig.userPhone = amapLocation.i();
                    AppConfig.latitude = amapLocation.getLatitude();
                    AppConfig.longitude = amapLocation.getLongitude();
                    float coarsePrecision = amapLocation.getAccuracy();

                    com.amap.api.services.poisearch.b.b_2 mPoiSearch = new com.amap.api.services.poisearch.b.b_2("", "生活服务", "");
                    mPoiSearch.b(20);
                    com.amap.api.services.poisearch.b search = new com.amap.api.services.poisearch.b(Test.this, mPoiSearch);
                    search.a(new com.amap.api.services.poisearch.b.c(new LatLonPoint(AppConfig.latitude, AppConfig.longitude), 10000));//设置中心店和搜索范围
                    search.a(Test.this);
                    search.a();

                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.c() + ", errInfo:"
                            + amapLocation.d());
                }
            }
        }
    };
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_test, null);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.baseUrl = "http://192.168.3.122:8889";
                startActivity(intent);
            }
        });

        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.baseUrl = "http://192.168.3.40:8889";
                startActivity(intent);
            }
        });

        findViewById(R.id.btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.baseUrl = "http://test.service.example";
                startActivity(intent);
            }
        });

        findViewById(R.id.btn4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.baseUrl = "http://www.service.example:8885";
                startActivity(intent);
            }
        });

        //初始化定位
        locationClient = new com.amap.api.location.a(getApplicationContext());
        //设置定位回调监听
        locationClient.a(locationListener);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.a(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if(locationClient != null){
            locationClient.a(option);
            locationClient.b();
            locationClient.a();
        }

        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        locationOption.a(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.a(true);
        locationOption.b(true);
        locationOption.c(false);
        locationClient.a(locationOption);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void a(com.amap.api.services.poisearch.a poiResult, int i) {
        int page = poiResult.a();
        List<PoiItem> poiItems = poiResult.b();
        for (PoiItem item: poiItems) {
            item.b();
            Log.d("haha","poi"+item.e());
        }
    }

    @Override
    public void a(PoiItem poiItem, int i) {

    }
}
