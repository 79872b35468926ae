/*
 * Builds a partner-search filter screen and returns the choices to the caller as a JSON string in
 * the "selection" extra, with result code 12. initData seeds the screen from AppConfig's located
 * city and city data, then starts two Rx requests whose callbacks run on the main thread.
 * getSeekingType fills seekData and the type list and restores an earlier search, while
 * getOtherOptions appends checkbox options to otherList. Four bottom popups (type, birth-year
 * range, height, province/city) write their picks into fields such as marriageType, selectedYear,
 * selectedHigh and selectedCity. The commit click copies those fields and the ticked otherList
 * entries into params.
 */
package com.ixronor.partner.blinddate.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.blinddate.adapter.SelectionOtherAdapter;
import com.ixronor.partner.blinddate.bean.SelectionOtherBean;
import com.ixronor.partner.blinddate.bean.SelectionSeekBean;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.order.adapter.CityAdapter;
import com.ixronor.partner.order.bean.CityListBean;
import com.ixronor.partner.view.ListViewForScollerView;
import com.ixronor.partner.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements View.OnClickListener so that one onClick handles the four filter rows, the commit
 * button and the city popup's tab radio buttons.
 */
public class SelectionActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout typeLayout, birthdayLayout, heightLayout, cityLayout;
    private TextView typeText, dateText, heightText, cityText, commitView;
    /**
     * Root view returned by createContentView; every popup is shown at the bottom of this view.
     */
    private View anchorView;
    /**
     * typePopup, yearPopup and heightPopup are built once and then reused, while cityPopup is
     * rebuilt on every showCityPopup call.
     */
    private PopupWindow typePopup, heightPopup, yearPopup, cityPopup;
    /**
     * Checkbox options in display order. Position 0 is the census-register entry added in
     * initData, and server options follow it. City picks rewrite position 0, and selectIndex
     * stores positions in this list.
     */
    private ArrayList<SelectionOtherBean> otherList = new ArrayList<>();
    private ListViewForScollerView otherListView;
    private SelectionOtherAdapter otherAdapter;
    private ScrollView scrollView;
    /**
     * Picked values read on commit; a value equal to or containing "不限" means no filter for that
     * field.
     */
    private String selectedYear = "", selectedHigh = "", selectedCity = "";
    /**
     * Parsed response of getSeekingType; it stays null until that request succeeds, and the height
     * popup will not open while it is null.
     */
    private SelectionSeekBean seekData;
    private String[] heightValues;
    private ImageView selectedTypeImage, selectedHeightImage;
    private View selectedCityView = null;
    /**
     * provinceIndex and cityIndex are the last tapped rows, used to scroll back when a tab is
     * reopened; marriageType is the picked type id, and 0 adds nothing to params.
     */
    private int provinceIndex, cityIndex, marriageType;
    private View selectedProvinceView = null;
    /**
     * Tabs of the city popup; the first two have cases in onClick, and clicks on the third match
     * no case.
     */
    private RadioButton[] radioButtons = new RadioButton[3];
    private ListView provinceList, cityList;
    private ArrayList<String> provinces_item = new ArrayList<>();
    /**
     * Reassigned once per province while parsing, then set to the tapped province's cities;
     * positions in cityList index into it.
     */
    private ArrayList<String> citys_item = new ArrayList<>();
    private Map<String, ArrayList<String>> provicnceMap = new HashMap<>();
    /**
     * Province name to its city names. The leading "不限" row has no key here, which lets the
     * province click treat it as a final pick.
     */
    private Map<String, ArrayList<String>> cityMap = new HashMap<>();
    private CityAdapter provinceAdapter, cityAdapter;
    private String selectionExtra;
    private List<String> yearList = new ArrayList<>();
    private String startYear, endYear;
    /**
     * The result object being built. It may already hold whereCity from the located city before
     * any user choice. Commit only adds or overwrites keys, except whereCity, which it can remove.
     */
    private JSONObject params = new JSONObject();
    /**
     * Positions in otherList whose checkbox is ticked; commit writes each one's key and value into
     * params.
     */
    ArrayList<Integer> selectIndex = new ArrayList<>();
    /**
     * Types shown in the type popup: a local "全部类型" entry at 0, then the server's types, so popup
     * row i is entry i here.
     */
    ArrayList<SelectionSeekBean.Matchmaking_type> matchmaking_types = new ArrayList<>();

    @Override
    protected View createContentView() {
        // Keeping the inflated root in anchorView gives the popups a view to attach to.
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        anchorView = View.inflate(this, R.layout.activity_selection, null);
        return anchorView;
    }

    @Override
    protected void initViews() {

        typeLayout = (LinearLayout) findViewById(R.id.selection_type);
        birthdayLayout = (LinearLayout) findViewById(R.id.selection_birthday);
        heightLayout = (LinearLayout) findViewById(R.id.selection_height);
        cityLayout = (LinearLayout) findViewById(R.id.selection_city);

        typeText = (TextView) findViewById(R.id.selection_type_tv);
        dateText = (TextView) findViewById(R.id.selection_date_tv);
        heightText = (TextView) findViewById(R.id.selection_height_tv);
        cityText = (TextView) findViewById(R.id.selection_city_tv);
        otherListView = (ListViewForScollerView) findViewById(R.id.selection_other);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        commitView = (TextView) findViewById(R.id.commit);
    }

    @Override
    protected void initData() {
        // Defaults shown before any choice; getSeekingType may later overwrite them from the
        // incoming selection.
        typeText.setText("全部类型");
        heightText.setText("不限");
        dateText.setText("不限~不限");
        // When a city has been located, it is shown with a located marker and preloaded into
        // params as whereCity. Commit then sends it even if the city row is never touched.
        if (!AppConfig.locatedCity.equals("")) {
            cityText.setText(AppConfig.locatedCity + "（定位）");
            try {
                params.put("whereCity", AppConfig.locatedCity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // JSON from an earlier search, or null; both request callbacks read it to restore earlier
        // picks.
        selectionExtra = getIntent().getStringExtra("selection");
        // This entry must be added before getOtherOptions appends server options, because the city
        // pick handlers always rewrite otherList index 0.
        SelectionOtherBean selectionOtherBean = new SelectionOtherBean();
        selectionOtherBean.setName(AppConfig.locatedCity + "户口");
        selectionOtherBean.setKey("censusRegister");
        selectionOtherBean.setValue(AppConfig.locatedCity);
        otherList.add(selectionOtherBean);
        // Both requests run asynchronously, and their callbacks run on the main thread after
        // initData returns, in no fixed order.
        getSeekingType();
        getOtherOptions();
        // Parses the shared city data into provinces_item and the two lookup maps. A JSONException
        // leaves provinceAdapter and cityAdapter null.
        String cityData = AppConfig.cityData;
        JSONObject json = null;
        try {
            json = new JSONObject(cityData);
            Gson gson = new Gson();
            CityListBean cityListBean = gson.fromJson(json.toString(), CityListBean.class);//解析JSONObject对象（对象）
            List<CityListBean.Province> provinceList = cityListBean.getProvince();
            // Row 0 is "不限", so provinces_item is one ahead of the parsed list: the first parsed
            // province sits at row 1.
            provinces_item.add("不限");
            for (CityListBean.Province province : provinceList) {
                provinces_item.add(province.getName());
                // A fresh list per province, so each cityMap value holds only that province's
                // cities.
                citys_item = new ArrayList<String>();
                for (CityListBean.Citys citys : province.getCitys()) {
                    citys_item.add(citys.getName());
                    ArrayList<String> region_item = new ArrayList<>();
                    for (CityListBean.Regions regions : citys.getRegions()) {
                        region_item.add(regions.getName());
                    }
                    // Maps each city name to its region names, built alongside cityMap.
                    provicnceMap.put(citys.getName(), region_item);//地区
                }
                cityMap.put(province.getName(), citys_item);

            }

            provinceAdapter = new CityAdapter(provinces_item, this);
            // cityAdapter starts empty and receives a province's cities when that province is
            // tapped.
            cityAdapter = new CityAdapter(new ArrayList<String>(), this);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void initListeners() {
        // The back button finishes without calling setResult, so nothing picked here reaches the
        // caller.
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        typeLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        commitView.setOnClickListener(this);
        // Toggles the tapped row's checkbox and keeps selectIndex in step. A tick appends the
        // position, and an untick removes the entry found by indexOf. For example, ticking rows 2
        // then 0 gives [2, 0], and unticking row 2 leaves [0].
        otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.selection_box);
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    selectIndex.remove(selectIndex.indexOf(i));
                } else {
                    selectIndex.add(i);
                    checkBox.setChecked(true);
                }
            }
        });
    }

    //获取相亲类型
    private void getSeekingType() {
        // Fetches the type, year and height options. Failures are ignored, so seekData stays null,
        // the height popup stays closed and the type list holds no entries.
        ApiClient.getApiService()
                .getSelectionSeek("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> orderBean) {
                        // The response body is turned back into JSON text and parsed again with
                        // Gson to get a typed SelectionSeekBean.
                        String jsonString = CommonUtils.toJsonString(orderBean);
                        Gson gson = new Gson();
                        seekData = gson.fromJson(jsonString, SelectionSeekBean.class);
                        // Prepends a local "全部类型" entry so that row 0 of the type popup stands for
                        // all types.
                        SelectionSeekBean.Matchmaking_type matchmaking_type = new SelectionSeekBean.Matchmaking_type();
                        matchmaking_type.setMatchmaking_type_name("全部类型");
                        matchmaking_types.add(matchmaking_type);
                        matchmaking_types.addAll(seekData.getMatchmaking_type());
                        // Restores an earlier search. Each key is detected by a substring check on
                        // the raw string and then read from the parsed object. A getInt or
                        // getString failure drops the keys that follow it.
                        if (!CommonUtils.isEmpty(selectionExtra)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(selectionExtra);
                                if (selectionExtra.contains("marriageSeekingType")) {
                                    // Restoring marriageType means commit sends it again even if
                                    // the type popup is never opened. The label changes only when
                                    // a listed type has that id.
                                    marriageType = jsonObject.getInt("marriageSeekingType");
                                    for (SelectionSeekBean.Matchmaking_type matchmaking_type1 : matchmaking_types) {
                                        if (matchmaking_type1.getMatchmaking_type_id() == marriageType) {
                                            typeText.setText(matchmaking_type1.getMatchmaking_type_name());
                                        }
                                    }
                                }
                                if (selectionExtra.contains("particularYear")) {
                                    // The year range is shown exactly as stored in the extra, with
                                    // no 年 suffix added.
                                    selectedYear = jsonObject.getString("particularYear");
                                    dateText.setText(selectedYear);
                                }
                                if (selectionExtra.contains("stature")) {
                                    selectedHigh = jsonObject.getString("stature");
                                    heightText.setText(selectedHigh);
                                }
                                if (selectionExtra.contains("whereCity")) {
                                    // Restoring selectedCity overrides the located city label.
                                    // Commit then writes this value into whereCity.
                                    selectedCity = jsonObject.getString("whereCity");
                                    cityText.setText(selectedCity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    //获取其他选项
    private void getOtherOptions() {
        // Fetches the extra checkbox options. On failure otherListView never gets an adapter, so
        // no options are shown and none can be ticked.
        ApiClient.getApiService()
                .getSelectionOther("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> orderBean) {
                        // The response is parsed as a JSON array of option objects, and each
                        // object becomes a SelectionOtherBean appended after the census entry.
                        String jsonString = CommonUtils.toJsonString(orderBean);
                        Gson gson = new Gson();
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(jsonString);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                otherList.add(gson.fromJson(jsonObject.toString(), SelectionOtherBean.class));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Pre-ticks every option whose key occurs anywhere in the incoming
                        // selection string. This includes the census entry at 0 when
                        // censusRegister was sent before.
                        for (int i = 0; i < otherList.size(); i++) {
                            if (selectionExtra != null && selectionExtra.contains(otherList.get(i).getKey())) {
                                selectIndex.add(i);
                            }
                        }
                        // The adapter is created only here, after the options arrive. City picks
                        // made earlier skip the otherAdapter refresh, but they still update
                        // otherList, which this adapter then receives.
                        otherAdapter = new SelectionOtherAdapter(otherList, SelectionActivity.this, selectIndex);
                        otherListView.setAdapter(otherAdapter);
                        // Returns the scroll view to its top once the option list has been filled.
                        scrollView.scrollTo(0, 0);
                    }
                });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selection_type:
                showTypePopup();
                break;
            case R.id.selection_birthday:
                showYearPopup();
                break;
            case R.id.selection_height:
                showHeightPopup();
                break;
            case R.id.selection_city:
                showCityPopup();
                break;
            // Builds the result from the current picks. Keys already in params stay unless
            // overwritten, so a preloaded located whereCity survives when no city is chosen.
            case R.id.commit:
                try {
                    // A marriageType of 0 adds no key.
                    if (marriageType != 0) {
                        params.put("marriageSeekingType", marriageType);
                    }
                    // A range such as "1990~不限" is sent, while a plain "不限" is skipped.
                    if (!CommonUtils.isEmpty(selectedYear) && !selectedYear.equals("不限")) {
                        params.put("particularYear", selectedYear);
                    }
                    if (!CommonUtils.isEmpty(selectedHigh) && !selectedHigh.contains("不限")) {
                        params.put("stature", selectedHigh);
                    }
                    // A real city overwrites whereCity, and a pick containing "不限" removes the
                    // located default. An empty selectedCity matches neither branch and leaves
                    // params unchanged.
                    if (!CommonUtils.isEmpty(selectedCity) && !selectedCity.contains("不限")) {
                        params.put("whereCity", selectedCity);
                    } else if (selectedCity.contains("不限")) {
                        params.remove("whereCity");
                    }
                    // Each ticked position adds its option's key and value. For example, a ticked
                    // census entry adds censusRegister with the chosen or located city.
                    if (selectIndex.size() > 0) {
                        for (Integer i : selectIndex) {
                            params.put(otherList.get(i).getKey(), otherList.get(i).getValue());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reuses the launching intent to carry the result; params travels as a JSON string
                // under "selection".
                Intent intent = getIntent();
                intent.putExtra("selection", params.toString());
                setResult(12, intent);
                finish();
                break;
            // Province tab: shows the province list, hides the city list and the other two tabs,
            // and scrolls to the last tapped province.
            case R.id.radio1:
                provinceList.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.INVISIBLE);
                radioButtons[1].setVisibility(View.INVISIBLE);
                radioButtons[2].setVisibility(View.INVISIBLE);
                provinceList.setSelection(provinceIndex);
                break;
            // City tab: shows the city list, hides the third tab and scrolls to the last tapped
            // city. The province list's visibility is left unchanged.
            case R.id.radio2:
                cityList.setVisibility(View.VISIBLE);
                radioButtons[2].setVisibility(View.INVISIBLE);
                cityList.setSelection(cityIndex);
                break;
        }
    }

    //显示类型
    private void showTypePopup() {
        // A layout is inflated on every call, but it becomes the popup's content only on the first
        // call, when the popup is created and its list is wired up. Later calls show the same
        // popup.
        View contentView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_selectiontype, null);
        if (typePopup == null) {
            typePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // A transparent background combined with focusable and outside-touchable settings lets
            // a tap outside the popup close it.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            typePopup.setBackgroundDrawable(dw);
            typePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
            typePopup.setFocusable(true);
            typePopup.setOutsideTouchable(true);
            initTypeList(contentView);
        }
        //设置背景幕布颜色
        ShareUtils.setWindowAlpha(SelectionActivity.this, 0.5f);
        // setWindowAlpha gets 0.5f before the popup shows, and the dismiss listener passes 1f
        // back, however the popup closes.
        typePopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(SelectionActivity.this, 1f);
            }
        });
    }

    //类型适配器，和选择事件
    private String selectedType = "";

    /**
     * Wires the type list once per popup. A tap shows the check image on that row, hides it on the
     * previously tapped row, and sets both selectedType and marriageType at once. The confirm
     * button only copies selectedType into typeText. Closing without confirming therefore keeps
     * the new marriageType for commit while the label still shows the old type.
     */
    private void initTypeList(View view) {
        ListView listView = view.findViewById(R.id.listview);
        TextView sureView = view.findViewById(R.id.commit);
        SelectionTypeAdapter typeAdapter = new SelectionTypeAdapter();
        listView.setAdapter(typeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ImageView chooseImg = (ImageView) view.findViewById(R.id.choose_img);
                chooseImg.setVisibility(View.VISIBLE);
                if (selectedTypeImage != null) {
                    selectedTypeImage.setVisibility(View.GONE);
                }
                selectedType = matchmaking_types.get(i).getMatchmaking_type_name();
                marriageType = matchmaking_types.get(i).getMatchmaking_type_id();
                selectedTypeImage = chooseImg;
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeText.setText(selectedType);
                typePopup.dismiss();
            }
        });
    }

    /**
     * Feeds matchmaking_types to the type popup and reuses row views through a ViewHolder stored
     * in each view's tag. Row i is list entry i, so the click handler can index matchmaking_types
     * by position.
     */
    class SelectionTypeAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return matchmaking_types.size();
        }

        @Override
        public Object getItem(int i) {
            return matchmaking_types.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(SelectionActivity.this, R.layout.iitem_popwindow_selection_high, null);
                viewHolder = new ViewHolder();
                viewHolder.content = (TextView) view.findViewById(R.id.content);
                viewHolder.chooseImg = (ImageView) view.findViewById(R.id.choose_img);

                view.setTag(viewHolder);
            }
            // Reads the holder back for both new and recycled rows, so text is always set on the
            // row being returned.
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.content.setText(matchmaking_types.get(i).getMatchmaking_type_name());
            return view;
        }

        /**
         * Holds a row's child views so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            TextView content;
            ImageView chooseImg;
        }
    }

    //显示生日选择
    private void showYearPopup() {
        View contentView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_selection_year, null);
        // initYearWheel runs only when this popup is first built, so the wheels reflect seekData
        // as it was at that moment.
        if (yearPopup == null) {
            yearPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            yearPopup.setBackgroundDrawable(dw);
            yearPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
            yearPopup.setFocusable(true);
            yearPopup.setOutsideTouchable(true);
            initYearWheel(contentView);
        }
        //设置背景幕布颜色
        ShareUtils.setWindowAlpha(SelectionActivity.this, 0.5f);
        yearPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(SelectionActivity.this, 1f);
            }
        });
    }

    private void initYearWheel(View view) {

        WheelView wheelView1 = view.findViewById(R.id.wheel_view_wv);
        WheelView wheelView2 = view.findViewById(R.id.wheel_view_wv1);
        TextView birthdayTv = view.findViewById(R.id.birthday);
        TextView commit = view.findViewById(R.id.commit);
        yearList.add("不限");
        // When getSeekingType has not yet succeeded, the wheels offer only "不限".
        if (seekData != null) {
            yearList.addAll(seekData.getParticular_year());
        }
        // Starts at 1 to skip "不限". For example, [不限, 1990, 1991] becomes [不限, 1990年, 1991年].
        for (int i = 1; i < yearList.size(); i++) {
            yearList.set(i, yearList.get(i) + "年");
        }
        // Both ends start at "不限", matching the initial label 不限~不限.
        startYear = yearList.get(0);
        endYear = yearList.get(0);
        wheelView1.setItems(yearList, 0);
        wheelView2.setItems(yearList, 0);
        birthdayTv.setText(startYear + "~" + endYear);
        wheelView1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                startYear = item;
                // Start index 0 restores the full end list, and start index k keeps entries 0..k.
                // For example, start 1991年 at index 2 allows 不限, 1990年 and 1991年 as the end.
                if (index == 0) {
                    wheelView2.setItems(yearList, 0);
                } else {
                    wheelView2.setItems(yearList.subList(0, index + 1), 0);
                }
                birthdayTv.setText(startYear + "~" + endYear);
            }
        });
        wheelView2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                endYear = item;
                birthdayTv.setText(startYear + "~" + endYear);
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows 不限 only when both ends are 不限. Otherwise 年 is stripped for selectedYear,
                // so 1990年 and 不限 give "1990~不限".
                if (!startYear.equals(endYear) || !startYear.equals("不限")) {
                    dateText.setText(startYear + "~" + endYear);
                    selectedYear = startYear.replace("年", "") + "~" + endYear.replace("年", "");
                } else {
                    dateText.setText("不限");
                    selectedYear = "不限";
                }
                yearPopup.dismiss();
            }
        });
    }

    //显示身高
    private void showHeightPopup() {
        // Height options come from seekData, so taps before getSeekingType succeeds do nothing.
        if (seekData == null) {
            return;
        }
        View contentView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_selectionhign, null);
        if (heightPopup == null) {
            heightPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            heightPopup.setBackgroundDrawable(dw);
            heightPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
            heightPopup.setFocusable(true);
            heightPopup.setOutsideTouchable(true);
            initHeightList(contentView);
        }
        //设置背景幕布颜色
        ShareUtils.setWindowAlpha(SelectionActivity.this, 0.5f);
        heightPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        heightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(SelectionActivity.this, 1f);
            }
        });
    }

    //身高适配器，选择填充
    private void initHeightList(View view) {
        // Rows come from the first stature entry's comma-separated sys_value. For example,
        // "150,160,170" gives three rows.
        String partnerHigh = seekData.getStature().get(0).getSys_value();
        heightValues = partnerHigh.split(",");
        ListView listView = view.findViewById(R.id.listview);
        TextView sureView = view.findViewById(R.id.commit);
        SelectionHighAdapter highAdapter = new SelectionHighAdapter();
        listView.setAdapter(highAdapter);
        // Same pattern as the type list: a tap sets selectedHigh immediately, and confirm only
        // updates heightText.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                ImageView chooseImg = (ImageView) view.findViewById(R.id.choose_img);
                chooseImg.setVisibility(View.VISIBLE);
                if (selectedHeightImage != null) {
                    selectedHeightImage.setVisibility(View.GONE);
                }
                selectedHigh = heightValues[i];
                selectedHeightImage = chooseImg;
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heightText.setText(selectedHigh);
                heightPopup.dismiss();
            }
        });
    }

    /**
     * Serves heightValues to the height popup with the same ViewHolder reuse as
     * SelectionTypeAdapter. It depends on initHeightList filling heightValues before it is
     * attached.
     */
    class SelectionHighAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return heightValues.length;
        }

        @Override
        public Object getItem(int i) {
            return heightValues[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(SelectionActivity.this, R.layout.iitem_popwindow_selection_high, null);
                viewHolder = new ViewHolder();
                viewHolder.content = (TextView) view.findViewById(R.id.content);
                viewHolder.chooseImg = (ImageView) view.findViewById(R.id.choose_img);

                view.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.content.setText(heightValues[i]);
            return view;
        }

        class ViewHolder {
            TextView content;
            ImageView chooseImg;
        }
    }

    //显示城市列表
    private void showCityPopup() {
        //获取屏幕宽度和高度
        WindowManager windowManager = getWindowManager();
        // Sizes the popup to three fifths of the screen height. For example, a 2000 px screen
        // gives 1200 px.
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        // Unlike the other popups, this one is rebuilt on every call, so its tabs reset to the
        // province list. The shared adapters keep their data, so cityAdapter still holds the last
        // tapped province's cities.
        View contentView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_citylist, null);
        cityPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height * 3 / 5);
        ColorDrawable dw = new ColorDrawable(this.getResources().getColor(R.color.white));
        cityPopup.setBackgroundDrawable(dw);
        cityPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        cityPopup.setFocusable(true);
        cityPopup.setOutsideTouchable(true);
        initCityLists(contentView);

        //设置背景幕布颜色
        ShareUtils.setWindowAlpha(SelectionActivity.this, 0.5f);
        cityPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(SelectionActivity.this, 1f);
            }
        });
    }

    //城市列表适配器
    private void initCityLists(View view) {
        // radioButtons, provinceList and cityList are pointed at the new popup's views on every
        // call, which keeps onClick's tab cases acting on the popup currently shown.
        radioButtons[0] = (RadioButton) view.findViewById(R.id.radio1);
        radioButtons[1] = (RadioButton) view.findViewById(R.id.radio2);
        radioButtons[2] = (RadioButton) view.findViewById(R.id.radio3);
        for (RadioButton radioButton : radioButtons) {
            radioButton.setCompoundDrawablePadding(20);
            radioButton.setOnClickListener(this);
        }
        provinceList = view.findViewById(R.id.listview1);
        cityList = view.findViewById(R.id.listview2);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        // Only the province tab shows at first; the city tab appears after a province is tapped.
        radioButtons[1].setVisibility(View.INVISIBLE);
        radioButtons[2].setVisibility(View.INVISIBLE);
        // Province tap: highlights the row, labels tab one with the province, switches to the city
        // list and loads that province's cities. A province with no cities becomes selectedCity
        // directly, rewrites the census entry and closes the popup. The leading "不限" row, which
        // cityMap lacks, takes this path.
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                provinceIndex = i;
                if (selectedProvinceView != null) {
                    selectedProvinceView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedProvinceView = view;
                radioButtons[0].setText(provinces_item.get(i));
                radioButtons[0].setTextColor(getResources().getColor(R.color.black));
                radioButtons[1].setVisibility(View.VISIBLE);
                radioButtons[1].setChecked(true);
                provinceList.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
                citys_item = cityMap.get(provinces_item.get(i));
                if (citys_item != null && citys_item.size() > 0) {
                    cityAdapter.setData(citys_item);
                } else {
                    cityText.setText(radioButtons[0].getText().toString());
                    otherList.get(0).setName(radioButtons[0].getText().toString() + "户口");
                    otherList.get(0).setValue(radioButtons[0].getText().toString());
                    // otherAdapter is null until getOtherOptions succeeds. otherList is updated
                    // regardless, so the new name shows once the adapter exists.
                    if (otherAdapter != null) {
                        otherAdapter.setItems(otherList);
                    }
                    selectedCity = radioButtons[0].getText().toString();
                    cityPopup.dismiss();
                }
            }
        });
        // City tap: citys_item holds the current province's cities, so position i names the city.
        // That name becomes selectedCity, the label, and the census entry's name and value before
        // the popup closes.
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                cityIndex = i;
                if (selectedCityView != null) {
                    selectedCityView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedCityView = view;
                radioButtons[1].setText(citys_item.get(i));
                radioButtons[1].setTextColor(getResources().getColor(R.color.black));
                cityText.setText(radioButtons[1].getText().toString());
                selectedCity = radioButtons[1].getText().toString();
                otherList.get(0).setName(radioButtons[1].getText().toString() + "户口");
                otherList.get(0).setValue(radioButtons[1].getText().toString());
                if (otherAdapter != null) {
                    otherAdapter.setItems(otherList);
                }
                cityPopup.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // No setResult happens on this path, so the caller receives none of the picks.
        super.onBackPressed();
        finish();
    }
}
