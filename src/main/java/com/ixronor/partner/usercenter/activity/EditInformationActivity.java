/*
 * Shows the signed-in user's profile (avatar, name, sex, city, birthday, phone and chat-account
 * status) and lets the user edit each field in a dialog or popup. Name, sex, city and birthday
 * edits all go through getUserFieldRequest into one encoded updateUserInfo call, and every one
 * reports to the shared updateCallback. A success there calls fetchUserInfo, whose
 * userInfoCallback replaces myapplication.loginUser and reruns initData to repaint the labels.
 * Phone binding is two steps: request an SMS code for a number, then submit that number with the
 * code. The city picker is a bottom popup with a province tab and a city tab, fed by lists and
 * maps that initData builds from AppConfig.cityData.
 */
package com.ixronor.partner.usercenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.Utiils.SmsCountDownTimer;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.login.bean.LoginBean;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.order.adapter.CityAdapter;
import com.ixronor.partner.order.bean.CityListBean;
import com.ixronor.partner.usercenter.bean.UserInfoBean;
import com.ixronor.partner.view.CircleImageView;
import com.ixronor.partner.view.DatePickerWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener so that a single switch in onClick serves the quit button, the
 * phone, chat and birthday rows, and the tab buttons inside the city popup, each registered with
 * setOnClickListener(this).
 */
public class EditInformationActivity extends BaseActivity implements View.OnClickListener{
    private CircleImageView head_img_view;
    private TextView name_tv,sex_tv,city_tv,cellphone_tv,wechat_tv;
    private TextView changeHeadText;
    private LinearLayout chage_name_linear,chage_sex_linear,chage_city_linear,cellphone_linear,wechat_linear;

    /**
     * Copy of myapplication.loginUser taken in initData; the dialogs compare new input against it,
     * so it is only as fresh as the last initData run.
     */
    private LoginBean user;

    /**
     * Holds the latest updateUserInfo subscription; each new edit overwrites it, and onDestroy
     * unsubscribes only the one stored here.
     */
    private Subscription subscription3;
    /**
     * Shared by the name, sex and phone dialogs; whichever was created last is the one that the ok
     * and cancel handlers and updateCallback dismiss.
     */
    private AlertDialog dialog;
    /**
     * Kept so showCityPopup has a view to anchor showAtLocation to.
     */
    private View rootView;
    private LinearLayout birthday_linear;
    private TextView birthday_tv;

    private PopupWindow popupWindow;
    private ListView listView1;
    private ListView listView2;
    /**
     * Last tapped row in each list, restored with setSelection when the user switches back to that
     * tab through radio1 or radio2.
     */
    private int listview1position =0;
    private int listview2position =0;
    private CityAdapter adapter1;
    private CityAdapter adapter2;
    /**
     * The row view highlighted last in each list; its background is reset to white before a new
     * row gets the citylist_item highlight, so only one row per list looks chosen.
     */
    private View listView1_clickview=null;
    private View  listView2_clickview=null;
    private View FALign_view = null;
    /**
     * Tab buttons of the city popup: index 0 shows the chosen province and index 1 the chosen
     * city, while index 2 stays hidden on every path below.
     */
    private RadioButton[] cityRadios =new RadioButton[3];
    /**
     * Province names in source order; this same list backs adapter1, so a clicked position maps
     * straight to a province name.
     */
    private ArrayList<String> province = new ArrayList<>();
    /**
     * Cities of the province chosen last; the listView2 click handler reads from it by position,
     * so it must stay the list that adapter2 shows.
     */
    private ArrayList<String> city = new ArrayList<>();
    /**
     * Province name to its city names; dis_map maps a city name to its region names, and because
     * put replaces, a name seen twice keeps the list from its last occurrence.
     */
    private Map<String,ArrayList<String>> cityMap = new HashMap<>();
    private Map<String,ArrayList<String>> dis_map = new HashMap<>();
    @Override
    protected View createContentView() {
        // Stored in rootView as well as returned, for use later as the popup anchor.
        rootView = View.inflate(this, R.layout.activity_edit_information,null);
        return rootView;
    }

