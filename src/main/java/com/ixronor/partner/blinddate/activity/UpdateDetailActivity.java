/*
 * Lets the user edit the first page of a blind-date seeking profile, prefilled from two JSON
 * extras, and hands the edited request JSON on to UpdateRequestActivity. initData parses the
 * "info" extra into requestJson and the "detail" extra into seeking, copies each value into a
 * String or int field and its label, and starts a background thread that builds the province and
 * city lists from AppConfig.cityData. Option lists for most rows come from loadSelectionData, so
 * onClick refuses those rows until selectionData has arrived. Single-choice rows share one picker
 * popup steered by pickerType, the household register uses a two-level city popup, family members
 * use a checkbox grid, and advantage and occupation come back through onActivityResult. The submit
 * button checks the required fields, writes them into requestJson and starts the next screen.
 */
package com.ixronor.partner.blinddate.activity;

import android.annotation.SuppressLint;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  上层条件修改
 */
public class UpdateDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTv;
    private LinearLayout sexLayout;
    private TextView sexTv;
    private LinearLayout birthdayLayout;
    private TextView birthdayTv;
    private LinearLayout highLayout;
    private TextView highTv;
    private LinearLayout weightLayout;
    /**
     * Weight is typed here directly rather than picked; its text is read into weight only when the
     * submit button is tapped.
     */
    private EditText weightEdit;
    private LinearLayout marriedLayout;
    private TextView marriedTv;
    private LinearLayout educationLayout;
    private TextView educationTv;
    private LinearLayout censusLayout;
    private TextView censusTv;
    private LinearLayout advantageLayout;
    private TextView advantageTv;
    private LinearLayout occupationLayout;
    private TextView occupationTv;
    private LinearLayout incomeLayout;
    private TextView incomeTv;
    private LinearLayout roomLayout;
    private TextView whetherHaveRoomTv;
    private LinearLayout whetherHaveCarLayout;
    private TextView whetherHaveCarTv;
    private LinearLayout memberOfFamilyLayout;
    private TextView memberOfFamilyTv;
    private TextView contactKefuTv;
    private TextView nextAndCommitTv;

    /**
     * Selects which field the shared picker popup reads and writes: 2 birth year, 3 stature, 5
     * marital status, 6 education, 8 income, 9 room, 10 car, as set in onClick. The value minus
     * one indexes the array of current choices in setupPickerView's getView, so the codes must
     * stay in that order.
     */
    private int pickerType;
    /**
     * Raw "info" extra; it is parsed into requestJson in initData, so its keys become the base of
     * the submitted JSON.
     */
    private String infoJson;
    /**
     * Starts empty and is replaced by the parsed info extra; submit overwrites the edited keys,
     * and keys it never writes keep their info values.
     */
    private JSONObject requestJson = new JSONObject();

    /**
     * Shared by the single-choice picker and the family popup; each show call creates a new
     * instance and overwrites this reference, which the commit buttons then dismiss.
     */
    private PopupWindow pickerPopup;
    private PopupWindow cityPopup;

    private CityAdapter provinceAdapter;
    /**
     * Written last by the background thread in buildCityLists; being volatile, a UI-thread read
     * that sees it non-null also sees provinceAdapter and the filled lists written before it.
     */
    private volatile CityAdapter cityAdapter;

    /**
     * Positions last tapped in the province and city lists, used to scroll back to them when the
     * user switches tabs in the city popup.
     */
    private int provinceIndex, cityIndex;
    /**
     * Check image of the row tapped last in the picker, hidden when another row is tapped.
     */
    private ImageView lastCheckedImage = null;

    /**
     * The three tabs radio1..radio3 of the city popup, filled in setupCityView each time the popup
     * is built.
     */
    private RadioButton[] tabButtons = new RadioButton[3];
    private ListView provinceList, cityList;

    /**
     * Rows currently highlighted in the province and city lists; their background is reset to
     * white when another row is tapped.
     */
    private View provinceSelectedView = null, citySelectedView = null;

    /**
     * Province names in data order; the province list's positions index into it.
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    /**
     * Reassigned per province while building and again on each province tap, so city taps always
     * read the cities of the province last tapped.
     */
    private ArrayList<String> cityNames = new ArrayList<>();

    /**
     * Province name to its city names; an empty or missing list makes the province itself the
     * final census choice.
     */
    private Map<String, ArrayList<String>> provinceToCities = new HashMap<>();

    /**
     * City name to the names of its regions, filled in buildCityLists.
     */
    private Map<String, ArrayList<String>> cityToRegions = new HashMap<>();

    // 当前弹窗的选项
    private ArrayList<String> pickerItems = new ArrayList<>();
    /**
     * Kept parallel to pickerItems (same index, same option) only for education and income, whose
     * server ids are submitted instead of the text.
     */
    private ArrayList<Integer> pickerValues = new ArrayList<>();

    /**
     * Raw "detail" extra; parsed into seeking and also passed forward unchanged to
     * UpdateRequestActivity.
     */
    private String detailJson;
    private BlinddateBean.MyMarriageSeeking seeking;

    /**
     * Current choice per field as display text; an empty string means not chosen, which the submit
     * checks and the picker checkmarks rely on.
     */
    private String sex = "",birthYear = "",stature = "",weight = "",maritalStatus = "",
            education = "",censusRegister = "",advantage = "",occupation = "",monthlyIncome = "";
    /**
     * Server ids submitted for education and income, and 1..3 codes for room and car;
     * monthlyIncomeId 0 means no income was chosen.
     */
    private int educationId, monthlyIncomeId, whetherHaveRoomId, whetherHaveCarId;
    private String whetherHaveRoomText = "", whetherHaveCarText = "";

    /**
     * memberOfFamily holds the chosen members joined by commas; familyBuffer holds the same names
     * concatenated with no separator and is tested with contains.
     */
    private String memberOfFamily = "", familyBuffer = "";
    // 防止boolean的变化调用此Listener
    private boolean initializingFamily;
    /**
     * Null until loadSelectionData succeeds; onClick uses this to block rows that need server
     * options.
     */
    private SelectionSeekBean selectionData;

    /**
     * Kept as the anchor view for showing every popup at the bottom of the screen.
     */
    private View rootView;

    /**
     * Sets dark status-bar icons, then inflates the layout with no parent and keeps the view in
     * rootView so the popups can be anchored to it.
     */
    @Override
    protected View createContentView() {
        // 设置状态栏黑色
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        rootView = View.inflate(UpdateDetailActivity.this,
                R.layout.activity_update_detail, null);
        return rootView;
    }

    /**
     * Binds the label and row views; weightEdit is an EditText, unlike the other values, because
     * weight is typed rather than chosen.
     */
    @Override
    protected void initViews() {
        backTv = (TextView) findViewById(R.id.back_tv);
        sexLayout = (LinearLayout) findViewById(R.id.publish_sex);
        sexTv = (TextView) findViewById(R.id.publish_sex_tv);
        birthdayLayout = (LinearLayout) findViewById(R.id.publish_birthday);
        birthdayTv = (TextView) findViewById(R.id.publish_birthday_tv);
        highLayout = (LinearLayout) findViewById(R.id.publish_high);
        highTv = (TextView) findViewById(R.id.publish_high_tv);
        weightLayout = (LinearLayout) findViewById(R.id.publish_weight);
        weightEdit = (EditText) findViewById(R.id.publish_weight_tv);
        marriedLayout = (LinearLayout) findViewById(R.id.publish_ismarried);
        marriedTv = (TextView) findViewById(R.id.publish_ismarried_tv);
        educationLayout = (LinearLayout) findViewById(R.id.publish_education);
        educationTv = (TextView) findViewById(R.id.publish_education_tv);
        censusLayout = (LinearLayout) findViewById(R.id.publish_censusRegister);
        censusTv = (TextView) findViewById(R.id.publish_censusRegister_tv);
        advantageLayout = (LinearLayout) findViewById(R.id.publish_advantage);
        advantageTv = (TextView) findViewById(R.id.publish_advantage_tv);
        occupationLayout = (LinearLayout) findViewById(R.id.publish_occupation);
        occupationTv = (TextView) findViewById(R.id.publish_occupation_tv);
        incomeLayout = (LinearLayout) findViewById(R.id.publish_monthlyIncome);
        incomeTv = (TextView) findViewById(R.id.publish_monthlyIncome_tv);
        roomLayout = (LinearLayout) findViewById(R.id.publish_whetherHaveRoom);
        whetherHaveRoomTv = (TextView) findViewById(R.id.publish_whetherHaveRoom_tv);
        whetherHaveCarLayout = (LinearLayout) findViewById(R.id.publish_whetherHaveCar);
        whetherHaveCarTv = (TextView) findViewById(R.id.publish_whetherHaveCar_tv);
        memberOfFamilyLayout = (LinearLayout) findViewById(R.id.publish_memberOfFamily);
        memberOfFamilyTv = (TextView) findViewById(R.id.publish_memberOfFamily_tv);
        contactKefuTv = (TextView) findViewById(R.id.contact_kefu);
        nextAndCommitTv = (TextView) findViewById(R.id.nextandcommit);
    }

    /**
     * Starts the options request first so it runs while the extras are parsed, then fills every
     * field and label from the extras and kicks off the city-list build off the UI thread.
     */
    @Override
    protected void initData() {
        loadSelectionData();
        infoJson = getIntent().getStringExtra("info");
        detailJson = getIntent().getStringExtra("detail");
        try {
            // Unwraps arrays that were stored as strings so they parse as JSON arrays; for example
            // "ids":"[1,2]" becomes "ids":[1,2].
            String replace = infoJson.replace("\"[", "[").replace("]\"", "]");
            requestJson = new JSONObject(replace);
            // sexType 1 shows 男 and any other value 女; sex comes only from this extra, since
            // tapping the sex row does nothing.
            sex = requestJson.getInt("sexType") == 1 ? "男" : "女";
            sexTv.setText(sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The detail extra is parsed with Gson into seeking, whose fields are read directly below.
        if (detailJson != null){
            seeking = new Gson().fromJson(detailJson, BlinddateBean.MyMarriageSeeking.class);
        }

        // Null getters become empty strings so the equals("") checks on submit treat them as not
        // chosen.
        birthYear = seeking.getParticular_year() == null ? "" : seeking.getParticular_year();
        birthdayTv.setText(birthYear);

        stature = seeking.getStature() == null ? "" : seeking.getStature();
        highTv.setText(stature);

        weight = seeking.getWeight() == null ? "" : seeking.getWeight();
        weightEdit.setText(weight);

        maritalStatus = seeking.getMarital_status() == null ? "" : seeking.getMarital_status();
        marriedTv.setText(maritalStatus);

        education = seeking.getEducation() == null ? "" : seeking.getEducation();
        educationTv.setText(education);
        // The text is shown, but the id is what submit sends, so it is prefilled too; submitting
        // without reopening the education picker keeps the stored id.
        educationId = seeking.getEducation_id();

        censusRegister = seeking.getCensus_register() == null ? "" : seeking.getCensus_register();
        censusTv.setText(censusRegister);

        advantage = seeking.getAdvantage() == null ? "" : seeking.getAdvantage();
        advantageTv.setText(advantage);

        occupation = seeking.getOccupation() == null ? "" : seeking.getOccupation();
        occupationTv.setText(occupation);

        monthlyIncome = seeking.getMonthly_income() == null ? "" : seeking.getMonthly_income();
        incomeTv.setText(monthlyIncome);
        // Prefilled for the same reason as educationId; if it stays 0, submit leaves the
        // monthlyIncome key out of the JSON it writes.
        monthlyIncomeId = seeking.getMonthly_income_id();

        // Codes 1, 2 and 3 map to 有, 没有 and 不公开; any other code leaves the text empty and the
        // label blank while the code itself is still submitted.
        whetherHaveRoomId = seeking.getWhether_have_room();
        switch (whetherHaveRoomId){
            case 1: whetherHaveRoomText = "有"; break;
            case 2: whetherHaveRoomText = "没有"; break;
            case 3: whetherHaveRoomText = "不公开"; break;
        }
        whetherHaveRoomTv.setText(whetherHaveRoomText);

        whetherHaveCarId = seeking.getWhether_have_car();
        switch (whetherHaveCarId){
            case 1: whetherHaveCarText = "有"; break;
            case 2: whetherHaveCarText = "没有"; break;
            case 3: whetherHaveCarText = "不公开"; break;
        }
        whetherHaveCarTv.setText(whetherHaveCarText);

        // A stored value such as "A,B" is trimmed and stripped of commas into the buffer "AB", the
        // form the family checkboxes test with contains.
        memberOfFamily = seeking.getMember_of_family() == null ? "" : seeking.getMember_of_family();
        if (!memberOfFamily.equals("")){
            familyBuffer = memberOfFamily.trim().replace(",","");
        }
        memberOfFamilyTv.setText(memberOfFamily);

        // Builds the city lists on a separate thread; until it finishes cityAdapter stays null and
        // showCityPopup returns without opening.
        new Thread( new Runnable() {
            @Override
            public void run() {
                buildCityLists();
            }
        }).start();
    }

    /**
     * Parses AppConfig.cityData into a JSONObject, then turns it back into a string for Gson to
     * map onto CityListBean, and walks provinces, cities and regions to fill the name lists and
     * both maps. On a JSONException the adapters stay null, so the city popup never opens.
     */
    private void buildCityLists() {
        //开子线程获取城市数据;
        String cityData = AppConfig.cityData;
        try {
            JSONObject jsonObject = new JSONObject(cityData);
            CityListBean cityList = new Gson().fromJson(jsonObject.toString(), CityListBean.class);
            // 省份
            for (CityListBean.Province province : cityList.getProvince()) {
                provinceNames.add(province.getName());
                // A fresh list per province gives each provinceToCities entry its own list instead
                // of one shared list growing across provinces.
                cityNames = new ArrayList<>();
                // 城市
                for (CityListBean.Citys city : province.getCitys()) {
                    cityNames.add(city.getName());
                    // Each city gets its own region list, stored under the city name in
                    // cityToRegions.
                    ArrayList<String> regions = new ArrayList<>();
                    // 区域
                    for (CityListBean.Regions regionsArray : city.getRegions()) {
                        regions.add(regionsArray.getName());
                    }
                    // 城市 = 区域
                    cityToRegions.put(city.getName(), regions);
                }
                // 省份 = 城市
                provinceToCities.put(province.getName(), cityNames);
            }
            // Province adapter gets the full province list, while the city adapter starts empty
            // and is given a province's cities on each province tap.
            provinceAdapter = new CityAdapter(provinceNames, this);
            // Assigned after provinceAdapter so that a non-null cityAdapter, as checked in
            // showCityPopup, means both adapters are ready.
            cityAdapter = new CityAdapter(new ArrayList<String>(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same listener serves every row; the city popup's tab buttons are added to it later in
     * setupCityView.
     */
    @Override
    protected void initListeners() {
        backTv.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        highLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        marriedLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        censusLayout.setOnClickListener(this);
        advantageLayout.setOnClickListener(this);
        occupationLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        whetherHaveCarLayout.setOnClickListener(this);
        memberOfFamilyLayout.setOnClickListener(this);
        contactKefuTv.setOnClickListener(this);
        nextAndCommitTv.setOnClickListener(this);
    }

    /**
     * Handles both the main rows and the city popup's tabs. Single-choice rows set pickerType,
     * refill pickerItems and open the shared picker; advantage and occupation open other screens
     * for a result.
     */
    @Override
    public void onClick(View v) {
        // Rows whose handlers read selectionData are blocked while it is null; the user gets a
        // toast, the request is sent again, and the tap is dropped so no handler reads the null
        // options.
        if (selectionData == null && needsSelection(v.getId())) {
            CommonUtils.showToast(this, "数据加载中，请稍后重试");
            loadSelectionData();
            return;
        }
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            // Returns to the province level: shows the province list, hides the city tabs and
            // scrolls to the province tapped last.
            case R.id.radio1:
                provinceList.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.INVISIBLE);
                tabButtons[1].setVisibility(View.INVISIBLE);
                tabButtons[2].setVisibility(View.INVISIBLE);
                provinceList.setSelection(provinceIndex);
                break;
            // Shows the city list again and scrolls to the last tapped city; with no break,
            // execution runs on into the radio3 case, which just breaks.
            case R.id.radio2:
                cityList.setVisibility(View.VISIBLE);
                tabButtons[2].setVisibility(View.INVISIBLE);
                cityList.setSelection(cityIndex);
            case R.id.radio3:
                break;
            case R.id.contact_kefu:
                CallDialogUtils.showServiceDialog(this);
                break;
            // 性别
            case R.id.publish_sex:
                // Sex is fixed from sexType in the info extra, so this row has no action.
                break;
            // 出生年代
            case R.id.publish_birthday:
                // Code 2 selects index 1 of the current-choice array, birthYear, so the year
                // already chosen shows a checkmark.
                pickerType = 2;
                pickerItems.clear();
                pickerItems.addAll(selectionData.getParticular_year());
                showPickerPopup();
                break;
            // 身高
            case R.id.publish_high:
                pickerType = 3;
                pickerItems.clear();
                // Stature options come from one comma-separated string in the first entry; for
                // example "160,161,162" becomes three picker items.
                String statureSum = selectionData.getStatureSum().get(0).getSys_value();
                String[] split = statureSum.split(",");
                for (String s : split) {
                    pickerItems.add(s);
                }
                showPickerPopup();
                break;
            // 体重
            case R.id.publish_weight:
                // Weight is typed into weightEdit and read on submit, so the row itself has no
                // action.
                break;
            // 婚姻状况
            case R.id.publish_ismarried:
                pickerType = 5;
                pickerItems.clear();
                // Like stature, marital options are one comma-separated string in the first entry,
                // split into picker items.
                String marital_status = selectionData.getMarital_status().get(0).getSys_value();
                String[] marriedSplit = marital_status.split(",");
                for (String s : marriedSplit) {
                    pickerItems.add(s);
                }
                showPickerPopup();
                break;
            // 学历
            case R.id.publish_education:
                // Both lists are cleared and filled in step, so a picker position gives the text
                // from pickerItems and the server sys_num from pickerValues.
                pickerType = 6;
                pickerItems.clear();
                pickerValues.clear();
                ArrayList<SelectionSeekBean.CommenBean> educationList = selectionData.getEducation();
                for (SelectionSeekBean.CommenBean commenBean : educationList) {
                    String sys_value = commenBean.getSys_value();
                    int sys_num = commenBean.getSys_num();
                    pickerItems.add(sys_value);
                    pickerValues.add(sys_num);
                }
                showPickerPopup();
                break;
            // 户藉
            case R.id.publish_censusRegister:
                // The census row does not need selectionData; it relies on the locally built city
                // lists instead.
                showCityPopup();
                break;
            // 优点
            case R.id.publish_advantage:
                // Passes the server's advantage options and the current choice; the result comes
                // back in onActivityResult under request code 1234.
                Intent advantageIntent = new Intent(UpdateDetailActivity.this, AdvantageActivity.class);
                advantageIntent.putStringArrayListExtra("advantage", selectionData.getAdvantage());
                advantageIntent.putExtra("advantageString", advantage);
                startActivityForResult(advantageIntent, 1234);
                break;
            // 职业
            case R.id.publish_occupation:
                // Passes the server's occupation options and the current choice; the result comes
                // back under request code 12345.
                Intent occupationIntent = new Intent(UpdateDetailActivity.this, OccupationActivity.class);
                occupationIntent.putStringArrayListExtra("occupation", selectionData.getOccupation());
                occupationIntent.putExtra("occupationString", occupation);
                startActivityForResult(occupationIntent, 12345);
                break;
            // 收入
            case R.id.publish_monthlyIncome:
                // Code 8 uses pickerValues like education, so monthlyIncomeId is taken from
                // sys_num of the tapped option.
                pickerType = 8;
                pickerItems.clear();
                pickerValues.clear();
                ArrayList<SelectionSeekBean.CommenBean> income = selectionData.getMonthly_income();
                for (SelectionSeekBean.CommenBean commenBean : income) {
                    String sys_value = commenBean.getSys_value();
                    int sys_num = commenBean.getSys_num();
                    pickerItems.add(sys_value);
                    pickerValues.add(sys_num);
                }
                showPickerPopup();
                break;
            // 住房
            case R.id.publish_whetherHaveRoom:
                // Only option texts are collected; the room code is derived later from the tapped
                // position.
                pickerType = 9;
                pickerItems.clear();
                ArrayList<SelectionSeekBean.CommenBean> room = selectionData.getWhether_have_room();
                for (SelectionSeekBean.CommenBean commenBean : room) {
                    pickerItems.add(commenBean.getSys_value());
                }
                showPickerPopup();
                break;
            // 车辆
            case R.id.publish_whetherHaveCar:
                pickerType = 10;
                pickerItems.clear();
                ArrayList<SelectionSeekBean.CommenBean> car = selectionData.getWhether_have_car();
                for (SelectionSeekBean.CommenBean commenBean : car) {
                    pickerItems.add(commenBean.getSys_value());
                }
                showPickerPopup();
                break;
            // 家庭成员
            case R.id.publish_memberOfFamily:
                // pickerType is not changed here, because the family popup has its own checkboxes
                // and commit button and does not use the picker's list.
                pickerItems.clear();
                String member = selectionData.getMember_of_family().get(0).getSys_value();
                String[] membersSplit = member.split(",");
                for (String s : membersSplit) {
                    pickerItems.add(s);
                }
                showFamilyPopup();
                break;
            // 下一步提交稍后提交
            case R.id.nextandcommit:
                // Weight is the one value read from its input at submit time rather than kept in a
                // field by a popup.
                weight = weightEdit.getText().toString();
                // Checks run in field order and stop at the first empty one with a toast; census,
                // income, room, car and family may be left empty.
                if (sex.equals("")) {
                    CommonUtils.showToast(UpdateDetailActivity.this, "请选择性别");
                    return;
                }
                if (birthYear.equals("")) {
                    CommonUtils.showToast(UpdateDetailActivity.this, "请选择出生年份");
                    return;
                }
                if (stature.equals("")) {
                    CommonUtils.showToast(UpdateDetailActivity.this, "请选择身高");
                    return;
                }
                if (weight.equals("")) {
                    CommonUtils.showToast(UpdateDetailActivity.this, "请选择体重");
                    return;
                }
                if (maritalStatus.equals("")) {
                    CommonUtils.showToast(UpdateDetailActivity.this, "请选择婚姻状况");
                    return;
                }
                if (education.equals("")) {
                    CommonUtils.showToast(UpdateDetailActivity.this, "请选择学历");
                    return;
                }
                if (advantage.equals("")) {
                    CommonUtils.showToast(UpdateDetailActivity.this, "请选择优点");
                    return;
                }
                if (occupation.equals("")) {
                    CommonUtils.showToast(UpdateDetailActivity.this, "请选择职业");
                    return;
                }

                try {
                    // Space-separated advantages become comma-separated, for example "A B " trims
                    // to "A B" and then becomes "A,B".
                    requestJson.put("advantage", advantage.trim().replace(" ", ","));
                    requestJson.put("occupation", occupation);
                    requestJson.put("particularYear", birthYear);//出生年代
                    requestJson.put("stature", stature);//身高
                    requestJson.put("weight", weight);//体重
                    requestJson.put("maritalStatus", maritalStatus);//婚姻状况
                    // Education and income are sent as server ids, while the other text fields are
                    // sent as the shown text.
                    requestJson.put("education", educationId);//学历
                    requestJson.put("censusRegister", censusRegister);//户籍
                    // An id of 0 means no income was chosen, so the key is not written and keeps
                    // whatever the info extra held.
                    if (monthlyIncomeId != 0){
                        requestJson.put("monthlyIncome", monthlyIncomeId);//收入
                    }
                    requestJson.put("whetherHaveRoom", whetherHaveRoomId);//住房
                    requestJson.put("whetherHaveCar", whetherHaveCarId);//车辆
                    // The whole JSON goes on as the "publish" extra, together with the untouched
                    // detail extra, so the next screen gets both.
                    requestJson.put("memberOfFamily", memberOfFamily);//家庭成员

                    String publish = requestJson.toString();
                    Intent intent = new Intent(UpdateDetailActivity.this, UpdateRequestActivity.class);
                    intent.putExtra("publish", publish);
                    intent.putExtra("detail", detailJson);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * True for the row ids whose handlers read selectionData; sex, weight, census, back, contact,
     * submit and the city tabs are left out so they work before the options arrive.
     */
    private boolean needsSelection(int id) {
        return id == R.id.publish_high || id == R.id.publish_ismarried || id == R.id.publish_education
                || id == R.id.publish_monthlyIncome || id == R.id.publish_whetherHaveRoom
                || id == R.id.publish_whetherHaveCar || id == R.id.publish_memberOfFamily
                || id == R.id.publish_birthday || id == R.id.publish_advantage || id == R.id.publish_occupation;
    }

    /**
     * 加载网络获取择偶条件数据
     */
    private void loadSelectionData() {
        // Requests the options on an io thread and delivers on the main thread. onSuccess turns
        // the response into a JSON string and re-parses it into SelectionSeekBean; on failure
        // selectionData stays null, so the next gated tap sends the request again.
        ApiClient.getInstance().getSelectionSeek("")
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
                    public void onSuccess(BaseBean<Object> model) {
                        String s = CommonUtils.toJsonString(model);
                        Gson gson = new Gson();
                        selectionData = gson.fromJson(s, SelectionSeekBean.class);
                    }
                });
    }

    /**
     * Builds a new popup each call from the current pickerItems and pickerType, dims the screen
     * while it is open, and restores the brightness when it is dismissed.
     */
    private void showPickerPopup() {
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;

        View inflate = View.inflate(myapplication.getAppContext(), R.layout.popwindow_selectiontype, null);
        // 选项多于6个时限制高度为屏幕的3/5
        if (pickerItems.size() > 6){
            pickerPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, height * 3 / 5);
        }else {
            pickerPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A fully transparent background lets the layout draw its own look; together with
        // focusable and outside-touchable it makes a tap outside dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置透明背景
        pickerPopup.setBackgroundDrawable(dw);
        //动画样式
        pickerPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 获取焦点，false 就不可点击
        pickerPopup.setFocusable(true);
        // 点击屏幕外可消失
        pickerPopup.setOutsideTouchable(true);

        setupPickerView(inflate);
        //弹出时窗口半透明
        ShareUtils.setWindowAlpha(UpdateDetailActivity.this, 0.5f);
        pickerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        pickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(UpdateDetailActivity.this,1f);
            }
        });
    }

    /**
     * Wires the picker list to pickerItems, stores a tap in the field picked by pickerType, and
     * copies it into the row's label only when commit is tapped.
     */
    private void setupPickerView(View inflate){
        ListView popwindowList = (ListView) inflate.findViewById(R.id.listview);
        TextView commitTv = (TextView) inflate.findViewById(R.id.commit);
        popwindowList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pickerItems.size();
            }

            @Override
            public Object getItem(int position) {
                //返回选项文字
                return pickerItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                //这里返回position
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are inflated once and reused; the ViewHolder keeps the text and check views
                // so a reused row skips findViewById.
                if (convertView == null) {
                    convertView = View.inflate(UpdateDetailActivity.this, R.layout.iitem_popwindow_selection_high, null);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.content);
                    viewHolder.chooseImage = (ImageView) convertView.findViewById(R.id.choose_img);
                    convertView.setTag(viewHolder);
                }
                ViewHolder vHolder = (ViewHolder) convertView.getTag();
                vHolder.textView.setText(pickerItems.get(position));
                // Picks the field's current value by pickerType - 1; for example code 6 gives
                // index 5, education, so the row whose text equals it shows the checkmark.
                String chosen = new String[]{sex, birthYear, stature, weight, maritalStatus, education, occupation, monthlyIncome, whetherHaveRoomText, whetherHaveCarText}[pickerType - 1];
                vHolder.chooseImage.setVisibility(pickerItems.get(position).equals(chosen) ? View.VISIBLE : View.GONE);
                return convertView;
            }
            class ViewHolder {
                TextView textView;
                ImageView chooseImage;
            }
        });
        popwindowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the check on the tapped row at once and hides the one shown before;
                // notifyDataSetChanged below then redraws every row from the updated field.
                ImageView checkedImg = (ImageView) view.findViewById(R.id.choose_img);

                checkedImg.setVisibility(View.VISIBLE);

                if (lastCheckedImage != null) lastCheckedImage.setVisibility(View.GONE);

                // The choice is stored in its field right away, but the row's label changes only
                // when commit is tapped; codes 6 and 8 also store the sys_num id from
                // pickerValues.
                switch (pickerType) {
                    case 1:
                        sex = pickerItems.get(position);
                        break;
                    case 2:
                        birthYear = pickerItems.get(position);
                        break;
                    case 3:
                        stature = pickerItems.get(position);
                        break;
                    case 4:
                        weight = pickerItems.get(position);
                        break;
                    case 5:
                        maritalStatus = pickerItems.get(position);
                        break;
                    case 6:
                        education = pickerItems.get(position);
                        educationId = pickerValues.get(position);
                        break;
                    case 7:
                        occupation = pickerItems.get(position);
                        break;
                    case 8:
                        monthlyIncome = pickerItems.get(position);
                        monthlyIncomeId = pickerValues.get(position);
                        break;
                    case 9:
                        whetherHaveRoomText = pickerItems.get(position);
                        // The code is the position plus one, so the first option gives 1, the
                        // second 2, the third 3, the same codes initData maps to text.
                        whetherHaveRoomId = position + 1;
                        break;
                    case 10:
                        whetherHaveCarText = pickerItems.get(position);
                        whetherHaveCarId = position + 1;
                        break;
                }
                lastCheckedImage = checkedImg;
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        });
        // Copies the chosen field into its label for the current pickerType and closes the popup,
        // which also restores the window alpha.
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (pickerType) {
                    case 1:
                        sexTv.setText(sex);
                        break;
                    case 2:
                        birthdayTv.setText(birthYear);
                        break;
                    case 3:
                        highTv.setText(stature);
                        break;
                    case 4:
                        weightEdit.setText(weight);
                        break;
                    case 5:
                        marriedTv.setText(maritalStatus);
                        break;
                    case 6:
                        educationTv.setText(education);
                        break;
                    case 7:
                        occupationTv.setText(occupation);
                        break;
                    case 8:
                        incomeTv.setText(monthlyIncome);
                        break;
                    case 9:
                        whetherHaveRoomTv.setText(whetherHaveRoomText);
                        break;
                    case 10:
                        whetherHaveCarTv.setText(whetherHaveCarText);
                        break;
                }
                pickerPopup.dismiss();
            }
        });
    }

    /**
     * Returns without opening until the background thread has built the adapters; otherwise shows
     * a white popup three fifths of the screen high with the province list first.
     */
    private void showCityPopup(){
        if (cityAdapter == null) {
            return;
        }
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;

        View cityInflate = View.inflate(myapplication.getAppContext(), R.layout.popwindow_citylist, null);
        cityPopup = new PopupWindow(cityInflate, ViewGroup.LayoutParams.MATCH_PARENT, height * 3 / 5);
        // White background, unlike the transparent one of the picker, because the city layout
        // draws its lists straight onto the popup.
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        //设置背景
        cityPopup.setBackgroundDrawable(dw);
        //动画样式
        cityPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 获取焦点，false 就不可点击
        cityPopup.setFocusable(true);
        // 点击屏幕外可消失
        cityPopup.setOutsideTouchable(true);

        setupCityView(cityInflate);

        //弹出时窗口半透明
        ShareUtils.setWindowAlpha(UpdateDetailActivity.this,0.5f);
        cityPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(UpdateDetailActivity.this,1f);
            }
        });
    }

    /**
     * Binds the tabs and both lists, sends tab taps to the activity's onClick (radio1 and radio2
     * cases), and handles province and city taps here.
     */
    private void setupCityView(View cityInflate) {
        tabButtons[0] = (RadioButton) cityInflate.findViewById(R.id.radio1);
        tabButtons[1] = (RadioButton) cityInflate.findViewById(R.id.radio2);
        tabButtons[2] = (RadioButton) cityInflate.findViewById(R.id.radio3);
        for (RadioButton btn : tabButtons) {
            //设置分隔
            btn.setCompoundDrawablePadding(20);
            btn.setOnClickListener(UpdateDetailActivity.this);
        }
        provinceList = (ListView) cityInflate.findViewById(R.id.listview1);
        cityList = (ListView) cityInflate.findViewById(R.id.listview2);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        // Only the province tab shows at first; the city tab appears after a province is tapped.
        tabButtons[1].setVisibility(View.INVISIBLE);
        tabButtons[2].setVisibility(View.INVISIBLE);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved so the radio1 tab can scroll back to this province later.
                provinceIndex = position;
                // Moves the highlight: the previously tapped row goes back to white and this one
                // gets the selected background.
                if (provinceSelectedView != null)
                    provinceSelectedView.setBackgroundResource(R.color.white);

                view.setBackgroundResource(R.drawable.citylist_item);
                provinceSelectedView = view;
                tabButtons[0].setText(provinceNames.get(position));
                tabButtons[0].setTextColor(getResources().getColor(R.color.black));
                tabButtons[1].setVisibility(View.VISIBLE);
                tabButtons[1].setChecked(true);
                provinceList.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
                // cityNames now holds this province's cities, which the city list's tap handler
                // reads by position.
                cityNames = provinceToCities.get(provinceNames.get(position));
                // A province with no cities is itself the final choice: its name becomes the
                // census value and the popup closes.
                if (cityNames == null || cityNames.size() <= 0) {
                    censusRegister = tabButtons[0].getText().toString();
                    censusTv.setText(tabButtons[0].getText().toString());
                    cityPopup.dismiss();
                } else {
                    cityAdapter.setData(cityNames);
                }
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved so the radio2 tab can scroll back to this city.
                cityIndex = position;
                if (citySelectedView != null)
                    citySelectedView.setBackgroundResource(R.color.white);

                view.setBackgroundResource(R.drawable.citylist_item);
                citySelectedView = view;
                tabButtons[1].setText(cityNames.get(position));
                tabButtons[1].setTextColor(getResources().getColor(R.color.black));
                // The census value is the city name alone, without the province; choosing a city
                // completes the pick and closes the popup.
                censusRegister = tabButtons[1].getText().toString();
                censusTv.setText(tabButtons[1].getText().toString());
                cityPopup.dismiss();
            }
        });
    }

    /**
     * Sets initializingFamily before building the checkboxes so pre-checking them does not change
     * familyBuffer; both size branches use wrap-content height.
     */
    private void showFamilyPopup() {
        initializingFamily = true;
        View inflate = View.inflate(myapplication.getAppContext(), R.layout.popwindow_familymember, null);
        if (pickerItems.size() > 6){
            pickerPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            pickerPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置透明背景
        pickerPopup.setBackgroundDrawable(dw);
        //动画样式
        pickerPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 获取焦点，false 就不可点击
        pickerPopup.setFocusable(true);
        // 点击屏幕外可消失
        pickerPopup.setOutsideTouchable(true);

        setupFamilyView(inflate);
        //弹出时窗口半透明
        ShareUtils.setWindowAlpha(UpdateDetailActivity.this, 0.5f);
        pickerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        pickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(UpdateDetailActivity.this, 1f);
            }
        });
    }

    /**
     * Adds one CheckBox per option to a grid, pre-checks those already in familyBuffer, and on
     * commit rebuilds memberOfFamily from the buffer.
     */
    @SuppressLint("ResourceType")
    private void  setupFamilyView(View inflate){
        GridLayout gridLayout = (GridLayout) inflate.findViewById(R.id.gridlayout);
        TextView commitTv = (TextView) inflate.findViewById(R.id.commit);

            WindowManager wm = getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Usable width is the screen width minus seven 16 dp gaps; for example 1080 px with 16
            // dp at 48 px gives 1080 - 336 = 744, and each cell is 744 / 6 = 124 px.
            int width = metrics.widthPixels - AppContextUtils.dpToPx(16) * 7;//屏幕宽度，减去border之后
            for (int i = 0; i < pickerItems.size(); i++) {
                // Each option is a CheckBox with its default button removed and centred text (17
                // is Gravity.CENTER), so only the selector background and text colour show its
                // state.
                CheckBox cb = new CheckBox(this);
                cb.setText(pickerItems.get(i));
                //设置字体颜色
                cb.setTextColor(getResources().getColorStateList(R.drawable.checkbox_family_textcolor));
                //设置对齐方式
                cb.setGravity(17);
                //除去系统默认样式
                cb.setButtonDrawable(null);
                // The selector background draws the checked and unchecked look in place of the
                // default check mark.
                cb.setBackgroundResource(R.drawable.checkbox_family_selector);
                //参数二默认高度wrap_content参数一默认宽度wrap_content
                GridLayout.LayoutParams layoutParam = new GridLayout.LayoutParams ();
                // Width and height are equal, so each option is a square cell of one sixth of the
                // usable width.
                layoutParam.height = (width / 6);
                layoutParam.width = (width / 6);
                layoutParam.bottomMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);

                // Only the first cell gets a left margin as well; every cell gets a right and a
                // bottom margin.
                if (i == 0){// 第一个
                    layoutParam.leftMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
                    layoutParam.rightMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
                }else {
                    layoutParam.rightMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
                }
                // The listener is attached before the pre-check below, so it must skip changes
                // while initializingFamily is true.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        //只有不是初始化过程中才接受CheckBox选中操作
                        if (!initializingFamily){
                            if(isChecked) {
                                // Checking appends the name to the buffer and unchecking removes
                                // every occurrence of it; the order in the buffer does not matter
                                // because commit rebuilds it.
                                familyBuffer += cb.getText().toString();
                            } else {
                                familyBuffer = familyBuffer.replace(cb.getText().toString(), "");
                            }
                        }
                    }
                });

                // Pre-checks options whose name appears in the buffer; with initializingFamily
                // true the listener does not append them a second time.
                if (!CommonUtils.isEmpty(familyBuffer)){
                    if (familyBuffer.contains(pickerItems.get(i))){
                        cb.setChecked(true);
                    }
                }

                gridLayout.addView(cb, layoutParam);
            }

        // Cleared only after every box is added and pre-checked, so from here on user taps update
        // familyBuffer.
        initializingFamily = false;
        // 确认后提交
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the value in option order, not tap order; for example buffer "BA" with
                // options A, B, C gives "A,B".
                memberOfFamily = "";//清空
                //保持pickerItems的顺序
                for (String s : pickerItems) {
                    if (familyBuffer.contains(s)){
                        if (memberOfFamily.equals("")){
                            memberOfFamily += s;
                        }else {
                            memberOfFamily += "," + s;
                        }
                    }
                }
                memberOfFamilyTv.setText(memberOfFamily);
                pickerPopup.dismiss();
            }
        });

    }

    /**
     * Only result code 123 with data is applied; request 1234 updates advantage and 12345
     * occupation, and any other result keeps the previous value and label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == 123 && data != null){
            String advantageString = data.getStringExtra("advantage");
            advantage = advantageString;
            advantageTv.setText(advantage);
        }
        if (requestCode == 12345 && resultCode == 123 && data != null){
            String advantageString = data.getStringExtra("occupation");
            occupation = advantageString;
            occupationTv.setText(occupation);
        }
    }

}
