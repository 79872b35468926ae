/*
 * Lists nearby places for the user to pick. The first entry is the already-located place name from
 * AppConfig. An asynchronous AMap POI search around the stored latitude and longitude appends one
 * page of results when it returns. Tapping an entry returns its name as the "location" extra with
 * result code 12345 and closes the screen.
 */
package com.ixronor.partner.blinddate.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.blinddate.adapter.LocationAdapter;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.bean.LocationBean;

import java.util.ArrayList;

public class LoationAddressActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        return View.inflate(this, R.layout.activity_loation_address, null);
    }

    private ListView listView;

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Added before the search starts, so position 0 is the current location and search results
        // follow it.
        locations.add(new LocationBean(AppConfig.locatedPoiName, ""));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent sendIntent=getIntent();
                // Only the short title is returned, not the composed address detail.
                sendIntent.putExtra("location", locations.get(position).getAddressName());
                setResult(12345,sendIntent);
                finish();
            }
        });
    }

    private ArrayList<LocationBean> locations = new ArrayList<>();

    @Override
    protected void initData() {
        // 以当前经纬度为中心、半径10000搜索周边POI
        PoiSearch.Query query;
        // An empty keyword, type and city, together with the radius bound, search all categories
        // around the point. At most 100 items are requested.
        query = new PoiSearch.Query("", "", "");
        query.setPageSize(100);
        PoiSearch poiSearch = new PoiSearch(this, query);
        LatLonPoint latlonpoint = new LatLonPoint(AppConfig.latitude
                , AppConfig.longitude);
        poiSearch.setBound(new PoiSearch.SearchBound(latlonpoint, 10000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Any result code other than 1000, or a null result, falls back to an empty list, which
        // leaves only the current-location entry.
        ArrayList<PoiItem> items = rCode == 1000 && result != null ? result.getPois() : new ArrayList<PoiItem>();
        for(PoiItem item:items){
            LocationBean bean = new LocationBean();
            String title=item.getTitle();
            String detail=item.getSnippet();
            String area =item.getProvinceName();
            String city=item.getCityName();
            String province=item.getAdName();
            String addressName;
            // When the city name equals the province name it is dropped so it is not repeated. The
            // detail line is the province name, city name, getAdName value and snippet, in that
            // order.
            if(city.equals(area)){
                city="";
            }
            addressName=area+city+province+detail;
            bean.setAddressName(title);
            bean.setAddressDetailName(addressName);
            locations.add(bean);
        }
        listView.setAdapter(new LocationAdapter(LoationAddressActivity.this,locations));
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }
}
