/*
 * Lets the user pick a location from a list filled by an asynchronous POI search, then hands the
 * chosen row back to the caller. initViews seeds the list with a fixed first row. initData starts
 * either a coordinate-bounded search or a keyword search, and every response arrives in
 * onPoiSearched, which appends rows to the shared locations list. The fields query, poiSearch and
 * pageNum are shared by the first-page searches, the load-more path and the callback, so a later
 * page reuses the current query object with an advanced page number.
 */
package com.ixronor.partner.dynamic.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.blinddate.adapter.LocationAdapter;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.bean.LocationBean;
import com.ixronor.partner.view.LoadListView;

import java.util.ArrayList;

public class DynamicPositionActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    // ListView
    private LoadListView listView;
    // 搜索框
    private EditText searchEditText;
    // 地址集合
    private ArrayList<LocationBean> locations = new ArrayList<>();
    // Adapter
    private LocationAdapter adapter;
    // 搜索对象
    private PoiSearch.Query query;
    // 搜索对象
    private PoiSearch poiSearch;
    // 页数
    private int pageNum = 1;
    // 当前地址
    private String cityName = "";

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        return View.inflate(this, R.layout.activity_dynamic_position, null);
    }

    @Override
    protected void initViews() {
        listView = (LoadListView) findViewById(R.id.listview);
        searchEditText = (EditText) findViewById(R.id.search_position);

        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The launching intent is reused as the result. Position 0 is the fixed first row,
                // so picking it returns that row's placeholder text as the address rather than a
                // searched place.
                Intent intent = getIntent();
                intent.putExtra("city", locations.get(i).getCity());
                intent.putExtra("locationdetail", locations.get(i).getAddressName());
                setResult(12345, intent);
                finish();
            }
        });
        LocationBean locationBean = new LocationBean();
        locationBean.setAddressName("不展示位置");
        locations.add(locationBean);
        adapter = new LocationAdapter(this, locations);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Coordinates take precedence. Only when either one equals -1 does it fall back to a
        // keyword search on the located city name, or on the logged-in user's city if that name is
        // empty.
        if (AppConfig.latitude != -1 && AppConfig.longitude != -1) {
            searchByLocation();
        } else {
            if (!CommonUtils.isEmpty(AppConfig.locatedCityFullName))
                cityName = AppConfig.locatedCityFullName;
            else
                cityName = myapplication.loginUser.getCity();
            searchByCity();
        }
    }

    /**
     * 根据城市搜索
     */
    private void searchByCity() {
        // The page and list are reset for a new keyword, and the fixed first row is re-added
        // because the list was just cleared.
        pageNum = 1;
        locations.clear();
        LocationBean locationBean = new LocationBean();
        locationBean.setAddressName("不展示位置");
        locations.add(locationBean);
        // The typed text or city name is the search keyword, with the type and city filters left
        // empty. The page size is the library default, unlike the 20 that searchByLocation sets.
        query = new PoiSearch.Query(cityName, "", "");
        query.setPageNum(pageNum);// 设置查询第几页
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 搜索下一页
     */
    private void searchNextPage() {
        // Reuses the existing query and searcher, so the next page follows whichever search,
        // keyword or nearby, ran last, and its results append to the list.
        query.setPageNum(pageNum);// 设置查询第几页
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(new LoadListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                pageNum++;
                searchNextPage();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke and replaces the query each time. Clearing the box
                // returns to the nearby search.
                cityName = charSequence.toString();
                if (CommonUtils.isEmpty(cityName)) {
                    pageNum = 1;
                    searchByLocation();
                } else {
                    pageNum = 1;
                    searchByCity();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultcode) {
        // Called first so the load-more footer stops even when the response is then discarded.
        listView.stopLoadMore();
        // Responses with a code other than 1000, a null result, or a query not equal to the
        // current one are dropped, so a late answer for an earlier keystroke isn't appended to the
        // new list.
        if (resultcode != 1000 || poiResult == null || !query.equals(poiResult.getQuery())) {
            return;
        }
        ArrayList<PoiItem> poiItems = poiResult.getPois();
        // On the first page, the city of the first result becomes a row after the fixed one, so
        // the list reads: fixed row, city, then places.
        if (pageNum == 1 && !poiItems.isEmpty()) {
            LocationBean locationBean = new LocationBean();
            locationBean.setAddressName(poiItems.get(0).getCityName());
            locations.add(locationBean);
        }
        for (PoiItem poiItem : poiItems) {
            LocationBean locationBean = new LocationBean();
            String addressName = poiItem.getTitle();
            String snippet = poiItem.getSnippet();
            String shi = poiItem.getProvinceName();
            String sheng = poiItem.getCityName();
            String xian = poiItem.getAdName();
            // The city field is the city name plus the district, taken before the blanking below.
            // The detail line drops the city name when it equals the province: province 上海市, city
            // 上海市, district 黄浦区 gives detail 上海市黄浦区 plus the snippet.
            locationBean.setCity(sheng + xian);
            sheng = sheng.equals(shi) ? "" : sheng;
            locationBean.setAddressName(addressName);
            locationBean.setAddressDetailName(shi + sheng + xian + snippet);
            locations.add(locationBean);
        }
        adapter.setData(locations);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 根据位置信息搜索POI
     */
    private void searchByLocation() {
        // pageNum is not reset here. Callers set it to 1 first, while initData relies on its
        // initial value.
        locations.clear();
        LocationBean locationBean = new LocationBean();
        locationBean.setAddressName("不展示位置");
        locations.add(locationBean);
        query = new PoiSearch.Query("", "", "");
        query.setPageSize(20);
        query.setPageNum(pageNum);// 设置查询第几页
        poiSearch = new PoiSearch(this, query);
        // Limits results to a 10000-metre radius around the stored coordinates.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(AppConfig.latitude, AppConfig.longitude), 10000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }
}
