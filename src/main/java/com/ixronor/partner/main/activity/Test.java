/*
 * Lets the user pick which server base URL the app uses, then opens MainActivity, while also
 * running a location lookup. Each of four buttons writes a different address into the shared
 * AppConfig.baseUrl before starting MainActivity, so later API calls use that choice. initData
 * also creates a location client whose listener stores the city and coordinates in AppConfig. It
 * then starts a nearby point-of-interest search whose results are only logged. The client is
 * destroyed in onDestroy.
 */
package com.ixronor.partner.main.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixronor.partner.R;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.config.AppConfig;

import java.util.List;

public class Test extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    //声明定位客户端对象
    public AMapLocationClient locationClient = null;
    //声明定位回调监听器
    public AMapLocationListener locationListener = new AMapLocationListener() {
        // Runs on each location result. Error code 0 counts as success. Any other code is logged
        // with its message and leaves AppConfig unchanged.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    AppConfig.locatedCity = amapLocation.getCity();
                    AppConfig.latitude = amapLocation.getLatitude();
                    AppConfig.longitude = amapLocation.getLongitude();
                    float coarsePrecision = amapLocation.getAccuracy();

                    // Searches with an empty keyword and the category string shown, 20 results per
                    // page, within a radius of 10000 around the coordinates just stored. Results
                    // arrive in this activity's onPoiSearched.
                    PoiSearch.Query mPoiSearch = new PoiSearch.Query("", "生活服务", "");
                    mPoiSearch.setPageSize(20);
                    PoiSearch search = new PoiSearch(Test.this, mPoiSearch);
                    search.setBound(new PoiSearch.SearchBound(new LatLonPoint(AppConfig.latitude, AppConfig.longitude), 10000));//设置中心店和搜索范围
                    search.setOnPoiSearchListener(Test.this);
                    search.searchPOIAsyn();

                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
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
                // The base URL is written before MainActivity starts, because later requests read
                // the choice from the shared AppConfig field.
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
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        // The client is started with this second option object, whose only setting is the sign-in
        // purpose. stopLocation before startLocation restarts any request already running.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if(locationClient != null){
            locationClient.setLocationOption(option);
            locationClient.stopLocation();
            locationClient.startLocation();
        }

        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setOnceLocation(true);
        locationOption.setNeedAddress(true);
        locationOption.setMockEnable(false);
        locationClient.setLocationOption(locationOption);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onDestroy() {
        // Destroys the location client so it no longer delivers results to this finishing
        // activity. The null check covers a destroy that happens before initData ran.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // A null result ends the callback. Otherwise the snippet of each point of interest on the
        // returned page is logged, and nothing else is kept.
        if (poiResult == null) {
            return;
        }
        int page = poiResult.getPageCount();
        List<PoiItem> poiItems = poiResult.getPois();
        for (PoiItem item: poiItems) {
            item.getCityName();
            Log.d("haha","poi"+item.getSnippet());
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
