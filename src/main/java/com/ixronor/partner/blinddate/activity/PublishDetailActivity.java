/*
 * Collects the personal details of a blind-date profile, merges them into the JSON object passed
 * in through the "info" extra, and starts PusblishMarryRequstActivity with the result as the
 * "publish" extra. Most option lists come from a network request that fills selectionBean, while
 * province and city names are parsed from AppConfig.cityData on a background thread. One bottom
 * list popup serves many rows: onClick sets selectType, fills itemNames (and sometimes itemNums),
 * then opens the popup, and the popup reads and writes the field that selectType selects.
 * Residence uses a two-step province/city popup, family members use a checkbox grid, and
 * advantages and occupation come back from child activities through onActivityResult.
 */
package com.ixronor.partner.blinddate.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.blinddate.bean.SelectionSeekBean;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.api.ApiClient;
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
 * The activity is the click listener for every form row, for the service and submit buttons, and
 * for the tab buttons of the city popup, so onClick dispatches on the view id.
 */
public class PublishDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout sexLayout;
    private TextView sexTv;
    private LinearLayout birthdayLayout;
    private TextView birthdayTv;
    private LinearLayout highLayout;
    private TextView highTv;
    private LinearLayout weightLayout;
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
    private LinearLayout monthlyIncomeLayout;
    private TextView monthlyIncomeTv;
    private LinearLayout roomLayout;
    private TextView roomTv;
    private LinearLayout carLayout;
    private TextView carTv;
    private LinearLayout familyLayout;
    private TextView familyTv;
    private TextView nextAndCommitTv;
    private TextView backTv;
    private TextView contactKefuTv;

    private View contentView;
    private PopupWindow selectionPopup;
    private PopupWindow cityPopup;
    /**
     * Field index used by the list popup: 1 sex, 2 birth year, 3 stature, 4 weight, 5 marital
     * status, 6 education, 7 occupation, 8 income, 9 room, 10 car. onClick sets only 2, 3, 5, 6,
     * 8, 9 and 10 before opening the popup, and the family row leaves it unchanged.
     */
    private int selectType;
    /**
     * Check icon of the row last tapped in the list popup, hidden when another row is tapped.
     */
    private ImageView selectedIcon;
    /**
     * Highlighted row views of the city popup; the previous one is reset to white when a new row
     * is tapped.
     */
    private View selectedProvinceView = null;
    private View selectedCityView = null;
    /**
     * Tabs of the city popup: index 0 shows the chosen province and index 1 the chosen city. Every
     * path here keeps index 2 invisible.
     */
    private RadioButton[] radioButtons = new RadioButton[3];

    private ArrayList<String> provinceNames = new ArrayList<>();
    /**
     * During parsing this holds each province's list in turn; after a province tap it points at
     * that province's list, which the city tap handler indexes by position.
     */
    private ArrayList<String> cityNames = new ArrayList<>();
    //省份对应的地级市
    private Map<String, ArrayList<String>> provinceCities = new HashMap<>();
    //地级市对应的县级市
    private Map<String, ArrayList<String>> cityRegions = new HashMap<>();

    private ListView provinceList;
    private ListView cityList;
    private CityAdapter provinceAdapter;
    /**
     * Written on the parsing thread and read on the main thread. It is assigned after
     * provinceAdapter and the maps are filled, so when showCityPopup sees it non-null, the
     * volatile read also makes those earlier writes visible.
     */
    private volatile CityAdapter cityAdapter;
    /**
     * Last tapped positions, used to scroll back when the user returns to a tab.
     */
    private int provincePosition;
    private int cityPosition;

    /**
     * Shared option buffer, cleared and refilled by each row click. itemNums is filled in parallel
     * only for education and income; for other rows it keeps whatever was last loaded.
     */
    private ArrayList<String> itemNames = new ArrayList<>();
    private ArrayList<Integer> itemNums = new ArrayList<>();
    /**
     * Null until loadSelectionData succeeds; onClick blocks option rows while it is null.
     */
    private SelectionSeekBean selectionBean;
    /**
     * Replaced by the parsed "info" extra; on submit the form values are put on top of it, so keys
     * from the previous page are passed on as well.
     */
    private JSONObject json=new JSONObject();
    private String info="";

    private String sex = "";
    private String birthYear = "";
    private String stature = "";
    private String weight = "";
    private String maritalStatus = "";
    private String education = "";
    /**
     * Numeric code (sys_num) of the chosen education, which is what gets submitted in place of the
     * label.
     */
    private int educationNum;
    private String censusRegister = "";
    private String advantage = "";
    private String occupation = "";
    private String monthlyIncomeText = "";
    /**
     * Zero means no income was picked, and then the key is left out on submit.
     */
    private int monthlyIncomeNum;
    private String roomText = "";
    private int roomChoice = 3;//默认3，选择后为选项位置+1
    private String carText = "";
    private int carChoice = 3;
    private String memberOfFamily = "";
    /**
     * True while the family grid is being built, so the setChecked calls that restore earlier
     * picks do not append names to familySelected again.
     */
    private boolean binding;
    /**
     * Chosen family names joined with no separator, in tap order; it survives between openings of
     * the grid so earlier checks can be restored.
     */
    private String familySelected = "";
    /**
     * Set to 100 for sexType 1 and to 60 otherwise; typing a whole number at or above it shows a
     * reminder that the unit is kilograms.
     */
    private double weightLimit;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        // Kept because every popup uses this view as its anchor in showAtLocation.
        contentView = View.inflate(this, R.layout.activity_publish_detail, null);
        return contentView;
    }

    @Override
    protected void initViews() {
        backTv = (TextView) findViewById(R.id.back_tv);

        //性别选择
        sexLayout = (LinearLayout) findViewById(R.id.publish_sex);
        sexTv = (TextView) findViewById(R.id.publish_sex_tv);

        //出生年份
        birthdayLayout = (LinearLayout) findViewById(R.id.publish_birthday);
        birthdayTv = (TextView) findViewById(R.id.publish_birthday_tv);

        //身高
        highLayout = (LinearLayout) findViewById(R.id.publish_high);
        highTv = (TextView) findViewById(R.id.publish_high_tv);

        //体重
        weightLayout = (LinearLayout) findViewById(R.id.publish_weight);
        // Weight is typed rather than picked; its text is read into weight only when the form is
        // submitted.
        weightEdit = (EditText) findViewById(R.id.publish_weight_tv);

        //婚姻情况
        marriedLayout = (LinearLayout) findViewById(R.id.publish_ismarried);
        marriedTv = (TextView) findViewById(R.id.publish_ismarried_tv);

        //学历
        educationLayout = (LinearLayout) findViewById(R.id.publish_education);
        educationTv = (TextView) findViewById(R.id.publish_education_tv);

        //户籍所在地
        censusLayout = (LinearLayout) findViewById(R.id.publish_censusRegister);
        censusTv = (TextView) findViewById(R.id.publish_censusRegister_tv);

        //优点
        advantageLayout = (LinearLayout) findViewById(R.id.publish_advantage);
        advantageTv = (TextView) findViewById(R.id.publish_advantage_tv);

        //职业
        occupationLayout = (LinearLayout) findViewById(R.id.publish_occupation);
        occupationTv = (TextView) findViewById(R.id.publish_occupation_tv);

        //月收入
        monthlyIncomeLayout = (LinearLayout) findViewById(R.id.publish_monthlyIncome);
        monthlyIncomeTv = (TextView) findViewById(R.id.publish_monthlyIncome_tv);

        //是否有房
        roomLayout = (LinearLayout) findViewById(R.id.publish_whetherHaveRoom);
        roomTv = (TextView) findViewById(R.id.publish_whetherHaveRoom_tv);

        //是否有车
        carLayout = (LinearLayout) findViewById(R.id.publish_whetherHaveCar);
        carTv = (TextView) findViewById(R.id.publish_whetherHaveCar_tv);

        //家庭状况
        familyLayout = (LinearLayout) findViewById(R.id.publish_memberOfFamily);
        familyTv = (TextView) findViewById(R.id.publish_memberOfFamily_tv);

        //联系客服
        contactKefuTv = (TextView) findViewById(R.id.contact_kefu);

        nextAndCommitTv = (TextView) findViewById(R.id.nextandcommit);
    }

    @Override
    protected void initData() {
        //获取筛选信息
        loadSelectionData();

        //户籍所在地默认值
        censusRegister = AppConfig.locatedCity;
        // Residence starts as the located city, so it has a value even if the city popup is never
        // used; it is not part of the required checks.
        censusTv.setText(censusRegister);

        //获取上一个页面的数据,性别
        info=getIntent().getStringExtra("info");
        try {
            //去掉数组两侧的引号
            String replace = info.replace("\"[", "[").replace("]\"", "]");
            // Arrays that arrive wrapped in quotes are unwrapped so they parse as JSON arrays
            // instead of strings; for example "ids":"[1,2]" becomes "ids":[1,2].
            json=new JSONObject(replace);
            //1男2女
            sex=json.getInt("sexType")==1?"男":"女";
            // sexType 1 gives "男" and a limit of 100, and any other value gives "女" and 60. Sex is
            // set only here, because no case in onClick handles the sex row.
            weightLimit=json.getInt("sexType")==1?100:60;
            sexTv.setText(sex);
        } catch (JSONException e) {
            // If parsing fails before sex is assigned, sex stays empty and submit stops at the sex
            // check.
            e.printStackTrace();
        }

        //加载省份和对应市县级市的数据,放在子线程
        new Thread(new Runnable() {
            // Parsing runs off the main thread; showCityPopup does nothing until cityAdapter is
            // assigned at the end of buildCityLists.
            @Override
            public void run() {
                //解析本地城市数据
                buildCityLists();
            }
        }).start();
    }

    /**
     * 解析本地城市数据，创建省份和地级市列表的适配器
     */
    private void buildCityLists() {
        //解析本地城市数据
        String cityDataStr = AppConfig.cityData;
        try {
            // The string is parsed as a JSONObject first, so malformed text throws JSONException
            // and lands in the catch below before Gson sees it.
            JSONObject cityData = new JSONObject(cityDataStr);
            Gson gson = new Gson();
            CityListBean cityListBean = gson.fromJson(cityData.toString(), CityListBean.class);//泛型是bean对象类型
            //解析完毕

            //循环遍历省/直辖市
            for (CityListBean.Province province : cityListBean.getProvince()) {
                //省份名称加入到集合中
                provinceNames.add(province.getName());

                // A new list for each province is stored as that province's value in
                // provinceCities, so each province keeps its own cities; after the loop the field
                // points at the last province's list.
                cityNames = new ArrayList<String>();

                //循环遍历地级市
                for (CityListBean.Citys citys : province.getCitys()) {
                    //地级市名称加入到集合中
                    cityNames.add(citys.getName());

                    // Regions are keyed by city name alone, so if two provinces have cities with
                    // the same name, the later put replaces the earlier list.
                    ArrayList<String> regionNames = new ArrayList<String>();

                    //循环遍历县级市
                    for (CityListBean.Regions regions : citys.getRegions()) {
                        //县级市名称加入集合
                        regionNames.add(regions.getName());
                    }

                    //某个地级市下面的所有县级市放到集合
                    cityRegions.put(citys.getName(), regionNames);
                }

                //某个省下面直接的所有地级市放到集合
                provinceCities.put(province.getName(), cityNames);
            }

            //加载省份列表
            provinceAdapter = new CityAdapter(provinceNames, this);

            //加载地级市列表
            cityAdapter = new CityAdapter(new ArrayList<String>(), this);

        } catch (JSONException e) {
            // On failure neither adapter is created, so the city popup never opens and the
            // residence keeps its default.
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        // Every form row, the service link and the submit button go to onClick; the city popup
        // tabs are registered later, in bindCityList.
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
        monthlyIncomeLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        familyLayout.setOnClickListener(this);
        contactKefuTv.setOnClickListener(this);
        nextAndCommitTv.setOnClickListener(this);

        //加TextWatcher限制输入框
        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The editor's full current text, which is the same as s.
                String changeWeight=weightEdit.getText().toString();
                //第一个字符是.时，输入框自动加0，变为0.
                if (changeWeight.equals(".")) {
                    // setText calls this watcher again with "0.", which is not ".", so the
                    // replacement does not loop.
                    weightEdit.setText("0.");
                }

                try {
                    // parseInt accepts only whole numbers, so input such as "75.5" throws and the
                    // empty catch ignores it. With a limit of 100, typing "1", "12", "120" shows
                    // the toast only at "120", and again at each further digit.
                    if (Integer.parseInt(changeWeight)>=weightLimit) {
                        CommonUtils.showToastMessage("请注意，单位是公斤");
                    }
                }catch (Exception e){}

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Rows whose handlers read selectionBean are blocked while it is null. The tap shows a
        // wait message and requests the data again, so a failed first load is retried on the next
        // tap; back, residence, service and submit are not blocked.
        if (selectionBean == null && needsSelection(view.getId())) {
            CommonUtils.showToast(this, "数据加载中，请稍后重试");
            loadSelectionData();
            return;
        }
        switch (view.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.publish_high:
                //身高
                selectType = 3;
                itemNames.clear();
                // The height choices arrive as one comma-separated string in the first entry, so
                // "150,151" becomes two options.
                String[] statures = selectionBean.getStatureSum().get(0).getSys_value().split(",");
                for (final String sexName : statures) {
                    itemNames.add(sexName);
                }
                showSelectionPopup();
                break;
            case R.id.publish_ismarried:
                //婚姻情况
                selectType = 5;
                itemNames.clear();
                // Marital status choices use the same single comma-separated string as height.
                String[] marital_status = selectionBean.getMarital_status().get(0).getSys_value().split(",");
                for (final String sexName : marital_status) {
                    itemNames.add(sexName);
                }
                showSelectionPopup();
                break;
            case R.id.publish_education:
                //学历
                selectType = 6;
                itemNames.clear();
                itemNums.clear();
                // Each entry supplies a label and a code at the same position, so a tapped
                // position maps to its code through itemNums.
                for (SelectionSeekBean.CommenBean commenBean : selectionBean.getEducation()) {
                    itemNames.add(commenBean.getSys_value());
                    itemNums.add(commenBean.getSys_num());
                }
                showSelectionPopup();
                break;
            case R.id.publish_monthlyIncome:
                //月收入
                selectType = 8;
                itemNames.clear();
                itemNums.clear();
                // Income is loaded like education, label and code at the same position; the code
                // becomes monthlyIncomeNum.
                for (SelectionSeekBean.CommenBean commenBean : selectionBean.getMonthly_income()) {
                    itemNames.add(commenBean.getSys_value());
                    itemNums.add(commenBean.getSys_num());
                }
                showSelectionPopup();
                break;
            case R.id.publish_whetherHaveRoom:
                //是否有房
                selectType = 9;
                itemNames.clear();
                // Only labels are loaded; the stored value is the tapped position plus one, so the
                // second option gives 2.
                for (SelectionSeekBean.CommenBean commenBean : selectionBean.getWhether_have_room()) {
                    itemNames.add(commenBean.getSys_value());
                }
                showSelectionPopup();
                break;
            case R.id.publish_whetherHaveCar:
                //是否有车
                selectType = 10;
                itemNames.clear();
                for (SelectionSeekBean.CommenBean commenBean : selectionBean.getWhether_have_car()) {
                    itemNames.add(commenBean.getSys_value());
                }
                showSelectionPopup();
                break;
            case R.id.publish_memberOfFamily:
                //家庭成员
                itemNames.clear();
                String[] member_of_family = selectionBean.getMember_of_family().get(0).getSys_value().split(",");
                for (final String sexName : member_of_family) {
                    itemNames.add(sexName);
                }
                showFamilyPopup();
                break;
            case R.id.publish_birthday:
                //出生年份
                selectType = 2;
                itemNames.clear();
                // Birth years are a plain list, so they are copied as they are.
                itemNames.addAll(selectionBean.getParticular_year());
                showSelectionPopup();
                break;
            case R.id.publish_censusRegister:
                //户籍所在地
                showCityPopup();
                break;
            case R.id.publish_advantage:
                //优点
                Intent advantageIntent = new Intent(this, AdvantageActivity.class);
                // The child screen gets the full option list and the current selection; its result
                // comes back in onActivityResult under request code 1234.
                advantageIntent.putStringArrayListExtra("advantage", selectionBean.getAdvantage());
                advantageIntent.putExtra("advantageString", advantage);
                startActivityForResult(advantageIntent, 1234);
                break;
            case R.id.publish_occupation:
                //职业
                Intent occupationIntent = new Intent(this, OccupationActivity.class);
                // Occupation works like advantage but uses request code 12345.
                occupationIntent.putStringArrayListExtra("occupation", selectionBean.getOccupation());
                occupationIntent.putExtra("occupationString", occupation);
                startActivityForResult(occupationIntent, 12345);
                break;

            case R.id.contact_kefu:
                CallDialogUtils.showServiceDialog(this);
                break;
            case R.id.nextandcommit:
                //填入公斤数据
                weight=weightEdit.getText().toString();
                // Required fields are checked in this order and the first empty one stops
                // submission with a toast; residence, income, room, car and family are optional.
                if (sex.equals("")) {
                    CommonUtils.showToast(this, "请选择性别");
                    break;
                }
                if (birthYear.equals("")) {
                    CommonUtils.showToast(this, "请选择出生年份");
                    break;
                }
                if (stature.equals("")) {
                    CommonUtils.showToast(this, "请选择身高");
                    break;
                }
                if (weight.equals("")) {
                    CommonUtils.showToast(this, "请选择体重");
                    break;
                }
                if (maritalStatus.equals("")) {
                    CommonUtils.showToast(this, "请选择婚姻状况");
                    break;
                }
                if (education.equals("")) {
                    CommonUtils.showToast(this, "请选择学历");
                    break;
                }
                if (advantage.equals("")) {
                    CommonUtils.showToast(this, "请选择优点");
                    break;
                }
                if (occupation.equals("")) {
                    CommonUtils.showToast(this, "请选择职业");
                    break;
                }

                try {
                    // The advantage text is trimmed and each space becomes a comma, so " a b " is
                    // sent as "a,b".
                    json.put("advantage",advantage.trim().replace(" ",","));
                    json.put("occupation",occupation);
                    json.put("particularYear",birthYear);

                    json.put("stature", stature);
                    json.put("weight", weight);
                    json.put("maritalStatus", maritalStatus);
                    // The numeric code is sent, not the education label.
                    json.put("education", educationNum);
                    json.put("censusRegister", censusRegister);
                    // Income is omitted when nothing was picked; an option whose code is 0 is
                    // omitted too.
                    if (monthlyIncomeNum!=0) {
                        json.put("monthlyIncome",monthlyIncomeNum);
                    }
                    // Room and car are always sent, as 3 when untouched or as the picked position
                    // plus one.
                    json.put("whetherHaveRoom",roomChoice);
                    json.put("whetherHaveCar",carChoice);
                    // Sent as an empty string unless the family grid was confirmed with at least
                    // one pick.
                    json.put("memberOfFamily",memberOfFamily);
                    // The serialized object includes every key from the previous page plus the
                    // ones put above.
                    String publish=json.toString();
                    Intent intent=new Intent(this,PusblishMarryRequstActivity.class);
                    intent.putExtra("publish",publish);
                    startActivity(intent);
                } catch (JSONException e) {
                    // If a put fails, the screen stays open and nothing is started.
                    e.printStackTrace();
                }

                break;
            case R.id.radio1:
                // Back to the province step: the province list is shown again, the city tab is
                // hidden and the list scrolls to the last province tapped.
                provinceList.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.INVISIBLE);
                radioButtons[1].setVisibility(View.INVISIBLE);
                radioButtons[2].setVisibility(View.INVISIBLE);
                provinceList.setSelection(provincePosition);
                break;

            case R.id.radio2:
                // The city tab is visible only after a province tap, which has already hidden the
                // province list, so showing the city list is enough here.
                cityList.setVisibility(View.VISIBLE);
                radioButtons[2].setVisibility(View.INVISIBLE);
                cityList.setSelection(cityPosition);
                break;
            default:
                break;
        }
    }

    /**
     * Ids whose click handlers read selectionBean. A new handler that reads it must be added here,
     * or a tap before loading finishes would dereference null.
     */
    private boolean needsSelection(int id) {
        return id == R.id.publish_high || id == R.id.publish_ismarried || id == R.id.publish_education
                || id == R.id.publish_monthlyIncome || id == R.id.publish_whetherHaveRoom
                || id == R.id.publish_whetherHaveCar || id == R.id.publish_memberOfFamily
                || id == R.id.publish_birthday || id == R.id.publish_advantage || id == R.id.publish_occupation;
    }

    /**
     * Requests the option data on the IO scheduler and delivers it on the main thread. A failure
     * leaves selectionBean unchanged, so it stays null on the first load and onClick retries. Each
     * successful call replaces the previous bean.
     */
    private void loadSelectionData() {
        ApiClient.getApiService().getSelectionSeek("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> baseBean) {
                        // The response is turned back into JSON and parsed again into the typed
                        // bean, because the response holds an untyped Object.
                        String json = CommonUtils.toJsonString(baseBean);
                        Gson gson = new Gson();
                        selectionBean = gson.fromJson(json, SelectionSeekBean.class);
                    }
                });
    }

    private void showSelectionPopup() {
        WindowManager windowManager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        //屏幕高度
        int height = outMetrics.heightPixels;

        View popwindowView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_selectiontype, null);
        //创建PopudowWindow
        if (itemNames.size() > 6) {
            selectionPopup = new PopupWindow(popwindowView, ViewGroup.LayoutParams.MATCH_PARENT, height * 3 / 5);
        } else {
            selectionPopup = new PopupWindow(popwindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //设置pop窗口的背景
        ColorDrawable cd;
        // Fully transparent background; a background is set so the popup can be closed by touching
        // outside it.
        cd = new ColorDrawable(0X000000);
        selectionPopup.setBackgroundDrawable(cd);
        //设置出现的动画
        selectionPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        //设置PopudowWindow可获取焦点属性
        selectionPopup.setFocusable(true);
        //设置PopudowWindow可点击属性
        selectionPopup.setOutsideTouchable(true);

        // The list must be bound before the popup is shown.
        bindSelectionList(popwindowView);

        //设置背景色变暗
        ShareUtils.setWindowAlpha(this, 0.5f);
        //显示popupWindow
        selectionPopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        //设置PopudowWindow消失监听
        selectionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Full opacity comes back on every dismissal, whether by the confirm button or by
                // an outside touch.
                ShareUtils.setWindowAlpha(PublishDetailActivity.this, 1.0f);
            }
        });
    }

    //绑定选项列表
    private void bindSelectionList(View popwindowView) {
        // Binds the option list for the field chosen by selectType and wires the confirm button.
        ListView listView = (ListView) popwindowView.findViewById(R.id.listview);
        TextView commit_tv = (TextView) popwindowView.findViewById(R.id.commit);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return itemNames.size();
            }

            @Override
            public Object getItem(int position) {
                return itemNames.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Each row view is inflated once and reused through its holder tag.
                    convertView = View.inflate(PublishDetailActivity.this, R.layout.iitem_popwindow_selection_high, null);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                    viewHolder.chooseImg = (ImageView) convertView.findViewById(R.id.choose_img);
                    convertView.setTag(viewHolder);
                }
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.contentView.setText(itemNames.get(position));
                // The array order matches the selectType numbers, so selectType 3 reads index 2,
                // stature. selectType must be between 1 and 10 here or indexing throws.
                String chosen = new String[]{sex, birthYear, stature, weight, maritalStatus, education, occupation, monthlyIncomeText, roomText, carText}[selectType - 1];
                // Rows are matched by label text, so the check follows the stored value of that
                // field.
                viewHolder.chooseImg.setVisibility(itemNames.get(position).equals(chosen) ? View.VISIBLE : View.GONE);
                return convertView;
            }

            class ViewHolder {
                TextView contentView;
                ImageView chooseImg;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView chooseImg = (ImageView) view.findViewById(R.id.choose_img);
                // The tapped row is checked at once and the previous icon is hidden;
                // notifyDataSetChanged below then redraws rows from the stored values.
                chooseImg.setVisibility(View.VISIBLE);
                if (selectedIcon != null) {
                    selectedIcon.setVisibility(View.GONE);
                }
                // The value is stored as soon as a row is tapped, but the screen label changes
                // only on confirm, so closing by an outside touch keeps the new value with the old
                // label.
                switch (selectType) {
                    case 1:
                        sex = itemNames.get(position);
                        break;
                    case 2:
                        birthYear = itemNames.get(position);
                        break;
                    case 3:
                        stature = itemNames.get(position);
                        break;
                    case 4:
                        weight = itemNames.get(position);
                        break;
                    case 5:
                        maritalStatus = itemNames.get(position);
                        break;
                    case 6:
                        education = itemNames.get(position);
                        // itemNums was filled at the same positions as itemNames for education.
                        educationNum=itemNums.get(position);
                        break;
                    case 7:
                        occupation = itemNames.get(position);
                        break;
                    case 8:
                        monthlyIncomeText = itemNames.get(position);
                        monthlyIncomeNum=itemNums.get(position);
                        break;
                    case 9:
                        roomText = itemNames.get(position);
                        // Stored as the position plus one, so the first option gives 1 and
                        // replaces the default of 3.
                        roomChoice = position+1;
                        break;
                    case 10:
                        carText = itemNames.get(position);
                        carChoice = position+1;
                        break;
                    default:
                        break;
                }

                selectedIcon = chooseImg;
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        });
        commit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定按钮，赋值给控件
                switch (selectType) {
                    // Copies the stored value of the current field to its label on the form.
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
                        monthlyIncomeTv.setText(monthlyIncomeText);
                        break;
                    case 9:
                        roomTv.setText(roomText);
                        break;
                    case 10:
                        carTv.setText(carText);
                        break;
                    default:
                        break;
                }

                // Dismissing also triggers the listener that restores full opacity.
                selectionPopup.dismiss();
            }
        });
    }

    private void showCityPopup() {
        // Null until the background parsing finishes or when parsing failed.
        if (cityAdapter == null) {
            return;
        }
        WindowManager windowManager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        //屏幕高度
        int height = outMetrics.heightPixels;

        View popwindowView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_citylist, null);
        //创建PopudowWindow
        cityPopup = new PopupWindow(popwindowView, ViewGroup.LayoutParams.MATCH_PARENT, height * 3 / 5);
        //设置pop窗口的背景
        ColorDrawable cd;
        cd = new ColorDrawable(getResources().getColor(R.color.white));
        cityPopup.setBackgroundDrawable(cd);
        //设置出现的动画
        cityPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        //设置PopudowWindow可获取焦点属性
        cityPopup.setFocusable(true);
        //设置PopudowWindow可点击属性
        cityPopup.setOutsideTouchable(true);

        // Tabs, lists and tap handlers are bound on each new popup view.
        bindCityList(popwindowView);

        //设置背景色变暗
        ShareUtils.setWindowAlpha(this, 0.5f);
        //显示popupWindow
        cityPopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        //设置PopudowWindow消失监听
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(PublishDetailActivity.this, 1.0f);
            }
        });
    }

    //绑定城市：省、地级市
    private void bindCityList(View popwindowView) {
        // The tabs are looked up again in each newly inflated popup and sent to onClick, which
        // handles radio1 and radio2.
        radioButtons[0] = (RadioButton) popwindowView.findViewById(R.id.radio1);
        radioButtons[1] = (RadioButton) popwindowView.findViewById(R.id.radio2);
        radioButtons[2] = (RadioButton) popwindowView.findViewById(R.id.radio3);
        for (RadioButton radioButton : radioButtons) {
            radioButton.setCompoundDrawablePadding(20);//设置图片和文字之间的间距
            radioButton.setOnClickListener(this);
        }

        provinceList = (ListView) popwindowView.findViewById(R.id.listview1);
        cityList = (ListView) popwindowView.findViewById(R.id.listview2);

        // The same adapters are reused on every opening, so the city adapter still holds the
        // cities of the last province tapped.
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);

        // Each opening starts at the province step with only the province tab visible.
        radioButtons[1].setVisibility(View.INVISIBLE);
        radioButtons[2].setVisibility(View.INVISIBLE);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept so the province tab can scroll back to this row.
                provincePosition = position;

                //把上一个选中的item设为白色
                if (selectedProvinceView != null) {
                    selectedProvinceView.setBackgroundResource(R.color.white);
                }
                // Only the last tapped row keeps the highlight drawable.
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedProvinceView = view;

                //设置省份单选按钮的值
                radioButtons[0].setText(provinceNames.get(position));
                // Tab text turns black once it holds a real choice.
                radioButtons[0].setTextColor(getResources().getColor(R.color.black));

                // Moves to the city step: the city tab is checked, the province list is hidden and
                // the city list is shown.
                radioButtons[1].setVisibility(View.VISIBLE);
                radioButtons[1].setChecked(true);
                provinceList.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);

                // cityNames is pointed at this province's list so the city tap handler reads the
                // same list the adapter shows.
                cityNames = provinceCities.get(provinceNames.get(position));
                if (cityNames != null && cityNames.size() > 0) {
                    cityAdapter.setData(cityNames);
                } else {

                    //没有地级市时直接使用省份名称
                    censusRegister = radioButtons[0].getText().toString();
                    // A province with no cities becomes the residence itself and closes the popup.
                    censusTv.setText(radioButtons[0].getText().toString());
                    cityPopup.dismiss();
                }
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Kept so the city tab can scroll back to this row.
                cityPosition = position;

                if (selectedCityView != null) {
                    selectedCityView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedCityView = view;

                // Positions line up with the adapter because both use the list set in the province
                // tap.
                radioButtons[1].setText(cityNames.get(position));
                radioButtons[1].setTextColor(getResources().getColor(R.color.black));

                // The tapped city becomes the residence shown on the form.
                censusRegister = radioButtons[1].getText().toString();
                censusTv.setText(radioButtons[1].getText().toString());
                cityPopup.dismiss();
            }
        });
    }

    private void showFamilyPopup() {
        // Set before the grid is built; bindFamilyGrid clears it after restoring the earlier
        // checks.
        binding = true;

        View popwindowView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_familymember, null);
        //创建PopudowWindow
        if (itemNames.size() > 6) {
            // Either branch gives a popup that wraps its content.
            selectionPopup = new PopupWindow(popwindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            selectionPopup = new PopupWindow(popwindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //设置pop窗口的背景
        ColorDrawable cd;
        // Same transparent background as the list popup.
        cd = new ColorDrawable(0X000000);
        selectionPopup.setBackgroundDrawable(cd);
        //设置出现的动画
        selectionPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        //设置PopudowWindow可获取焦点属性
        selectionPopup.setFocusable(true);
        //设置PopudowWindow可点击属性
        selectionPopup.setOutsideTouchable(true);

        // Builds one checkbox per option before the popup is shown.
        bindFamilyGrid(popwindowView);

        //设置背景色变暗
        ShareUtils.setWindowAlpha(this, 0.5f);
        //显示popupWindow
        selectionPopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        //设置PopudowWindow消失监听
        selectionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Full opacity comes back on every dismissal.
                ShareUtils.setWindowAlpha(PublishDetailActivity.this, 1.0f);
            }
        });
    }

    @SuppressLint("ResourceType")
    private void bindFamilyGrid(View popwindowView) {
        GridLayout gridLayout = (GridLayout) popwindowView.findViewById(R.id.gridlayout);
        TextView commit_tv = (TextView) popwindowView.findViewById(R.id.commit);

        WindowManager windowManager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        //屏幕宽度
        int width = outMetrics.widthPixels;
        // Seven 16 dp gaps are taken off the screen width and each cell is a sixth of the rest.
        // For example, a 1080 px screen with a 48 px gap gives 1080 − 336 = 744, so each cell is
        // 124 px square.
        width = width - AppContextUtils.dpToPx(16) * 7;

        for (int i = 0; i < itemNames.size(); i++) {
            CheckBox members = new CheckBox(PublishDetailActivity.this);
            members.setText(itemNames.get(i));
            members.setTextColor(getResources().getColorStateList(R.drawable.checkbox_family_textcolor));
            members.setGravity(Gravity.CENTER);
            // The check mark is removed, so the background selector alone shows the checked state.
            members.setButtonDrawable(null);
            members.setBackgroundResource(R.drawable.checkbox_family_selector);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = width / 6;
            params.width = width / 6;
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
            // Only the first cell gets a left margin; every cell gets a right and a bottom margin.
            if (i == 0) {
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
            } else {
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
            }
            members.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // While binding is true, the restoring setChecked calls are ignored, so a name
                    // already in familySelected is not added twice.
                    if (!binding) {
                        if (isChecked) {
                            // Names are appended with no separator, so checking A then B gives
                            // "AB".
                            familySelected = familySelected + members.getText().toString();
                        } else {
                            // replace removes every occurrence of the name's text from the joined
                            // string.
                            familySelected = familySelected.replace(members.getText().toString(), "");
                        }
                    }
                }
            });
            // A name already in familySelected is checked again when the grid reopens.
            if (!CommonUtils.isEmpty(familySelected) && familySelected.contains(itemNames.get(i))) {
                members.setChecked(true);
            }
            gridLayout.addView(members, params);
        }

        // From here on, taps by the user update familySelected.
        binding = false;
        commit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is rebuilt in option order, comma-separated, whatever the tap order.
                // With options A, B, C and taps B then A, it gives "A,B".
                memberOfFamily = "";
                for (String familyName : itemNames) {
                    if (familySelected.contains(familyName)) {
                        if (memberOfFamily.equals("")) {
                            memberOfFamily = memberOfFamily + familyName;
                        } else {
                            memberOfFamily = memberOfFamily + "," + familyName;
                        }
                    }
                }
                familyTv.setText(memberOfFamily);
                // Dismissing also restores full opacity.
                selectionPopup.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens report success with result code 123 and return their text in the
        // matching extra; any other result leaves the field as it was.
        if (requestCode==1234&&resultCode==123&&data!=null) {
            advantage=data.getStringExtra("advantage");
            advantageTv.setText(advantage);
        }
        if (requestCode==12345&&resultCode==123&&data!=null) {
            occupation=data.getStringExtra("occupation");
            occupationTv.setText(occupation);
        }
    }
}