    @Override
    protected void initViews() {
        head_img_view = (CircleImageView)this.findViewById(R.id.head_img);
        name_tv = (TextView)this.findViewById(R.id.name_tv);
        sex_tv = (TextView)this.findViewById(R.id.sex_tv);
        city_tv = (TextView)this.findViewById(R.id.city_tv);
        cellphone_tv = (TextView)this.findViewById(R.id.cellphone_tv);
        wechat_tv = (TextView)this.findViewById(R.id.wechat_tv);
        changeHeadText = (TextView)this.findViewById(R.id.chageheadimg);

        chage_name_linear = (LinearLayout)this.findViewById(R.id.chage_name);
        chage_sex_linear = (LinearLayout)this.findViewById(R.id.chage_sex);
        chage_city_linear = (LinearLayout)this.findViewById(R.id.chage_city);
        cellphone_linear = (LinearLayout) this.findViewById(R.id.bind_cellphone);
        wechat_linear = (LinearLayout) this.findViewById(R.id.bind_wechat);
        birthday_linear = (LinearLayout) findViewById(R.id.birthday_linear);
        birthday_tv = (TextView) findViewById(R.id.birthday_tv);

        // Quit goes through the shared onClick switch; the other rows get their listeners in
        // initListeners.
        this.findViewById(R.id.quit).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditInformationActivity.this.finish();
            }
        });
        // The name, sex and city rows open their own editors; each editor sends its own request.
        chage_name_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });
        chage_sex_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });

        chage_city_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityPopup();
            }
        });

        // These three rows are handled by id in onClick.
        wechat_linear.setOnClickListener(this);
        cellphone_linear.setOnClickListener(this);
        birthday_linear.setOnClickListener(this);

        //设置头像
        changeHeadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditInformationActivity.this, ChageHeadImageActivity.class));
            }
        });
        // The avatar and its label both open ChageHeadImageActivity; when it closes, onResume
        // refetches user info so the new avatar shows.
        head_img_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditInformationActivity.this, ChageHeadImageActivity.class));
            }
        });
    }

    @Override
    protected void initData() {
            // Runs at setup and again from userInfoCallback after every refresh, so it expects
            // myapplication.loginUser to be non-null.
            user = myapplication.loginUser;

            Glide.with(this).load(user.getUser_head_portrait()).asBitmap().centerCrop().into(head_img_view);
            name_tv.setText(user.getUser_name());
            sex_tv.setText(user.getUser_sex());

        // City and birthday labels are only overwritten when the value is non-empty, so an empty
        // server value leaves the label's previous text in place.
        if (!CommonUtils.isEmpty(user.getCity())) {
            city_tv.setText(user.getCity());
        }

        if (!CommonUtils.isEmpty(user.getMy_birthday())) {
            birthday_tv.setText(user.getMy_birthday());
        }

        // An empty chat key shows the unverified label in black_60; any non-empty key shows the
        // verified label in green. The phone row below follows the same rule.
        if (CommonUtils.isEmpty(user.getWe_chat_key())) {
            wechat_tv.setText("未认证");
            wechat_tv.setTextColor(getResources().getColor(R.color.black_60));
        } else {
            wechat_tv.setText("已认证");
            wechat_tv.setTextColor(getResources().getColor(R.color.green));
        }

        if (CommonUtils.isEmpty(user.getUser_phone())) {
            cellphone_tv.setText("未认证");
            cellphone_tv.setTextColor(getResources().getColor(R.color.black_60));
        } else {
            cellphone_tv.setText("已认证");
            cellphone_tv.setTextColor(getResources().getColor(R.color.green));
        }

        //生成城市数据json
        String source = AppConfig.cityData;
        try {
            // AppConfig.cityData is parsed to a JSONObject and then mapped by Gson into
            // CityListBean; a malformed string falls into the catch, leaving the lists and
            // adapters from the previous run.
            JSONObject object = new JSONObject(source);
            CityListBean cb = new Gson().fromJson(object.toString(), CityListBean.class);
            List<CityListBean.Province> list= cb.getProvince();     //得到省列表

            // initData runs again after every user info refresh
            province.clear();
            // For each province, its name is appended, a fresh city list is filled, and each
            // city's regions go into dis_map; a province P with cities A and B yields province
            // [P], cityMap {P: [A, B]}, and one dis_map entry each for A and B.
            for (CityListBean.Province p:list) {
                String prong = p.getName();
                province.add(prong);
                // A new list per province keeps each cityMap value separate; after the loop, city
                // points at the last province's list until a province is tapped.
                city =new ArrayList<>();

                for (CityListBean.Citys c:p.getCitys() ) {
                    String cityname = c.getName();
                    city.add(cityname);
                    //创建地区集合，map对应城市和地区
                    ArrayList<String> dis = new ArrayList<>();
                    for (CityListBean.Regions regions:c.getRegions()){
                        String disName = regions.getName();
                        dis.add(disName);
                    }
                    dis_map.put(c.getName(),dis);

                }
                cityMap.put(p.getName(),city);
            }

            //生成适配器
            adapter1 = new CityAdapter(province,this);
            adapter2 = new CityAdapter(new ArrayList<>(),this);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the update body for one field: 1 is userName, 2 userSex, 3 city and 4 myBirthday, and
     * any other type sends userId alone. For example, (3, "X") yields {"userId": ..., "city":
     * "X"}, which is then passed through RequestEncoder.encode.
     */
    private String getUserFieldRequest(int field_type, String value) {
        JSONObject object = new JSONObject();

        try {
            object.put("userId", myapplication.loginUser.getUser_id());
            switch (field_type) {
                case 1:
                    object.put("userName", value);
                    break;
                case 2:
                    object.put("userSex", value);
                    break;
                case 3:
                    object.put("city", value);
                    break;
                case 4:
                    object.put("myBirthday", value);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RequestEncoder.encode(object.toString());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logout clears the in-memory user and the logged-in flag, removes the push alias, and
            // clears the stored login. It then finishes every activity in activityMap and starts
            // MainActivity in a new task, so the next screen starts with no login state.
            case R.id.quit:
                myapplication.loginUser=null;
                AppConfig.isLoggedIn = false;
                JPushInterface.deleteAlias(this, AppConfig.aliasSequence);
                LoginInfoStore.clearLoginInfo(this);
                Map<String ,FragmentActivity> activityMap = myapplication.activityMap;
                for (Map.Entry<String, FragmentActivity> entry : activityMap.entrySet()) {
                    entry.getValue().finish();
                }
                Intent intent =new Intent(this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.birthday_linear:
                // The picker opens at a fixed starting date, anchored at the bottom over
                // birthday_tv; the listener is attached afterwards, which is fine because a
                // selection needs a later user tap.
                DatePickerWindow datePickerWindow = new DatePickerWindow(this);
                datePickerWindow.setDate("2018", "1", "1");
                datePickerWindow.showAtLocation(birthday_tv, Gravity.BOTTOM, 0, 0);
                datePickerWindow.setOnDateSelectListener(new DatePickerWindow.OnDateSelectListener() {
                    @Override
                    public void onDateSelected(String year, String month, String day) {
                        // Parts are joined with dashes as given, with no padding, so a month of 3
                        // and a day of 7 end in "-3-7".
                        String dateString = year + "-" + month + "-" + day;
                        // The label shows the picked date at once; the refresh that follows a
                        // successful update rewrites it from the server value.
                        birthday_tv.setText(dateString);


                        subscription3 = ApiClient.getApiService()
                                .updateUserInfo(getUserFieldRequest(4, dateString))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(updateCallback);
                    }
                });
                break;
            case R.id.bind_cellphone:
                showPhoneDialog();
                break;
            case R.id.bind_wechat:
                // The chat login starts only when ShareUtils2 finds the app installed, and
                // AppConfig.wechatAuthFrom is set to 2 right after the call; otherwise a toast
                // asks the user to install it.
                if (ShareUtils2.isWechatInstalled(this)) {
                    ShareUtils2.loginWechat(this);
                    AppConfig.wechatAuthFrom = 2;
                } else {
                    Toast.makeText(this, "请安装微信", Toast.LENGTH_SHORT).show();
                }
                break;
            //省市区选择列表事件
            case R.id.radio1:
                // The province tab shows the province list, hides the city list and the later
                // tabs, and scrolls to the province tapped last.
                listView1.setVisibility(View.VISIBLE);
                listView2.setVisibility(View.INVISIBLE);
                cityRadios[1].setVisibility(View.INVISIBLE);
                cityRadios[2].setVisibility(View.INVISIBLE);
                listView1.setSelection(listview1position);

                break;
            case R.id.radio2:
                // The city tab shows the city list, hides the third tab, and scrolls to the city
                // tapped last.
                listView2.setVisibility(View.VISIBLE);
                cityRadios[2].setVisibility(View.INVISIBLE);
                listView2.setSelection(listview2position);
                break;

            default:
                break;
        }
    }

    private void showNameDialog() {
        View view = View.inflate(this, R.layout.dialog_changename, null);
        // The dialog is stored in the shared field before the handlers are attached, so their
        // dialog.dismiss calls reach this dialog.
        dialog = new AlertDialog.Builder(this).setView(view).create();
        EditText nameEdit = (EditText) view.findViewById(R.id.edit_name);
        nameEdit.setText(user.getUser_name());
        // Prefills the current name with the cursor at its end.
        nameEdit.setSelection(nameEdit.getText().toString().length());

        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name  = nameEdit.getText().toString().trim();
                // Only a lower bound is checked: " a " trims to "a" and is refused, while any
                // trimmed name of two or more characters passes.
                if (name.length() < 2) {
                    CommonUtils.showToast(EditInformationActivity.this, "请输入2-8个字的昵称");
                } else if (!name.equals(user.getUser_name())) {
                    subscription3 = ApiClient.getApiService()
                            .updateUserInfo(getUserFieldRequest(1, name))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(updateCallback);
                    dialog.dismiss();
                } else {
                    CommonUtils.showToast(EditInformationActivity.this, "新昵称不能和原来的相同");
                }
            }
        });

        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showSexDialog() {
        View view = View.inflate(this, R.layout.dialog_changesex, null);
        final RadioButton manButton = (RadioButton) view.findViewById(R.id.man);
        final RadioButton femaleButton = (RadioButton) view.findViewById(R.id.female);

        // The two buttons are kept mutually exclusive by hand: checking one unchecks the other.
        manButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    femaleButton.setChecked(false);
                }
            }
        });

        femaleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    manButton.setChecked(false);
                }
            }
        });

        // A null sex, or the male value, checks the male button; any other non-null value checks
        // the female button.
        if (user.getUser_sex() != null && !user.getUser_sex().equals("男")) {
            femaleButton.setChecked(true);
        } else {
            manButton.setChecked(true);
        }

        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sex stays empty only if neither button is checked. A request goes out only when
                // the value differs from the current one, and the dialog closes either way.
                String sex = "";

                if (manButton.isChecked()) {
                    sex = "男";
                } else if (femaleButton.isChecked()) {
                    sex = "女";
                }

                if (!sex.equals(user.getUser_sex())) {
                    subscription3 = ApiClient.getApiService()
                            .updateUserInfo(getUserFieldRequest(2, sex))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(updateCallback);
                }

                dialog.dismiss();
            }
        });

        // Assigned after the handlers are attached but before any click can happen, so the ok
        // handler dismisses this dialog.
        dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
    }

    /**
     * The running code countdown; it is replaced on each code request and cancelled in onDestroy.
     */
    SmsCountDownTimer smsCountdown;
    private String smsCode;
    private void showPhoneDialog() {
        View view = View.inflate(this, R.layout.dialog_changecellphone, null);
        final EditText phoneEdit = (EditText) view.findViewById(R.id.cellphone_edit);
        final EditText smsCodeEdit = (EditText) view.findViewById(R.id.smscode_edit);
        final TextView smsButton = (TextView) view.findViewById(R.id.get_smscode);

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is stored in the phoneNumber field only when a code is requested; the
                // ok handler checks this stored value, not the box's current text, so a code must
                // be requested before binding.
                phoneNumber = phoneEdit.getText().toString();

                // Only the length is checked: any input of exactly 11 characters passes, and
                // digits are not verified here.
                if (phoneNumber.equals("") || phoneNumber.length() != 11) {
                    Toast.makeText(EditInformationActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    // The 60-second countdown starts before the request is sent, so the button is
                    // locked while the code goes out.
                    smsCountdown = new SmsCountDownTimer(smsButton, 60 * 1000, 1, Color.BLACK);
                    smsCountdown.start();

                    ApiClient.getApiService()
                            .sendSmsCode(buildSmsRequest(phoneNumber))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<BaseBean<String>>() {
                                @Override
                                public void onFinished() {
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    // On a network failure the countdown is cancelled and its
                                    // finish step is run at once, so the button can be used again
                                    // immediately.
                                    smsCountdown.cancel();
                                    smsCountdown.onFinish();
                                    CommonUtils.showToast(EditInformationActivity.this, "验证码发送失败，请重试");
                                }

                                @Override
                                public void onSuccess(BaseBean<String> data) {
                                    String response = RequestEncoder.decode(data.getData());

                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // A whetherDisable value of 3 returns and leaves the
                                        // countdown running; any other value shows the server's
                                        // whetherDisableExplain text and resets the countdown.
                                        if (object.getInt("whetherDisable") == 3) {
                                            return;
                                        }

                                        CommonUtils.showToast(EditInformationActivity.this, object.getString("whetherDisableExplain"));
                                        if (smsCountdown != null) {
                                            smsCountdown.cancel();
                                            smsCountdown.onFinish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });

        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCode = smsCodeEdit.getText().toString().trim();

                // Requires a stored 11-character number and a non-empty code before the bind
                // request is sent.
                if (phoneNumber.equals("") || phoneNumber.length() != 11) {
                    Toast.makeText(EditInformationActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                } else if (smsCode.equals("")) {
                    Toast.makeText(EditInformationActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    ApiClient.getApiService()
                            .bindPhone(buildBindPhoneRequest(phoneNumber, smsCode))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<BaseBean<String>>() {
                                @Override
                                public void onFinished() {
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                }

                                @Override
                                public void onSuccess(BaseBean<String> data) {
                                    String response = RequestEncoder.decode(data.getData());

                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // Type 1 closes the dialog, refreshes the user and
                                        // confirms; type 2 shows the expired-code toast and type 3
                                        // the wrong-code toast, both leaving the dialog open;
                                        // other values do nothing.
                                        switch (object.getInt("type")) {
                                            case 1:
                                                dialog.dismiss();
                                                fetchUserInfo();
                                                CommonUtils.showToast(EditInformationActivity.this, "绑定成功");
                                                break;
                                            case 2:
                                                CommonUtils.showToast(EditInformationActivity.this, "验证码超时");
                                                break;
                                            case 3:
                                                CommonUtils.showToast(EditInformationActivity.this, "验证码错误");
                                                break;
                                            default:
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });

        // Stored in the shared field so the cancel, ok and bind handlers dismiss this dialog.
        dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
    }

    private String phoneNumber = "";
    /**
     * Code-request body: the number, sendCodeType 2 and a fixed explain text, encoded by
     * RequestEncoder like every other request here.
     */
    private String buildSmsRequest(String phoneNumber) {
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNumber", phoneNumber);
            object.put("sendCodeType", 2);
            object.put("explain", "绑定手机号");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RequestEncoder.encode(object.toString());
    }

    /**
     * Bind body: the userId from the global login plus the number, code and the same explain text.
     */
    private String buildBindPhoneRequest(String phoneNumber, String smsCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
            object.put("phoneNumber", phoneNumber);
            object.put("code", smsCode);
            object.put("explain", "绑定手机号");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RequestEncoder.encode(object.toString());
    }


    /**
     * Popup height is three fifths of the screen height, multiplied first in integer math, so 1920
     * px gives 1920*3/5 = 1152. Focus and outside touch are enabled so a tap outside the popup or
     * the back key closes it.
     */
    private void showCityPopup() {
        WindowManager wm = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();  		    //创建了一张白纸
        wm.getDefaultDisplay().getMetrics(displayMetrics);  			//给白纸设置宽高
        int  h = displayMetrics.heightPixels;

        View listviews = View.inflate(myapplication.getAppContext(),R.layout.popwindow_citylist,null);
        popupWindow = new PopupWindow(listviews,ViewGroup.LayoutParams.MATCH_PARENT,h*3/5);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.white));
        popupWindow.setBackgroundDrawable(cd);

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        //获取listview

        setupCityLists(listviews);

        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Binds the three tabs and both lists to the current adapters and hides tabs 1 and 2, so only
     * the province tab shows when the popup opens.
     */
    private void setupCityLists(View listviews) {
        cityRadios[0] = (RadioButton) listviews.findViewById(R.id.radio1);
        cityRadios[1] = (RadioButton) listviews.findViewById(R.id.radio2);
        cityRadios[2] = (RadioButton) listviews.findViewById(R.id.radio3);
        // The tabs get the padding and the activity as click listener, so taps land in the radio1
        // and radio2 cases of onClick.
        for (RadioButton cityRadio : cityRadios) {
            cityRadio.setCompoundDrawablePadding(20);
            cityRadio.setOnClickListener(this);
        }
        listView1 =(ListView)listviews.findViewById(R.id.listview1);
        listView2 = (ListView)listviews.findViewById(R.id.listview2);
        listView1.setAdapter(adapter1);
        listView2.setAdapter(adapter2);
        cityRadios[1].setVisibility(View.INVISIBLE);
        cityRadios[2].setVisibility(View.INVISIBLE);

        //省的点击事件
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A province tap moves the highlight, writes the name on tab 0,
                            // reveals and checks the city tab, swaps the lists, and loads that
                            // province's cities from cityMap.
                            listview1position =position;
                if ( listView1_clickview != null) {
                            listView1_clickview.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                listView1_clickview = view;
                cityRadios[0].setText(province.get(position));
                cityRadios[0].setTextColor(getResources().getColor(R.color.black));
                cityRadios[1].setVisibility(View.VISIBLE);
                cityRadios[1].setChecked(true);
                listView1.setVisibility(View.GONE);
                listView2.setVisibility(View.VISIBLE);
                city = cityMap.get(province.get(position));
                // A province with no cities (null or empty list) is committed as the city value
                // itself: the label is set, the update is sent, and the popup closes.
                if(city != null  &&city.size() > 0) {
                            adapter2.setData(city);
                } else {
                            city_tv.setText(cityRadios[0].getText().toString());
                            updateCity(cityRadios[0].getText().toString());
                            popupWindow.dismiss();
                }
            }
        });
        //市的点击事件
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // city is the list set by the province tap, matching what adapter2 shows,
                        // so position picks the right name; the tap sets the label, sends the
                        // update and closes the popup.
                        listview2position = position;
                if (listView2_clickview != null) {
                            listView2_clickview.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                listView2_clickview = view;
                cityRadios[1].setText(city.get(position));
                cityRadios[1].setTextColor(getResources().getColor(R.color.black));

                city_tv.setText(cityRadios[1].getText().toString());
                updateCity(cityRadios[1].getText().toString());
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Sends the city through field type 3; the result comes back to updateCallback like the other
     * field edits.
     */
    private void updateCity(String city_value) {
        //修改服务器数据
        subscription3 = ApiClient.getApiService()
                .updateUserInfo(getUserFieldRequest(3 , city_value))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateCallback);

    }

    /**
     * Shared by all four field edits. Only a reply code of "0" counts as success: it shows a
     * toast, closes any open dialog and refetches the user, while other codes and failures show
     * nothing.
     */
    private BaseSubscriber<BaseBean<String>> updateCallback = new BaseSubscriber<BaseBean<String>>() {
        @Override
        public void onFinished() {

        }

        @Override
        public void onFailure(Throwable error) {

        }

        @Override
        public void onSuccess(BaseBean<String> data) {
            if (data.getCode().equals("0")) {
                CommonUtils.showToast(EditInformationActivity.this, "修改成功！");

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                fetchUserInfo();
            }
        }
    };


    /**
     * Decodes the reply, maps it with Gson into UserInfoBean, replaces the global user, then
     * reruns initData so every label and the cached user match the server.
     */
    private BaseSubscriber<BaseBean<String>> userInfoCallback = new BaseSubscriber<BaseBean<String>>() {
        @Override
        public void onFinished() {

        }

        @Override
        public void onFailure(Throwable error) {

        }

        @Override
        public void onSuccess(BaseBean<String> data) {
            String response = RequestEncoder.decode(data.getData());
            myapplication.loginUser= new Gson().fromJson(response, UserInfoBean.class).getUser();
            initData();
        }
    };

    /**
     * Called from onResume, after a successful field update and after a successful phone bind; its
     * subscription is not stored.
     */
    private void fetchUserInfo() {
        ApiClient.getApiService()
                .getUserInfo(buildUserIdRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfoCallback);
    }

    /**
     * Body holding only userId, read from the global login, so it needs a non-null loginUser.
     */
    private String buildUserIdRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RequestEncoder.encode(object.toString());
    }

    @Override
    protected void onResume() {
        // Runs every time the screen comes back to the front, including after the avatar screen,
        // so the profile is repainted from the server.
        fetchUserInfo();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes the stored update request and stops the countdown so neither keeps running
        // after the screen is gone.
        unsubscribeSafely(subscription3);
        if (smsCountdown != null) {
            smsCountdown.cancel();
        }
        super.onDestroy();
    }
}
