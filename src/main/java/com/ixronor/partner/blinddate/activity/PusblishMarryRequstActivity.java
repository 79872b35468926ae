/*
 * Collects a partner's requirements (birth-year range, height, education, household registration
 * and free-form extras) and submits them together with the data passed in from the previous
 * publish screen. Year, height, education and extra options come from an asynchronous selection
 * request stored in selectionSeekBean, and taps on those rows re-issue the request until it has
 * arrived. Province and city lists are built from AppConfig.cityData on a background thread, and
 * the city picker does nothing until its adapters exist. Each picker writes its choice into fields
 * that the commit button checks, merges into the incoming JSONObject and sends.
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
 * Serves as its own click listener for the summary rows, the commit button and the radio tabs
 * inside the city popup, so onClick dispatches on view ID for all of them.
 */
public class PusblishMarryRequstActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTv;
    private LinearLayout publishBirthdayLayout;
    private TextView publishBirthdayTv;
    private LinearLayout publishHighLayout;
    private TextView publishHighTv;
    private LinearLayout publishEducationLayout;
    private TextView publishEducationTv;
    private LinearLayout publishCensusregisterLayout;
    private TextView publishCensusregisterTv;
    private LinearLayout publishOtherLayout;
    private TextView publishOtherTv;
    private TextView nextandcommitTv;
    /**
     * Root content view, kept because every popup is shown anchored to it at the bottom.
     */
    private View vXxx;
    private PopupWindow yearPopupWindow;
    private PopupWindow popupWindow;
    /**
     * Starts empty so the submit path still has an object if the "publish" extra cannot be parsed.
     */
    private JSONObject jsonObject=new JSONObject();
    private String json="";
    private SelectionSeekBean selectionSeekBean;
    /**
     * The four requirement fields start as "" because onClick treats the empty string as "not
     * chosen yet" and blocks submission.
     */
    private String particularYear="";
    private String stature="";
    private String education="";
    private String censusRegister="";
    private String otherRequirements="";
    /**
     * Province list on top and city list below in the city popup; reassigned each time the popup
     * is built.
     */
    private ListView topListView, bottomListView;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        vXxx = View.inflate(this, R.layout.activity_marry_requst, null);
        return vXxx;
    }



    @Override
    protected void initViews() {
        backTv = (TextView) findViewById(R.id.back_tv);
        publishBirthdayLayout = (LinearLayout) findViewById(R.id.publish_birthday);
        publishBirthdayTv = (TextView) findViewById(R.id.publish_birthday_tv);
        publishHighLayout = (LinearLayout) findViewById(R.id.publish_high);
        publishHighTv = (TextView) findViewById(R.id.publish_high_tv);
        publishEducationLayout = (LinearLayout) findViewById(R.id.publish_education);
        publishEducationTv = (TextView) findViewById(R.id.publish_education_tv);
        publishCensusregisterLayout = (LinearLayout) findViewById(R.id.publish_censusRegister);
        publishCensusregisterTv = (TextView) findViewById(R.id.publish_censusRegister_tv);
        publishOtherLayout = (LinearLayout) findViewById(R.id.publish_other);
        publishOtherTv = (TextView) findViewById(R.id.publish_other_tv);
        nextandcommitTv = (TextView) findViewById(R.id.nextandcommit);
    }

    @Override
    protected void initData() {
        // Started first so the option data can arrive while the rest of the setup runs; the result
        // lands later on the main thread.
        getSelectionData();
        json = getIntent().getStringExtra("publish");
        try {
            // Backslashes are stripped before parsing, so escaped quotes in the extra become plain
            // quotes.
            String newJson=json.replace("\\","");
            jsonObject=new JSONObject(newJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The household registration defaults to the located city, so this requirement can pass
        // validation without the user opening the city picker.
        censusRegister=AppConfig.locatedCity;
        publishCensusregisterTv.setText(censusRegister);
        // Parsing the whole city table is done off the main thread; showCityPopwindow checks
        // cityAdapter to know when it has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildCityLists();
            }
        }).start();
    }

    /**
     * Rows currently highlighted in the province and city lists, reset to white when another row
     * is tapped.
     */
    private View provinceSelectedView=null;
    private View citySelectedView=null;
    /**
     * Three tabs of the city popup: the province tab, the city tab and a third tab that stays
     * hidden.
     */
    private RadioButton[] mRadioButton = new RadioButton[3];
    private ArrayList<String> provinceList=new ArrayList<>();
    /**
     * Reused field: during building it holds each province's city list, and after a province tap
     * it holds that province's cities, which the city click handler indexes into.
     */
    private ArrayList<String> cityList=new ArrayList<>();

    /**
     * Maps a province name to its city names; the "不限" entry has no key here, so looking it up
     * returns null.
     */
    private Map<String, ArrayList<String>> provincemMap = new HashMap<>();
    /**
     * Maps a city name to its region names.
     */
    private Map<String, ArrayList<String>> cityMap=new HashMap<>();
    /**
     * Runs on a worker thread: fills the province list with "不限" first and then each province
     * name, records each province's cities and each city's regions, and creates the two adapters
     * last.
     */
    private void buildCityLists() {
        String json=AppConfig.cityData;
        JSONObject provinceJsonObject = null;
        try {
            provinceJsonObject = new JSONObject(json);
            Gson gson = new Gson();
            // The JSON is parsed with org.json and turned back into text before Gson maps it, so
            // malformed city data ends in the JSONException branch and the adapters stay null.
            CityListBean cityListBean = gson.fromJson(provinceJsonObject.toString(), CityListBean.class);
            provinceList.add("不限");
            for (CityListBean.Province province : cityListBean.getProvince()) {
                //省
                provinceList.add(province.getName());
                // A fresh list per province, so each map entry keeps its own cities instead of
                // sharing one list.
                cityList=new ArrayList<>();
                for (CityListBean.Citys city : province.getCitys()) {
                    //市
                    cityList.add(city.getName());
                    ArrayList<String> list = new ArrayList<>();
                    for (CityListBean.Regions region : city.getRegions()) {
                        //县 区
                        list.add(region.getName());
                    }
                    cityMap.put(city.getName(),list);
                }
                provincemMap.put(province.getName(),cityList);
            }
            // cityAdapter is volatile and written after provinceAdapter, so a thread that sees
            // cityAdapter as non-null also sees provinceAdapter.
            provinceAdapter = new CityAdapter(provinceList, this);
            cityAdapter=new CityAdapter(new ArrayList<String>(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }







    @Override
    protected void initListeners() {
        backTv.setOnClickListener(this);
        publishBirthdayLayout.setOnClickListener(this);
        publishHighLayout.setOnClickListener(this);
        publishEducationLayout.setOnClickListener(this);
        publishCensusregisterLayout.setOnClickListener(this);
        publishOtherLayout.setOnClickListener(this);
        nextandcommitTv.setOnClickListener(this);
    }

    /**
     * For example, tapping the height row fills valuesList from the server string and opens the
     * shared single-choice popup with selectionType 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.publish_birthday:
                // Without option data the tap only re-requests it; the user must tap again once
                // the response has arrived.
                if (selectionSeekBean == null) { getSelectionData(); break; }
                showYearPopupWindow();
                break;
            case R.id.publish_high:
                if (selectionSeekBean == null) { getSelectionData(); break; }
                valuesList.clear();
                selectionType=1;
                // Heights come from the first stature entry as one comma-separated string, e.g.
                // "150,160,170" gives three rows.
                String heightTemp = selectionSeekBean.getStature().get(0).getSys_value();
                String[] heightStrs = heightTemp.split(",");
                for (String temp : heightStrs) {
                    valuesList.add(temp);
                }
                showPopWindowSelectionType();
                break;
            case R.id.publish_education:
                if (selectionSeekBean == null) { getSelectionData(); break; }
                selectionType=2;
                valuesList.clear();
                educationList.clear();
                // Names and numeric codes are stored at the same indices, so the tapped row index
                // picks both the label and the code.
                for(SelectionSeekBean.CommenBean educationRange:selectionSeekBean.getEducationRange()){
                    valuesList.add(educationRange.getSys_name());
                    educationList.add(Integer.valueOf(educationRange.getSys_num()));

                }
                showPopWindowSelectionType();
                break;
            case R.id.publish_censusRegister:
                    showCityPopwindow();
                break;
            case R.id.publish_other:
                if (selectionSeekBean == null) { getSelectionData(); break; }
                // Passes the server's option list and the current selection; the reply comes back
                // through onActivityResult with request code 1234.
                Intent intent = new Intent(this, OtherRequestActivity.class);
                intent.putStringArrayListExtra("otherrequest",selectionSeekBean.getOtherRequirements());
                intent.putExtra("otherrequestString",otherRequirements);
                startActivityForResult(intent,1234);
                break;
            case R.id.nextandcommit:
                // Checks run in screen order and the first missing field shows its toast and stops
                // the submission.
                if(particularYear.equals("")){
                    CommonUtils.showToast(this,"请选择出生年份");
                    return;
                }
                if(stature.equals("")){
                    CommonUtils.showToast(this,"请选择身高要求");
                    return;
                }
                if(education.equals("")){
                    CommonUtils.showToast(this,"请选择学历要求");
                    return;
                }
                if(censusRegister.equals("")){
                    CommonUtils.showToast(this,"请选择户籍要求");
                    return;
                }
                try {
                    jsonObject.put("msParticularYear",particularYear);
                    jsonObject.put("msStature",stature);
                    // Education is sent as the numeric code of the chosen row, not as the
                    // displayed name.
                    jsonObject.put("msEducation",educationNum);
                    jsonObject.put("msCensusRegister",censusRegister);
                    // Extras are stored only when set, with spaces turned into commas, e.g. "a b
                    // c" becomes "a,b,c"; otherwise whatever the incoming JSON held for that key
                    // stays.
                    if(!otherRequirements.equals("")){
                        jsonObject.put("otherRequirements",otherRequirements.trim().replace(" ",","));
                    }
                    submitPublish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Province tab: shows the province list again, hides the city list and the later tabs,
            // and scrolls to the last tapped province.
            case R.id.radio1:
                topListView.setVisibility(View.VISIBLE);
                bottomListView.setVisibility(View.INVISIBLE);
                mRadioButton[1].setVisibility(View.INVISIBLE);
                mRadioButton[2].setVisibility(View.INVISIBLE);
                topListView.setSelection(provinceIndex);
                break;
            // City tab: shows the city list and scrolls back to the last tapped city.
            case R.id.radio2:
                bottomListView.setVisibility(View.VISIBLE);
                mRadioButton[2].setVisibility(View.INVISIBLE);
                bottomListView.setSelection(cityIndex);
                break;
            default:

                break;
        }
    }

    /**
     * Requests the option data with an empty argument; failures are ignored, which leaves
     * selectionSeekBean null so the option rows keep retrying.
     */
    private void getSelectionData() {
        ApiClient.getApiService().getSelectionSeek("")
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
                    public void onSuccess(BaseBean<Object> objectBaseBean) {
                        String json = CommonUtils.toJsonString(objectBaseBean);
                        Gson gson = new Gson();
                        // The response is serialized back to JSON and mapped onto
                        // SelectionSeekBean with Gson.
                        selectionSeekBean = gson.fromJson(json, SelectionSeekBean.class);
                    }
                });
    }


    /**
     * Year rows for both wheels: "不限" at index 0 followed by the server's years, each suffixed
     * with "年".
     */
    private List<String> yearList = new ArrayList<String>();


    private void showYearPopupWindow() {
        // Inflated on every call, but used only when the popup is first created, so the wheel
        // keeps its state across openings.
        View view = View.inflate(myapplication.getAppContext(), R.layout.popwindow_selection_year, null);
        // Because of this guard, initYearWheel runs once and yearList is not filled twice.
        if (yearPopupWindow == null) {
            yearPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // 0x000000 has zero alpha, so the popup background is transparent.
            ColorDrawable cd = new ColorDrawable(0x000000);
            yearPopupWindow.setBackgroundDrawable(cd);
            yearPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            yearPopupWindow.setFocusable(true);
            yearPopupWindow.setOutsideTouchable(true);
            initYearWheel(view);

        }

        // ShareUtils.setWindowAlpha is called with 0.5 while the popup is shown, and the dismiss
        // listener restores 1.0.
        ShareUtils.setWindowAlpha(this, 0.5f);
        //弹出窗体在父容器中的位置
        yearPopupWindow.showAtLocation(vXxx, Gravity.BOTTOM, 0, 0);
        yearPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(PusblishMarryRequstActivity.this, 1.0f);
            }
        });
    }


    /**
     * Two wheels pick a start and an end year; the label in the popup shows "start~end" and commit
     * copies the range to the summary row and particularYear.
     */
    private void initYearWheel(View view) {
        WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
        final WheelView wv1 = (WheelView) view.findViewById(R.id.wheel_view_wv1);
        final TextView birthday = (TextView) view.findViewById(R.id.birthday);
        TextView commitTv = (TextView) view.findViewById(R.id.commit);
        yearList.add("不限");
        yearList.addAll(selectionSeekBean.getParticular_year());
        // Starts at 1 so the "不限" entry gets no "年" suffix.
        for(int i=1;i<yearList.size();i++){
        yearList.set(i,yearList.get(i)+"年");
        }
        // Both ends start at "不限", matching index 0 on both wheels.
        startSelect = yearList.get(0);
        endSelect = yearList.get(0);
        wv.setItems(yearList, 0);
        wv1.setItems(yearList, 0);
        birthday.setText(startSelect + "~" + endSelect);
        wv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String text) {
                startSelect = text;

                // Choosing start index i limits the end wheel to entries 0..i; e.g. with
                // ["不限","1990年","1991年","1992年"], picking "1991年" leaves ["不限","1990年","1991年"].
                if (index == 0) {
                    wv1.setItems(yearList, 0);
                } else {
                    wv1.setItems(yearList.subList(0,index+1), 0);
                }
                birthday.setText(startSelect + "~" + endSelect);
            }

        });
        wv1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String text) {
                endSelect = text;
                birthday.setText(startSelect + "~" + endSelect);
            }
        });
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only when both ends are "不限" is the stored value the single word; any other pair
                // is stored as a range.
                if(startSelect.equals(endSelect)&&startSelect.equals("不限")){
                    particularYear="不限";
                    publishBirthdayTv.setText("不限");
                }else{
                    publishBirthdayTv.setText(startSelect + "~" + endSelect);
                    // The stored range drops the "年" suffixes, e.g. "1990年~1992年" is saved as
                    // "1990~1992" while the label keeps the suffixes.
                    String year = startSelect.replace("年","") + "~" + endSelect.replace("年","");
                    particularYear=year;
                }


                yearPopupWindow.dismiss();
            }
        });
    }

    /**
     * Current start and end labels of the two year wheels.
     */
    private String startSelect, endSelect;
    private PopupWindow popupWindow_type;
    /**
     * 1 means the shared list popup is choosing a height, 2 an education level; it decides which
     * field a tap and the commit button update.
     */
    private int selectionType;
    /**
     * Rows shown by the shared list popup, refilled by onClick before each opening.
     */
    private ArrayList<String> valuesList = new ArrayList<>();
    /**
     * Education codes parallel to valuesList when selectionType is 2.
     */
    private ArrayList<Integer> educationList = new ArrayList<>();
    private int educationNum;
    /**
     * Check mark of the last tapped row, hidden when another row is tapped.
     */
    private ImageView lastImg;
    /**
     * Builds a new popup on every call; with more than six rows its height is fixed at three
     * fifths of the screen, e.g. 1200 px on a 2000 px display, otherwise it wraps its content.
     */
    private void showPopWindowSelectionType() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        View view = View.inflate(myapplication.getAppContext(), R.layout.popwindow_selectiontype, null);
        if (valuesList.size() > 6) {
            popupWindow_type = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    screenHeight * 3 / 5);
        } else {
            popupWindow_type = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow_type.setBackgroundDrawable(cd);
        popupWindow_type.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow_type.setFocusable(true);
        popupWindow_type.setOutsideTouchable(true);

        // The list is set up before showing so the rows already reflect the current choice.
        initSelectionList(view);
        ShareUtils.setWindowAlpha(this, 0.5f);
        //弹出窗体在父容器中的位置
        popupWindow_type.showAtLocation(vXxx, Gravity.BOTTOM, 0, 0);
        popupWindow_type.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(PusblishMarryRequstActivity.this, 1f);
            }
        });
    }
    /**
     * Holds a recycled row's text and check mark so getView avoids repeated lookups.
     */
    private class ViewHolder {
        public TextView content;
        public ImageView next;
    }
    /**
     * A tap stores the choice in stature or education at once; commit only copies it to the
     * summary row and closes, so closing by an outside touch keeps the choice but leaves the row
     * label unchanged.
     */
    private void initSelectionList(View view) {
        ListView listview_type = (ListView) view.findViewById(R.id.listview);
        TextView commitTv = (TextView) view.findViewById(R.id.commit);
        listview_type.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return valuesList.size();
            }

            @Override
            public Object getItem(int i) {
                return valuesList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                if (view == null) {
                    view = View.inflate(PusblishMarryRequstActivity.this, R.layout.iitem_popwindow_selection_high, null);
                    viewHolder = new ViewHolder();
                    viewHolder.content = (TextView) view.findViewById(R.id.content);
                    viewHolder.next = (ImageView) view.findViewById(R.id.choose_img);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();

                }
                viewHolder.content.setText(valuesList.get(i));
                // The check mark follows the stored value rather than the row position, so
                // recycled rows show the right mark.
                String chosen = selectionType == 1 ? stature : education;
                viewHolder.next.setVisibility(valuesList.get(i).equals(chosen) ? View.VISIBLE : View.GONE);


                return view;
            }
        });
        listview_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                ImageView imageView=(ImageView)view.findViewById(R.id.choose_img);
                imageView.setVisibility(View.VISIBLE);
                if(lastImg!=null){
                    lastImg.setVisibility(View.GONE);
                }
                // For education the numeric code is taken from the parallel list at the same index
                // as the name.
                switch (selectionType) {
                    case 1:
                        stature=valuesList.get(i);
                        break;
                    case 2:
                        education=valuesList.get(i);
                        educationNum=educationList.get(i);
                        break;
                    default: break;
                }
                // notifyDataSetChanged after this rebinds every visible row from the stored value.
                lastImg=imageView;
                ((BaseAdapter) adapterView.getAdapter()).notifyDataSetChanged();
            }
        });
        // Commit updates the summary row for the current selectionType and closes this popup.
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (selectionType) {
                    case 1:
                        publishHighTv.setText(stature);
                        break;
                    case 2:
                        publishEducationTv.setText(education);
                        break;
                    default: break;
                }

                popupWindow_type.dismiss();
            }
        });
    }


    /**
     * Returns without showing anything until the background build has created cityAdapter; each
     * call builds a new popup three fifths of the screen tall with a white background.
     */
    private void showCityPopwindow(){
        if (cityAdapter == null) {
            return;
        }
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        View view = View.inflate(myapplication.getAppContext(), R.layout.popwindow_citylist, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    screenHeight * 3 / 5);

        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.white));
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        initCityList(view);
        ShareUtils.setWindowAlpha(this, 0.5f);
        //弹出窗体在父容器中的位置
        popupWindow.showAtLocation(vXxx, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(PusblishMarryRequstActivity.this, 1f);
            }
        });
    }

    /**
     * Last tapped rows, used by the province and city tabs to scroll back.
     */
    private int provinceIndex;
    private int cityIndex;
    private CityAdapter provinceAdapter;
    private volatile CityAdapter cityAdapter;
    /**
     * Wires the two-level picker: a province tap switches to its cities, or, when it has none,
     * such as "不限", takes the province name as the final value; a city tap takes the city name and
     * closes the popup.
     */
    private void initCityList(View view) {
        mRadioButton[0] = (RadioButton) view.findViewById(R.id.radio1);
        mRadioButton[1] = (RadioButton) view.findViewById(R.id.radio2);
        mRadioButton[2] = (RadioButton) view.findViewById(R.id.radio3);
        // All three tabs report to this activity's onClick; the third has no case there and falls
        // to default.
        for (RadioButton radioButton : mRadioButton) {
            radioButton.setCompoundDrawablePadding(20);
            radioButton.setOnClickListener(this);
        }
        topListView=(ListView) view.findViewById(R.id.listview1);
        bottomListView=(ListView) view.findViewById(R.id.listview2);

        topListView.setAdapter(provinceAdapter);
        bottomListView.setAdapter(cityAdapter);
        // Only the province tab is visible until a province is chosen.
        mRadioButton[1].setVisibility(View.INVISIBLE);
        mRadioButton[2].setVisibility(View.INVISIBLE);
        topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                provinceIndex=i;
                if (provinceSelectedView != null) {
                    provinceSelectedView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                provinceSelectedView = view;

                mRadioButton[0].setText(provinceList.get(i));
                mRadioButton[0].setTextColor(getResources().getColor(R.color.black));
                mRadioButton[1].setVisibility(View.VISIBLE);
                mRadioButton[1].setChecked(true);
                topListView.setVisibility(View.GONE);
                bottomListView.setVisibility(View.VISIBLE);
                // Replaces the shared cityList so the city click handler indexes into this
                // province's cities.
                cityList=provincemMap.get(provinceList.get(i));


                if(cityList!=null&& cityList.size()>0){
                    cityAdapter.setData(cityList);
                }else{
                    // Provinces without cities, including "不限", end the picker here with the
                    // province tab's text as the value.
                    censusRegister=mRadioButton[0].getText().toString();
                    publishCensusregisterTv.setText(censusRegister);
                    popupWindow.dismiss();
                }



            }
        });
        bottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                cityIndex=i;
                if (citySelectedView != null) {
                    citySelectedView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                citySelectedView = view;
                mRadioButton[1].setText(cityList.get(i));
                mRadioButton[1].setTextColor(getResources().getColor(R.color.black));
                // The city name, not the province, becomes the household registration value.
                censusRegister=mRadioButton[1].getText().toString();
                publishCensusregisterTv.setText(censusRegister);
                popupWindow.dismiss();


            }
        });
    }
    /**
     * Turns the merged JSONObject into text, rewrites it as the comment below describes, and sends
     * it through RequestEncoder.encode.
     */
    private void submitPublish(){
        //去掉转义符和嵌套对象外的引号
        String noQuotes=jsonObject.toString().replace("\\","").replace("\"{","").replace("}\"","");
        ApiClient.getApiService().publishMarryRequest(RequestEncoder.encode(noQuotes))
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
                    public void onSuccess(BaseBean<Object> objectBaseBean) {
                        // The response is serialized back to JSON, and an empty object "{}" counts
                        // as success.
                        String json = CommonUtils.toJsonString(objectBaseBean);
                        if(json.equals("{}")){
                            AppConfig.seekingsChanged = true;
                            CommonUtils.showToast(PusblishMarryRequstActivity.this,"发布成功");
                            // On success, open publish screens registered in
                            // myapplication.activityMap under the listed keys are finished, then
                            // this screen closes.
                            for (Map.Entry<String, FragmentActivity> entry: myapplication.activityMap.entrySet()) {
                                if(entry.getKey().equals("PublishMarryActivity")||entry.getKey().equals("PublishDetailActivity")||entry.getKey().equals("PublishMarryActivity")){
                                    entry.getValue().finish();
                                }
                            }
                            PusblishMarryRequstActivity.this.finish();
                        }else {
                            try {
                                // Any other response is shown to the user through its
                                // "returnMessage" field.
                                JSONObject jsonObject=new JSONObject(json);
                                CommonUtils.showToast(PusblishMarryRequstActivity.this,jsonObject.getString("returnMessage"));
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
        // Only result code 123 from request 1234 with data updates the extras; any other result
        // leaves the previous value in place.
        if(requestCode == 1234&&resultCode==123){
            if(data!=null){
                otherRequirements=data.getStringExtra("otherrequest");
                publishOtherTv.setText(otherRequirements);
            }

        }
    }
}
