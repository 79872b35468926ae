/*
 * Lets the user edit partner requirements (birth-year range, height, education, household
 * registration and optional extra requirements) and submits them merged into the publish JSON
 * passed in by the caller. initData fills the fields from the "detail" extra, starts the option
 * fetch and builds the province and city lists on a background thread. Each row tap opens a bottom
 * popup (two year wheels, a single-choice list, or a two-level province/city list), and the choice
 * is written to a String field and to the row's TextView. Commit requires the four non-optional
 * fields, puts them into publishJson and posts it; a "{}" reply closes this screen and related
 * edit screens.
 */
package com.ixronor.partner.blinddate.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.blinddate.bean.BlinddateBean;
import com.ixronor.partner.blinddate.bean.SelectionSeekBean;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.order.adapter.CityAdapter;
import com.ixronor.partner.order.bean.CityListBean;
import com.ixronor.partner.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 修改择偶要求页面
 */

public class UpdateRequestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inflated content view; every popup uses it as the anchor for showAtLocation at the bottom of
     * the screen.
     */
    private View rootView;

    private TextView backText;
    private LinearLayout birthdayLayout;
    private TextView birthdayText;
    /**
     * Either "不限", empty before any choice, or a range such as "1990~1985" with the 年 suffix
     * removed; this is the value sent as msParticularYear.
     */
    private String particularYear = "";
    private PopupWindow yearPopup;
    private LinearLayout highLayout;
    private TextView highText;
    /**
     * Text of the chosen height item; the list popup compares rows against this exact string to
     * show the check mark.
     */
    private String stature = "";

    private LinearLayout educationLayout;
    private TextView educationText;
    private String education = "";
    /**
     * sys_num of the chosen education; this number, not the education name, is sent as
     * msEducation.
     */
    private int educationId;
    private LinearLayout censusLayout;
    private TextView censusText;
    private String censusRegister = "";
    private LinearLayout otherLayout;
    private TextView otherText;
    private String otherRequirements = "";
    private TextView commitText;

    private String publishString = "";
    /**
     * Parsed from the "publish" extra in initData; if parsing fails it stays this empty object and
     * only the fields set at commit are sent.
     */
    private JSONObject publishJson = new JSONObject();
    private PopupWindow cityPopup;
    private String detailJson;
    private BlinddateBean.MyMarriageSeeking marriageSeeking;
    private SelectionSeekBean selectionData;
    private PopupWindow selectionPopup;
    /**
     * 1 means the shared list popup edits height, 2 means it edits education; both the row
     * rendering and the tap handler switch on it.
     */
    private int selectionType;
    /**
     * Rows of the shared list popup, refilled before each show; for education, selectionIds holds
     * the id for the item at the same index.
     */
    private ArrayList<String> selectionItems = new ArrayList<>();
    private ArrayList<Integer> selectionIds = new ArrayList<>();
    private String startYear;
    private String endYear;
    private ListView provinceList;
    private ListView cityList;
    private CityAdapter provinceAdapter;
    /**
     * Assigned on the background thread in buildCityLists; showCityPopup reads it for null to tell
     * whether the city data is ready.
     */
    private volatile CityAdapter cityAdapter;
    /**
     * Check mark of the row tapped last in the list popup, hidden when another row is tapped.
     */
    private ImageView lastChosenImage;

    /**
     * Highlighted rows in the province and city lists; the previous one is reset to white before a
     * new row is highlighted.
     */
    private View lastProvinceView = null;
    private View lastCityView = null;

    /**
     * Tabs of the city popup: index 0 shows the province step, index 1 the city step, and index 2
     * is kept invisible by the steps here.
     */
    private RadioButton[] radioButtons = new RadioButton[3];

    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Province name to its city names, filled in buildCityLists; the "不限" entry has no key here.
     */
    private Map<String, ArrayList<String>> provinceToCities = new HashMap<>();
    /**
     * Last tapped positions, used to scroll the lists back when the user returns to a tab.
     */
    private int selectedProvinceIndex;
    private int selectedCityIndex;
    private Map<String, ArrayList<String>> regionsByCity = new HashMap<>();
    /**
     * Year wheel options: "不限" first, then the server years with a 年 suffix; filled once, when the
     * year popup is first built.
     */
    private List<String> yearOptions = new ArrayList<>();


    @Override
    protected View createContentView() {
        // Sets dark status bar icons on the window before the layout is inflated and returned as
        // the content view.
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        rootView = View.inflate(this, R.layout.activity_update_request, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        backText = (TextView) findViewById(R.id.back_tv);
        birthdayLayout = (LinearLayout) findViewById(R.id.publish_birthday);
        birthdayText = (TextView) findViewById(R.id.publish_birthday_tv);
        highLayout = (LinearLayout) findViewById(R.id.publish_high);
        highText = (TextView) findViewById(R.id.publish_high_tv);
        educationLayout = (LinearLayout) findViewById(R.id.publish_education);
        educationText = (TextView) findViewById(R.id.publish_education_tv);
        censusLayout = (LinearLayout) findViewById(R.id.publish_censusRegister);
        censusText = (TextView) findViewById(R.id.publish_censusRegister_tv);
        otherLayout = (LinearLayout) findViewById(R.id.publish_other);
        otherText = (TextView) findViewById(R.id.publish_other_tv);
        commitText = (TextView) findViewById(R.id.nextandcommit);
    }

    @Override
    protected void initData() {
        // Starts fetching the option lists; the rows that need them retry this fetch when tapped
        // before it has finished.
        loadSelectionData();
        publishString = getIntent().getStringExtra("publish");
        try {
            // Backslashes are removed first so that escaped quotes in the extra do not stop the
            // JSON from parsing.
            publishJson = new JSONObject(publishString.replace("\\",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        detailJson = getIntent().getStringExtra("detail");
        if (detailJson != null) {
            marriageSeeking = new Gson().fromJson(detailJson, BlinddateBean.MyMarriageSeeking.class);
        }
        BlinddateBean.MateSelection mateSelection = marriageSeeking.getMateSelection();
        // Null values become "" so the commit checks, which compare with "", treat them as not
        // chosen.
        if (mateSelection != null) {
            particularYear = mateSelection.getParticular_year() == null ? "" : mateSelection.getParticular_year();
            birthdayText.setText(particularYear);
            stature = mateSelection.getStature() == null ? "" : mateSelection.getStature();
            highText.setText(stature);
            education = mateSelection.getEducation() == null ? "" : mateSelection.getEducation();
            educationId = mateSelection.getEducation_id();
            educationText.setText(education);
            censusRegister = mateSelection.getCensus_register() == null ? "" : mateSelection.getCensus_register();
            censusText.setText(censusRegister);
            otherRequirements = mateSelection.getOther_requirements() == null ? "" : mateSelection.getOther_requirements();
            otherText.setText(otherRequirements);
        }
        // The bundled city JSON is parsed off the main thread; until cityAdapter is assigned, taps
        // on the registration row are ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildCityLists();
            }
        }).start();
    }

    /**
     * Turns AppConfig.cityData into province names, a province-to-cities map and a city-to-regions
     * map, then builds the two list adapters.
     */
    private void buildCityLists() {
        String json = AppConfig.cityData;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            CityListBean cityListBean = new Gson().fromJson(jsonObject.toString(), CityListBean.class);
            // "不限" takes index 0 and gets no map entry, so choosing it ends the selection at the
            // province level.
            provinceNames.add("不限");
            for (CityListBean.Province province : cityListBean.getProvince()) {
                provinceNames.add(province.getName());
                // A new list for each province keeps each map entry separate; after the loop
                // cityNames refers to the last province's list.
                cityNames = new ArrayList<>();
                for (CityListBean.Citys citys : province.getCitys()) {
                    cityNames.add(citys.getName());
                    ArrayList<String> regionNames = new ArrayList<>();
                    for (CityListBean.Regions regions : citys.getRegions()) {
                        regionNames.add(regions.getName());
                    }
                    // Keyed by city name only, so a city name repeated in another province
                    // replaces the earlier region list.
                    regionsByCity.put(citys.getName(), regionNames);
                }
                provinceToCities.put(province.getName(), cityNames);
            }
            // provinceAdapter is assigned before cityAdapter, whose volatile write is what
            // showCityPopup checks, so both adapters are set when the check passes.
            provinceAdapter = new CityAdapter(provinceNames, this);
            cityAdapter = new CityAdapter(new ArrayList<String>(), this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        birthdayLayout.setOnClickListener(this);
        highLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        censusLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        commitText.setOnClickListener(this);
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateRequestActivity.this.finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_birthday://出生年份
                // While the options are missing, the tap only restarts the fetch and no popup
                // opens.
                if (selectionData == null) { loadSelectionData(); break; }
                showYearPopup();
                break;

            case R.id.publish_high://身高选择
                if (selectionData == null) { loadSelectionData(); break; }
                selectionItems.clear();
                selectionType = 1;
                // The first stature entry holds a comma-separated value; for example "150,160,170"
                // gives three rows.
                String statureArray[] = selectionData.getStature().get(0).getSys_value().split(",");
                for (String s : statureArray) {
                    selectionItems.add(s);
                }
                showSelectionPopup();
                break;

            case R.id.publish_education://学历选择
                if (selectionData == null) { loadSelectionData(); break; }
                // Names and ids are cleared and refilled together so that index i in both lists
                // refers to the same education.
                selectionType = 2;
                selectionItems.clear();
                selectionIds.clear();
                for (SelectionSeekBean.CommenBean e : selectionData.getEducationRange()) {
                    selectionItems.add(e.getSys_name());
                    selectionIds.add(e.getSys_num());
                }
                showSelectionPopup();
                break;

            case R.id.publish_censusRegister://户籍选择
                // Uses the locally built city lists, so it does not depend on selectionData.
                showCityPopup();
                break;

            case R.id.publish_other://其他要求
                if (selectionData == null) { loadSelectionData(); break; }
                Intent intent = new Intent(UpdateRequestActivity.this, OtherRequestActivity.class);
                // Sends the server options and the current text; the edited text comes back in
                // onActivityResult under request code 1234.
                intent.putStringArrayListExtra("otherrequest", selectionData.getOtherRequirements());
                intent.putExtra("otherrequestString", otherRequirements);
                startActivityForResult(intent, 1234);
                break;

            case R.id.nextandcommit://提交
                // Checks run in this order and the first empty field shows a toast and stops the
                // commit; other requirements are optional.
                if (particularYear.equals("")) {
                    CommonUtils.showToast(this, "请选择出生年份");
                    return;
                }
                if (stature.equals("")) {
                    CommonUtils.showToast(this, "请选择身高要求");
                    return;
                }
                if (education.equals("")) {
                    CommonUtils.showToast(this, "请选择学历要求");
                    return;
                }
                if (censusRegister.equals("")) {
                    CommonUtils.showToast(this, "请选择户籍要求");
                    return;
                }
                JSONObject o = new JSONObject();
                try {
                    publishJson.put("msParticularYear", particularYear);
                    publishJson.put("msStature", stature);
                    // The numeric id is sent; the education name is kept only for display.
                    publishJson.put("msEducation", educationId);
                    publishJson.put("msCensusRegister", censusRegister);
                    if (!otherRequirements.equals("")) {
                        // Trimmed, with spaces turned into commas: " A B " becomes "A,B". When
                        // empty, the key keeps whatever the publish extra held.
                        publishJson.put("otherRequirements", otherRequirements.trim().replace(" ", ","));
                    }

                    // Submission happens only after all puts succeed; a JSONException skips it.
                    submitUpdate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Tab 0 returns to the province step: shows the province list, hides the city tabs and
            // scrolls to the last chosen province.
            case R.id.radio1:
                provinceList.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.INVISIBLE);
                radioButtons[1].setVisibility(View.INVISIBLE);
                radioButtons[2].setVisibility(View.INVISIBLE);
                provinceList.setSelection(selectedProvinceIndex);
                break;
            // Tab 1 shows the city list of the current province and scrolls to the last chosen
            // city.
            case R.id.radio2:
                cityList.setVisibility(View.VISIBLE);
                radioButtons[2].setVisibility(View.INVISIBLE);
                cityList.setSelection(selectedCityIndex);
                break;
            default:
                break;
        }
    }

    /**
     * 加载选择数据
     */
    private void loadSelectionData() {
        // Failures and completion are ignored, so selectionData stays null and the next tap on a
        // dependent row retries the fetch.
        ApiClient.getApiService().getSelectionSeek("").
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        // The untyped response body is serialized to JSON and parsed again to map
                        // it onto SelectionSeekBean.
                        String jsonData = CommonUtils.toJsonString(t);
                        Gson gson = new Gson();
                        selectionData = gson.fromJson(jsonData,SelectionSeekBean.class);
                    }
                });
    }

    /**
     * 展示
     */
    private void showYearPopup() {
        // Inflated on every call, but the view is used only when the popup is created for the
        // first time.
        View v = View.inflate(myapplication.getAppContext(), R.layout.popwindow_selection_year, null);
        // Built once and then reused, so the wheels keep their positions between openings.
        if (yearPopup == null) {
            yearPopup = new PopupWindow(v,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            yearPopup.setBackgroundDrawable(dw);
            yearPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
            yearPopup.setFocusable(true);
            yearPopup.setOutsideTouchable(true);
            setupYearWheel(v);
        }
        // Dims the activity while the popup is open; the dismiss listener sets the alpha back to
        // 1.
        ShareUtils.setWindowAlpha(this, 0.5f);
        yearPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(UpdateRequestActivity.this, 1f);
            }
        });
    }

    /**
     * Fills both wheels, limits the end wheel to the entries at or before the chosen start, and
     * shows the range live in the popup header. For example, with options ["不限","1990年","1989年"],
     * choosing "1989年" (index 2) as start leaves ["不限","1990年","1989年"] on the end wheel, and
     * choosing "1990年" (index 1) leaves ["不限","1990年"].
     */
    private void setupYearWheel(View v) {
        WheelView startYears = (WheelView) v.findViewById(R.id.wheel_view_wv);
        WheelView endYears = (WheelView) v.findViewById(R.id.wheel_view_wv1);
        TextView birthdaysTag = (TextView) v.findViewById(R.id.birthday);
        TextView commit = (TextView) v.findViewById(R.id.commit);
        yearOptions.add("不限");
        yearOptions.addAll(selectionData.getParticular_year());
        // Starts at 1 so "不限" keeps no suffix.
        for (int i = 1; i < yearOptions.size(); i ++) {
            yearOptions.set(i, yearOptions.get(i) + "年");
        }
        startYear = yearOptions.get(0);
        endYear = yearOptions.get(0);
        // Both wheels start on "不限", so the header reads "不限~不限" until the user scrolls.
        startYears.setItems(yearOptions, 0);
        endYears.setItems(yearOptions, 0);
        birthdaysTag.setText(startYear + "~" + endYear);
        startYears.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                startYear = item;
                if (selectedIndex == 0) {// 不限
                    endYears.setItems(yearOptions, 0);
                } else {
                    // subList(0, selectedIndex + 1) keeps "不限" and every option up to and
                    // including the start; the end wheel is reset to index 0.
                    endYears.setItems(yearOptions.subList(0,selectedIndex + 1), 0);
                }
                birthdaysTag.setText(startYear + "~" + endYear);
            }
        });
        endYears.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                endYear = item;
                birthdaysTag.setText(startYear + "~" + endYear);
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when both ends are "不限" is the stored value "不限"; otherwise 年 is removed,
                // so "1990年" and "1989年" give "1990~1989", and "不限" with "1990年" gives "不限~1990".
                if (startYear.equals(endYear) && startYear.equals("不限")) {
                    particularYear = "不限";
                    birthdayText.setText("不限");
                } else {
                    birthdayText.setText(startYear + "~" + endYear);
                    particularYear = startYear.replace("年","") + "~" + endYear.replace("年","");
                }
                yearPopup.dismiss();
            }
        });
    }
    
    /**
     * 展示弹窗
     */
    private void showSelectionPopup() {
        // Screen height in pixels, used to cap long lists.
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int high = dm.heightPixels;
        View v = View.inflate(myapplication.getAppContext(), R.layout.popwindow_selectiontype, null);
        // More than six rows fixes the popup at three fifths of the screen height, for example
        // 1152 px on a 1920 px screen; shorter lists wrap their content.
        if (selectionItems.size() > 6){
            selectionPopup = new PopupWindow(v,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    high * 3 / 5);
        } else {
            selectionPopup = new PopupWindow(v,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ColorDrawable dw = new ColorDrawable(0x00000000);
        selectionPopup.setBackgroundDrawable(dw);
        selectionPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        selectionPopup.setFocusable(true);
        selectionPopup.setOutsideTouchable(true);
        // The list and commit button are wired before the popup is shown; a new popup is built on
        // every call.
        setupSelectionList(v);
        ShareUtils.setWindowAlpha(this, 0.5f);
        selectionPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        selectionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(UpdateRequestActivity.this, 1f);
            }
        });
    }

    /**
     * Binds selectionItems to the popup list, stores the tapped value at once and copies it into
     * the row's TextView on commit.
     */
    private void setupSelectionList(View v) {
        ListView listView = (ListView) v.findViewById(R.id.listview);
        TextView commit = (TextView) v.findViewById(R.id.commit);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return selectionItems.size();
            }

            @Override
            public Object getItem(int i) {
                return selectionItems.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = View.inflate(UpdateRequestActivity.this, R.layout.iitem_popwindow_selection_high, null);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.contentText = (TextView) view.findViewById(R.id.content);
                    viewHolder.chooseImage = (ImageView) view.findViewById(R.id.choose_img);
                    view.setTag(viewHolder);
                }
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                viewHolder.contentText.setText(selectionItems.get(i));
                // The check mark is found by matching text against the current stature or
                // education, so an item equal to the stored value shows as chosen.
                String chosen = selectionType == 1 ? stature : education;
                viewHolder.chooseImage.setVisibility(selectionItems.get(i).equals(chosen) ? View.VISIBLE : View.GONE);
                return view;
            }

            class ViewHolder {
                TextView contentText;
                ImageView chooseImage;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row shows its check mark at once, and the previously tapped row's
                // mark is hidden.
                ImageView chooseImage = (ImageView) view.findViewById(R.id.choose_img);
                chooseImage.setVisibility(View.VISIBLE);
                if (lastChosenImage != null) {
                    lastChosenImage.setVisibility(View.GONE);
                }
                // The field is updated on tap, before commit; for education the id at the same
                // index is stored too.
                switch (selectionType) {
                    case 1: //身高
                        stature = selectionItems.get(i);
                        break;
                    case 2: //学历
                        education = selectionItems.get(i);
                        educationId = selectionIds.get(i);
                        break;
                    default:
                        break;
                }
                lastChosenImage = chooseImage;
                // Redraws the rows so every visible check mark follows the newly stored value.
                adapter.notifyDataSetChanged();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit only copies the already stored value into the row's TextView and closes
                // the popup.
                switch (selectionType) {
                    case 1: //身高
                        highText.setText(stature);
                        break;
                    case 2: //学历
                        educationText.setText(education);
                        break;
                    default:
                        break;
                }

                selectionPopup.dismiss();
            }
        });
    }

    /**
     * 展示城市选择
     */
    private void showCityPopup() {
        // Returns until the background parse has built the adapters.
        if (cityAdapter == null) {
            return;
        }
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int high = dm.heightPixels;
        View v = View.inflate(myapplication.getAppContext(), R.layout.popwindow_citylist, null);
        // Created on every call, at three fifths of the screen height, for example 1152 px on a
        // 1920 px screen.
        cityPopup = new PopupWindow(v,
                ViewGroup.LayoutParams.MATCH_PARENT,
                high * 3 / 5);

        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        cityPopup.setBackgroundDrawable(dw);
        cityPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        cityPopup.setFocusable(true);
        cityPopup.setOutsideTouchable(true);
        // Wires tabs, lists and item handlers to the newly inflated view before the popup is
        // shown.
        setupCityList(v);
        ShareUtils.setWindowAlpha(this, 0.5f);
        cityPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(UpdateRequestActivity.this, 1f);
            }
        });
    }

    /**
     * Runs a two-step pick: a province tap shows its cities, or completes the pick when the
     * province has none; a city tap completes it. The chosen name becomes censusRegister.
     */
    private void setupCityList(View v) {
        radioButtons[0] = (RadioButton) v.findViewById(R.id.radio1);
        radioButtons[1] = (RadioButton) v.findViewById(R.id.radio2);
        radioButtons[2] = (RadioButton) v.findViewById(R.id.radio3);
        for (RadioButton button : radioButtons) {
            button.setCompoundDrawablePadding(20);
            // Tab clicks go to this activity's onClick, whose radio1 and radio2 cases switch
            // between the lists.
            button.setOnClickListener(this);
        }
        provinceList = (ListView) v.findViewById(R.id.listview1);
        cityList = (ListView) v.findViewById(R.id.listview2);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);

        // The popup opens on the province step with only the first tab visible.
        radioButtons[1].setVisibility(View.INVISIBLE);
        radioButtons[2].setVisibility(View.INVISIBLE);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedProvinceIndex = i;
                if (lastProvinceView != null) {
                    lastProvinceView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                lastProvinceView = view;

                radioButtons[0].setText(provinceNames.get(i));
                radioButtons[0].setTextColor(getResources().getColor(R.color.black));
                radioButtons[1].setVisibility(View.VISIBLE);
                radioButtons[1].setChecked(true);
                provinceList.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);

                // Cities are looked up by province name; "不限" has no entry, so it gives null and
                // "不限" becomes the registration value right away.
                cityNames = provinceToCities.get(provinceNames.get(i));
                if (cityNames != null && cityNames.size() > 0) {
                    cityAdapter.setData(cityNames);
                } else {
                    censusRegister = radioButtons[0].getText().toString();
                    censusText.setText(censusRegister);
                    cityPopup.dismiss();
                }
            }
        });

        // Reads cityNames as set by the most recent province tap, so position i names a city of
        // that province.
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                selectedCityIndex = i;
                if (lastCityView != null) {
                    lastCityView.setBackgroundResource(R.color.white);
                }
                v.setBackgroundResource(R.drawable.citylist_item);
                lastCityView = v;

                radioButtons[1].setText(cityNames.get(i));
                radioButtons[1].setTextColor(getResources().getColor(R.color.black));
                censusRegister = radioButtons[1].getText().toString();
                censusText.setText(censusRegister);
                cityPopup.dismiss();
            }
        });
    }

    /**
     * 发布信息提交
     */
    private void submitUpdate() {
        // Removes backslashes and the quotes around embedded objects, so a value stored as the
        // string "{...}" is sent as a nested JSON object; the result is then passed through
        // RequestEncoder.encode.
        String requestJson = publishJson.toString().replace("\\","").replace("\"{","").replace("}\"","");
        ApiClient.getApiService().updateMarriageSeeking(
                RequestEncoder.encode(requestJson)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        String registerResult = CommonUtils.toJsonString(t);
                        // A body that serializes to "{}" counts as success; any other body is
                        // shown through its returnMessage.
                        if (registerResult.equals("{}")) {
                            // Flags AppConfig.seekingsChanged after a successful update.
                            AppConfig.seekingsChanged = true;
                            CommonUtils.showToast(UpdateRequestActivity.this,"修改成功");
                            // Finishes the registered activities under these three keys, then this
                            // one.
                            for (Map.Entry<String, FragmentActivity> entry : myapplication.activityMap.entrySet()) {
                                if (entry.getKey().equals("UpdateFirstActivity") || entry.getKey().equals("UpdateDetailActivity") || entry.getKey().equals("PublishMarryActivity")) {
                                    entry.getValue().finish();
                                }
                            }
                            UpdateRequestActivity.this.finish();
                        } else {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(registerResult);
                                // Shows the server's returnMessage; if the body has no such field,
                                // the JSONException is only printed.
                                CommonUtils.showToast(UpdateRequestActivity.this,jsonObject.getString("returnMessage"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1234:
                // Only result code 123 with data replaces the text; other results leave the
                // current requirements as they were.
                if (resultCode == 123 && data != null) {
                    otherRequirements = data.getStringExtra("otherrequest");
                    otherText.setText(otherRequirements);
                }
                break;
            default:
                break;
        }
    }
}
