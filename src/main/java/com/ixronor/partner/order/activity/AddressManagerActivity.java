/*
 * Provides a form for creating, editing or deleting one delivery address, with a bottom popup for
 * choosing province, city and district. initData fills the form when an AddressBean arrives as the
 * "data" extra. It also parses AppConfig.cityData into a province list plus two maps that feed the
 * popup's three lists. Saving runs validateInput, which stores the trimmed fields that the request
 * builders read. It then sends an add or an update request through the shared saveCallback. With
 * the "orderselect" extra the saved address goes back to the caller as a result; otherwise the
 * screen closes.
 */
package com.ixronor.partner.order.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.order.adapter.CityAdapter;
import com.ixronor.partner.order.bean.AddressBean;
import com.ixronor.partner.order.bean.CityListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddressManagerActivity extends BaseActivity implements View.OnClickListener {

    private AddressBean address;
    private String name;
    private String phone;
    private String region;
    private String detailAddress;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView areaView;
    private EditText addressEdit;
    private TextView backView;
    private Button saveButton;
    private TextView coverView;
    private TextView deleteView;
    private ListView provinceList;
    private ListView cityList;
    private ListView districtList;
    /**
     * Indices 0, 1 and 2 hold the province, city and district tabs; they are rebound to the new
     * popup view each time initCityPopup runs.
     */
    private RadioButton tabButtons[] = new RadioButton[3];
    private PopupWindow cityPopup;
    private CityAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private CityAdapter districtAdapter;
    private ArrayList<String> provinces = new ArrayList<String>();
    private ArrayList<String> cities = new ArrayList<String>();
    private ArrayList<String> districts = new ArrayList<String>();
    /**
     * Keyed by province name; each value is the list of that province's full city names.
     */
    private Map<String, ArrayList<String>> cityMap = new HashMap<String, ArrayList<String>>();
    /**
     * Keyed by city full name across all provinces, so a later city with the same full name
     * replaces the district list of an earlier one.
     */
    private Map<String, ArrayList<String>> districtMap = new HashMap<String, ArrayList<String>>();
    /**
     * Remembered so that tapping the province or city tab scrolls back to the last picked row.
     */
    private int provincePosition;
    private int cityPosition;
    private View selectedProvinceView = null;//记录被点击的背景将其改为指定的背景
    private View selectedCityView = null;
    private View selectedDistrictView = null;
    private View rootView;


    /**
     * 页面创建
     */
    @Override
    protected View createContentView() {
        // Kept as the anchor view passed to showAtLocation when the popup opens at the bottom.
        rootView = View.inflate(getApplicationContext(), R.layout.activity_address, null);
        return rootView;
    }

    /**
     * UI初始化
     */
    @Override
    protected void initViews() {
        coverView = (TextView) findViewById(R.id.cover);
        nameEdit = (EditText) findViewById(R.id.name_tv);
        phoneEdit = (EditText) findViewById(R.id.phone_tv);
        areaView = (TextView) findViewById(R.id.area_tv);
        addressEdit = (EditText) findViewById(R.id.address_tv);
        backView = (TextView) findViewById(R.id.back_tv);
        deleteView = (TextView) findViewById(R.id.delete_tv);
        saveButton = (Button) findViewById(R.id.saveaddress);

    }

    /**
     * 点击事件控制
     */
    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Set in initData from the intent; the save and delete callbacks read it to decide between
     * returning a result and simply closing.
     */
    private Boolean isOrderSelect;

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        //编辑已有地址时填入数据，新增地址时隐藏删除按钮
        address = (AddressBean) getIntent().getSerializableExtra("data");
        isOrderSelect = getIntent().getBooleanExtra("orderselect", false);
        if (address != null) {
            nameEdit.setText(address.getCollect_goods_name());
            phoneEdit.setText(address.getPhone());
            areaView.setText(address.getRegion());
            addressEdit.setText(address.getDetailed_address());
        } else {
            // Without an address there is nothing to delete, so the delete link is hidden and
            // ignores taps while still keeping its space in the layout.
            deleteView.setVisibility(View.INVISIBLE);
        }
        try {
            JSONObject object = new JSONObject(AppConfig.cityData);
            Gson gson = new Gson();
            CityListBean cityData = gson.fromJson(object.toString(), CityListBean.class);
            for (CityListBean.Province provinceInfo : cityData.getProvince()) {
                provinces.add(provinceInfo.getName());
                // Each province gets its own new list stored in cityMap; the cities field is
                // reassigned again when a province is tapped, so the city handler reads the list
                // of the current province.
                cities = new ArrayList<String>();
                for (CityListBean.Citys citysInfo : provinceInfo.getCitys()) {
                    cities.add(citysInfo.getFullname());
                    ArrayList<String> cityList = new ArrayList<String>();
                    for (CityListBean.Regions regionInfo : citysInfo.getRegions()) {
                        cityList.add(regionInfo.getFullname());
                    }
                    districtMap.put(citysInfo.getFullname(), cityList);
                }
                cityMap.put(provinceInfo.getName(), cities);
            }
            // The city and district adapters start empty and only receive data after a tap at the
            // level above.
            provinceAdapter = new CityAdapter(provinces, this);
            cityAdapter = new CityAdapter(new ArrayList<String>(), this);
            districtAdapter = new CityAdapter(new ArrayList<String>(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.selectaddress_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so it does not cover the popup; the cover view
                // stays shown until the popup's dismiss listener hides it.
                hideSoftInput();
                showCityPopup();
                coverView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * 弹出省市区选择窗口
     */
    private void showCityPopup() {
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenHeight = outMetrics.heightPixels;
        View view = View.inflate(myapplication.getAppContext(), R.layout.popwindow_citylist, null);
        // The popup takes three fifths of the screen height, e.g. 1920 px gives 1920 * 3 / 5 =
        // 1152 px, with integer division dropping any fraction.
        cityPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, screenHeight * 3 / 5);
        cityPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        cityPopup.setFocusable(true);
        // Focusable together with outside-touchable lets a tap outside or the back key dismiss the
        // popup, which runs the dismiss listener below.
        cityPopup.setOutsideTouchable(true);
        // A new view is inflated for every popup, so tabs, lists and handlers are bound again to
        // that view on each opening.
        initCityPopup(view);
        cityPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化省市区三级选择列表
     */
    private void initCityPopup(View view) {
        tabButtons[0] = (RadioButton) view.findViewById(R.id.radio1);
        tabButtons[1] = (RadioButton) view.findViewById(R.id.radio2);
        tabButtons[2] = (RadioButton) view.findViewById(R.id.radio3);
        for (RadioButton tab : tabButtons) {
            tab.setCompoundDrawablePadding(20);
            tab.setOnClickListener(this);
        }
        provinceList = (ListView) view.findViewById(R.id.listview1);
        cityList = (ListView) view.findViewById(R.id.listview2);
        districtList = (ListView) view.findViewById(R.id.listview3);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        districtList.setAdapter(districtAdapter);
        // Only the province tab shows at first; each pick reveals and checks the next tab.
        tabButtons[1].setVisibility(View.INVISIBLE);
        tabButtons[2].setVisibility(View.INVISIBLE);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provincePosition = position;
                // The previous row's background is reset to white so that only the last tapped row
                // stays highlighted.
                if (selectedProvinceView != null) {
                    selectedProvinceView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedProvinceView = view;
                tabButtons[0].setText(provinces.get(position));
                tabButtons[0].setTextColor(getResources().getColor(R.color.black));
                tabButtons[1].setVisibility(View.VISIBLE);
                tabButtons[1].setChecked(true);
                provinceList.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
                cities = cityMap.get(provinces.get(position));
                // A province with no cities (an empty or absent entry in cityMap) makes the area
                // just the province name and closes the popup; otherwise the city list shows its
                // cities.
                if (cities != null && cities.size() > 0) {
                    cityAdapter.setData(cities);
                } else {
                    areaView.setText(tabButtons[0].getText().toString());
                    cityPopup.dismiss();
                }

            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityPosition = position;
                if (selectedCityView != null) {
                    selectedCityView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedCityView = view;
                tabButtons[1].setText(cities.get(position));
                tabButtons[1].setTextColor(getResources().getColor(R.color.black));
                tabButtons[2].setVisibility(View.VISIBLE);
                tabButtons[2].setChecked(true);
                cityList.setVisibility(View.GONE);
                districtList.setVisibility(View.VISIBLE);
                districts = districtMap.get(cities.get(position));
                // Same rule one level down: a city without districts makes the area province plus
                // city, and the popup closes.
                if (districts != null && districts.size() > 0) {
                    districtAdapter.setData(districts);
                } else {
                    areaView.setText(tabButtons[0].getText().toString() + tabButtons[1].getText().toString());
                    cityPopup.dismiss();
                }
            }
        });
        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedDistrictView != null) {
                    selectedDistrictView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedDistrictView = view;
                tabButtons[2].setText(districts.get(position));
                tabButtons[2].setTextColor(getResources().getColor(R.color.black));
                // The three names are joined without separators, e.g. tabs "A", "B", "C" give
                // "ABC".
                areaView.setText(tabButtons[0].getText().toString() + tabButtons[1].getText().toString() + tabButtons[2].getText().toString());
                cityPopup.dismiss();
            }
        });
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View view) {
        // Serves the back, delete and save buttons from initListeners and the tabs from
        // initCityPopup; the district tab has no case here.
        switch (view.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.delete_tv:
                deleteAddress();
                // The save button stays blocked while a delete or save request runs; the callbacks
                // make it clickable again.
                saveButton.setClickable(false);
                break;
            case R.id.saveaddress:
                if (validateInput()) {
                    // A null address means the screen was opened without "data", so saving creates
                    // a new address; otherwise the existing one is updated.
                    if (address == null) {
                        saveNewAddress();
                        saveButton.setClickable(false);
                    } else {
                        updateAddress();
                        saveButton.setClickable(false);
                    }
                }
                break;
            case R.id.radio1:
                // Going back to provinces hides the lower tabs and lists, so the user picks down
                // the levels again.
                provinceList.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.INVISIBLE);
                districtList.setVisibility(View.INVISIBLE);
                tabButtons[1].setVisibility(View.INVISIBLE);
                tabButtons[2].setVisibility(View.INVISIBLE);
                provinceList.setSelection(provincePosition);
                break;
            case R.id.radio2:
                cityList.setVisibility(View.VISIBLE);
                districtList.setVisibility(View.INVISIBLE);
                tabButtons[2].setVisibility(View.INVISIBLE);
                cityList.setSelection(cityPosition);
                break;
        }
    }

    /**
     * 校验用户输入信息
     */
    private boolean validateInput() {
        // Checks run in the order name, phone, region, detail address. The first failing check
        // shows its toast, and the later fields are not read. Each passed check stores its trimmed
        // text in a field used by the request builders, so this must return true before
        // buildAddRequest or buildUpdateRequest runs.
        boolean check = false;
        name = nameEdit.getText().toString().trim();
        if (name.equals("")) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else if (name.length() < 2) {
            Toast.makeText(this, "请输入2-8个字", Toast.LENGTH_SHORT).show();
        } else {
            phone = phoneEdit.getText().toString().trim();
            // Only the length is checked: the trimmed text must be exactly 11 characters.
            if (phone.equals("") || phone.length() != 11) {
                Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            } else {
                // The region is read from the area text that the popup fills, not from typed
                // input.
                region = areaView.getText().toString().trim();
                if (region.equals("")) {
                    Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
                } else {
                    detailAddress = addressEdit.getText().toString().trim();
                    if (detailAddress.equals("") ) {
                        Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                    } else {
                        check = true;
                    }
                }
            }
        }
        return check;
    }

    private BaseSubscriber<BaseBean<String>> saveCallback = new BaseSubscriber<BaseBean<String>>() {
        @Override
        public void onFinished() {
           // Re-enables save; outside order selection the screen closes here once the request
           // ends.
           saveButton.setClickable(true);
           if (!isOrderSelect) {
               finish();
           }
        }

        @Override
        public void onFailure(Throwable throwable) {
            saveButton.setClickable(true);
        }


        @Override
        public void onSuccess(BaseBean<String> stringBaseBean) {
            // In order selection the reply is decoded into an AddressBean and marked type 2, like
            // a row picked in AddressListActivity. It is then returned through the launching
            // Intent.
            if (isOrderSelect) {
                String result = stringBaseBean.getData();
                String json = RequestEncoder.decode(result);
                Gson gson = new Gson();
                AddressBean addressBean = gson.fromJson(json, AddressBean.class);
                addressBean.setAdddresstype(2);
                Intent intent = getIntent();
                intent.putExtra("address",addressBean);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    };

    /**
     * 新增地址
     */
    private void saveNewAddress() {
        ApiClient.getApiService().addAddress(buildAddRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveCallback);
    }

    /**
     * 新增地址，构造数据
     */
    private String buildAddRequest() {
        // Sends userId plus the fields stored by validateInput, encoded as one JSON string with
        // RequestEncoder.
        String result = null;
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
            object.put("collect_goods_name", name);
            object.put("phone", phone);
            object.put("region", region);
            object.put("detailed_address", detailAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = RequestEncoder.encode(object.toString());
        return result;
    }


    /**
     * 更新地址
     */
    private void updateAddress() {
        ApiClient.getApiService().updateAddress(buildUpdateRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveCallback);
    }

    private String buildUpdateRequest() {
        String result = null;
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
            object.put("collect_goods_name", name);
            object.put("phone", phone);
            object.put("region", region);
            object.put("detailed_address", detailAddress);
            // This id of the address being edited is the only extra key beyond the add request's
            // fields.
            object.put("collect_goods_address_id", address.getCollect_goods_address_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = RequestEncoder.encode(object.toString());
        return result;
    }

    /**
     * 删除地址
     */
    private void deleteAddress() {
        // Uses its own subscriber. On success in order selection it only finishes and sets no
        // result; otherwise onFinished closes the screen.
        ApiClient.getApiService().deleteAddress(buildDeleteRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                        saveButton.setClickable(true);
                        if (!isOrderSelect) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        saveButton.setClickable(true);
                    }

                    @Override
                    public void onSuccess(BaseBean<String> stringBaseBean) {
                        if (isOrderSelect) {
                            finish();
                        }
                    }
                });
    }

    private String buildDeleteRequest() {
        String result = null;
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
            // Reached only with a non-null address, since the delete link is hidden for new ones;
            // this request spells the id key in camel case, unlike buildUpdateRequest.
            object.put("collectGoodsAddressId", address.getCollect_goods_address_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = RequestEncoder.encode(object.toString());
        return result;
    }
}
