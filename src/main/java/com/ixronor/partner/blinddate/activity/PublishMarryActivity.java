/*
 * Drives the screen where the logged-in user publishes a marriage-seeking post, in one of two
 * modes: a fill-in mode that hands the collected JSON to PublishDetailActivity, and a
 * hand-written-photo mode that submits straight to the server. initData restores a saved draft
 * into the views and into photoJsons, whose slots 0 to 2 hold the ordinary photos and slot 3 the
 * hand-written photo. A photo moves from a slot tap through the photo popup, a permission check,
 * the camera and crop apps or the gallery, rotation and saving, display and upload, and the upload
 * reply is stored back into photoJsons. On commit the non-null slots are joined into a JSON array
 * string inside requestJson. Each popup dims the window and restores full alpha when dismissed,
 * and the draft is saved again in onPause.
 */
package com.ixronor.partner.blinddate.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CallDialogUtils;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 发布相亲
 */

public class PublishMarryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回
     */
    private TextView backText;

    /**
     * 城市
     */
    private TextView cityText;
    private LinearLayout cityLayout;

    /**
     * 类型
     */
    private TextView typeText;
    private LinearLayout typeLayout;

    /**
     * 相亲照片
     */
    private ImageView marryPhoto1;
    private ImageView marryPhoto2;
    private ImageView marryPhoto3;

    /**
     * 填写资料
     */
    private LinearLayout writeInfoLayout;
    private ImageView writeInfoImage;

    /**
     * 手写拍照
     */
    private LinearLayout handPhotoLayout;
    private ImageView handPhotoTick;

    /**
     * 手写拍照其他内容
     */
    private LinearLayout handPhotoContainer;

    private ImageView handPhotoView;

    private TextView contactKefuText;
    private TextView commitText;

    private EditText phoneEditText;

    /**
     * True while the hand-written-photo mode is selected. It decides whether commit submits
     * directly (mode 2) or opens the detail screen (mode 1), and whether an uploaded hand photo
     * and a phone number are required.
     */
    private Boolean handPhotoMode = false;

    /**
     * Request body that builds up across the screen's life. initData may add coordinates, and each
     * commit writes the user, city, type, sex, mode, photo array and phone keys again, so repeated
     * commits overwrite rather than duplicate keys.
     */
    private JSONObject requestJson = new JSONObject();
    /**
     * Per-slot photo JSON strings: indexes 0 to 2 match marryPhoto1 to marryPhoto3 and index 3
     * matches handPhotoView. A null entry means the slot is empty; commit skips nulls, and the
     * photo popup shows its delete row only for non-null entries.
     */
    private String[] photoJsons = new String[4];

    /**
     * 手写拍照是否已经上传
     */
    private Boolean handPhotoUploaded = false;

    /**
     * Draft record. initData replaces this default with the value from
     * CommonUtils.getMarriageInfo, creates a fresh one when that returns null, and onPause saves
     * it back.
     */
    private BlinddateBean.MyMarriageSeeking marriageSeeking = new BlinddateBean.MyMarriageSeeking();

    private View rootView;

    /**
     * 发布相亲要用的
     */
    private String whereCity = "";
    /**
     * Selected type id. Zero means nothing is chosen: commit refuses to continue, and
     * checkDuplicateType sets it back to 0 when the server rejects a type.
     */
    private int marriageSeekingType;
    /**
     * Sent as sexType. It is set from a restored draft (types 1 and 3 give 1, any other gives 2)
     * or from the sex_type of the item picked in the type popup.
     */
    private int sexType;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens, so the
        // phone field stays visible while the popups keep anchoring to the bottom of rootView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Kept in a field because every popup is shown relative to this root view.
        rootView = View.inflate(this, R.layout.activity_publish_marry, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        backText = (TextView) findViewById(R.id.back_tv);
        cityLayout = (LinearLayout) findViewById(R.id.publish_city);
        typeLayout = (LinearLayout) findViewById(R.id.publish_type);
        cityText = (TextView) findViewById(R.id.publish_city_tv);
        typeText = (TextView) findViewById(R.id.publish_type_tv);
        marryPhoto1 = (ImageView) findViewById(R.id.photo_marry1);
        marryPhoto2 = (ImageView) findViewById(R.id.photo_marry2);
        marryPhoto3 = (ImageView) findViewById(R.id.photo_marry3);
        writeInfoLayout = (LinearLayout) findViewById(R.id.publish_writeinfo);
        writeInfoImage = (ImageView) findViewById(R.id.publish_writeinfo_image);
        handPhotoLayout = (LinearLayout) findViewById(R.id.publish_handphoto);
        handPhotoTick = (ImageView) findViewById(R.id.publish_handphoto_image);
        handPhotoContainer = (LinearLayout) findViewById(R.id.hand_photo_linear);
        handPhotoView = (ImageView) findViewById(R.id.hand_photo);
        contactKefuText = (TextView) findViewById(R.id.contact_kefu);
        commitText = (TextView) findViewById(R.id.nextandcommit);
        phoneEditText = (EditText) findViewById(R.id.phone_edit);
    }

    @Override
    protected void initData() {
        // The draft comes back as a generic object and is cast. A null result takes the else
        // branch at the end, which starts an empty draft seeded with the located city.
        marriageSeeking = (BlinddateBean.MyMarriageSeeking) CommonUtils.getMarriageInfo(this);
        if (marriageSeeking != null) {
            if (!CommonUtils.isEmpty(marriageSeeking.getWhere_city())) {
                whereCity = marriageSeeking.getWhere_city();
                cityText.setText(whereCity);
            } else {
                // When the draft has no city, the located city is used and also copied into the
                // draft. The label gets a located suffix, but whereCity stays the bare name that
                // is sent later.
                whereCity = AppConfig.locatedCity;
                if (whereCity != null) {
                    cityText.setText(whereCity + "（定位）");
                    marriageSeeking.setWhere_city(whereCity);
                }
            }
            if (!CommonUtils.isEmpty(marriageSeeking.getPhone_number())) {
                phoneEditText.setText(marriageSeeking.getPhone_number());
            }
            // Counts ordinary photos as they are placed, in list order, into the three visible
            // slots. Photos of type 2 do not advance it.
            int photoSlot = 0;
            ArrayList<BlinddateBean.MarriageSeekingUserPhoto> marriageSeekingUserPhoto = marriageSeeking.getMarriageSeekingUserPhoto();
            // A draft saved in mode 2 reopens in hand-photo mode. The tick, the visible container
            // and the submit label match what the publish_handphoto click sets.
            if (marriageSeeking.getMarriage_seeking_mode() == 2) {
                writeInfoImage.setVisibility(View.GONE);
                handPhotoTick.setVisibility(View.VISIBLE);
                handPhotoContainer.setVisibility(View.VISIBLE);
                commitText.setText("提交");
                handPhotoMode = true;
                // 拍照上传页面
                if (marriageSeekingUserPhoto != null && marriageSeekingUserPhoto.size() > 0) {
                    for (int i = 0; i < marriageSeekingUserPhoto.size(); i++) {
                        // Type 2 marks the hand-written photo. It is shown in handPhotoView, and
                        // it counts as uploaded so commit in this mode passes the upload check
                        // without a new upload.
                        if (marriageSeekingUserPhoto.get(i).getMarriage_seeking_user_photo_type() == 2) {
                            com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url()).asBitmap().centerCrop().into(handPhotoView);
                            handPhotoUploaded = true;
                            // Rebuilds the upload-reply shape from the draft's fields, so restored
                            // photos and freshly uploaded ones (see uploadPhoto) produce the same
                            // JSON in photoJsons.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("marriageSeekingUserPhotoType", marriageSeekingUserPhoto.get(i).getMarriage_seeking_user_photo_type());
                                jsonObject.put("userPhotoUrl", marriageSeekingUserPhoto.get(i).getUser_photo_url());
                                jsonObject.put("userCompressPhotoUrlWide", marriageSeekingUserPhoto.get(i).getUser_compress_photo_url_wide());
                                jsonObject.put("userCompressPhotoUrlHigh", marriageSeekingUserPhoto.get(i).getUser_compress_photo_url_high());
                                jsonObject.put("userCompressPhotoUrl", marriageSeekingUserPhoto.get(i).getUser_compress_photo_url());
                                jsonObject.put("userPhotoUrlHigh", marriageSeekingUserPhoto.get(i).getUser_photo_url_high());
                                jsonObject.put("userPhotoUrlWide", marriageSeekingUserPhoto.get(i).getUser_photo_url_wide());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Slot 3 is reserved for the hand-written photo whatever its position
                            // in the list.
                            photoJsons[3] = jsonObject.toString();
                        } else {
                            if (photoSlot == 0) {
                                com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url()).asBitmap().centerCrop().into(marryPhoto1);
                            } else if (photoSlot == 1) {
                                com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url()).asBitmap().centerCrop().into(marryPhoto2);
                            } else if (photoSlot == 2) {
                                com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url()).asBitmap().centerCrop().into(marryPhoto3);
                            }
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("marriageSeekingUserPhotoType", marriageSeekingUserPhoto.get(i).getMarriage_seeking_user_photo_type());
                                jsonObj.put("userPhotoUrl", marriageSeekingUserPhoto.get(i).getUser_photo_url());
                                jsonObj.put("userCompressPhotoUrlWide", marriageSeekingUserPhoto.get(i).getUser_compress_photo_url_wide());
                                jsonObj.put("userCompressPhotoUrlHigh", marriageSeekingUserPhoto.get(i).getUser_compress_photo_url_high());
                                jsonObj.put("userCompressPhotoUrl", marriageSeekingUserPhoto.get(i).getUser_compress_photo_url());
                                jsonObj.put("userPhotoUrlHigh", marriageSeekingUserPhoto.get(i).getUser_photo_url_high());
                                jsonObj.put("userPhotoUrlWide", marriageSeekingUserPhoto.get(i).getUser_photo_url_wide());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Ordinary photos fill photoJsons in arrival order: the first goes to
                            // index 0, the second to index 1, and so on, matching the image views
                            // loaded just above.
                            photoJsons[photoSlot] = jsonObj.toString();
                            photoSlot++;
                        }
                    }
                }
            } else {
                // 填写信息页面
                if (marriageSeekingUserPhoto != null && marriageSeekingUserPhoto.size() > 0) {
                    // The fill-in branch places images the same way but writes JSON after the
                    // placement step, so by then photoSlot has already moved one past the slot
                    // just used.
                    for (int i = 0; i < marriageSeekingUserPhoto.size(); i++) {
                        if (marriageSeekingUserPhoto.get(i).getMarriage_seeking_user_photo_type() == 2) {
                            com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url()).asBitmap().centerCrop().into(handPhotoView);
                        } else {
                            if (photoSlot == 0) {
                                com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url()).asBitmap().centerCrop().into(marryPhoto1);
                            } else if (photoSlot == 1) {
                                com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url()).asBitmap().centerCrop().into(marryPhoto2);
                            } else if (photoSlot == 2) {
                                com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url()).asBitmap().centerCrop().into(marryPhoto3);
                            }
                            photoSlot++;
                        }
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("marriageSeekingUserPhotoType", marriageSeekingUserPhoto.get(i).getMarriage_seeking_user_photo_type());
                            jsonObj.put("userPhotoUrl", marriageSeekingUserPhoto.get(i).getUser_photo_url());
                            jsonObj.put("userCompressPhotoUrlWide", marriageSeekingUserPhoto.get(i).getUser_compress_photo_url_wide());
                            jsonObj.put("userCompressPhotoUrlHigh", marriageSeekingUserPhoto.get(i).getUser_compress_photo_url_high());
                            jsonObj.put("userCompressPhotoUrl", marriageSeekingUserPhoto.get(i).getUser_compress_photo_url());
                            jsonObj.put("userPhotoUrlHigh", marriageSeekingUserPhoto.get(i).getUser_photo_url_high());
                            jsonObj.put("userPhotoUrlWide", marriageSeekingUserPhoto.get(i).getUser_photo_url_wide());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Because photoSlot was already incremented, photoSlot - 1 is the slot
                        // just filled. For example, the first ordinary photo leaves photoSlot at 1
                        // and is stored at index 0. The photoSlot <= 3 guard drops any ordinary
                        // photo after the third.
                        if (marriageSeekingUserPhoto.get(i).getMarriage_seeking_user_photo_type() == 2) {
                            photoJsons[3] = jsonObj.toString();
                        } else if (photoSlot <= 3) {
                            photoJsons[photoSlot - 1] = jsonObj.toString();
                        }
                    }
                }
            }
            // Reads the city from the draft again, which by now holds either its saved city or the
            // located city copied in above, and shows it without the located suffix.
            whereCity = marriageSeeking.getWhere_city();
            if (whereCity != null) {
                cityText.setText(whereCity);
            }
            marriageSeekingType = marriageSeeking.getMarriage_seeking_type();
            // Restores the sex value from the type id. For example, a draft type of 3 yields
            // sexType 1 and a type of 2 yields 2.
            if (marriageSeekingType == 1 || marriageSeekingType == 3) {
                sexType = 1;
            } else {
                sexType = 2;
            }
            // The label shows the draft's stored type name. The popup list itself comes later from
            // loadMatchmakingTypes.
            typeText.setText(marriageSeeking.getMatchmaking_type_name());
        } else {
            marriageSeeking = new BlinddateBean.MyMarriageSeeking();
            whereCity = AppConfig.locatedCity;
            if (whereCity != null) {
                cityText.setText(whereCity + "（定位）");
                marriageSeeking.setWhere_city(whereCity);
            }
        }
        // Runs after the draft restore, so a non-empty phone on the logged-in user replaces a
        // phone number from the draft.
        if (!CommonUtils.isEmpty(myapplication.loginUser.getUser_phone())) {
            phoneEditText.setText(myapplication.loginUser.getUser_phone());
        }
        // parseCityList must run before the city popup opens, because initCityPopupViews attaches
        // the adapters it creates. The two requests fill selectionSeek and matchmakingTypes
        // asynchronously.
        parseCityList();
        loadSelectionInfo();
        loadMatchmakingTypes();

        try {
            // When no last known location exists, the coordinate keys are left out. The latitude
            // is sent under the key "dimension".
            Location location = CommonUtils.getLastKnownLocation(this);
            if (location != null) {
                requestJson.put("dimension", location.getLatitude());
                requestJson.put("longitude", location.getLongitude());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        backText.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        marryPhoto1.setOnClickListener(this);
        marryPhoto2.setOnClickListener(this);
        marryPhoto3.setOnClickListener(this);
        writeInfoLayout.setOnClickListener(this);
        handPhotoLayout.setOnClickListener(this);
        handPhotoView.setOnClickListener(this);
        contactKefuText.setOnClickListener(this);
        commitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.nextandcommit:
                // Both modes require a city and a type. Validation returns before anything is
                // written into requestJson.
                if (whereCity == null || whereCity.equals("")) {
                    CommonUtils.showToast(this, "请选择城市");
                    return;
                }
                if (marriageSeekingType == 0) {
                    CommonUtils.showToast(this, "请选择征婚类型");
                    return;
                }
                try {
                    // These four keys are rewritten on every commit, so a later commit carries the
                    // current selections.
                    requestJson.put("userId", myapplication.loginUser.getUser_id());
                    requestJson.put("whereCity", whereCity);
                    requestJson.put("marriageSeekingType", marriageSeekingType);
                    requestJson.put("sexType", sexType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (handPhotoMode) {
                    String phone = phoneEditText.getText().toString();
                    try {
                        // In this mode the hand-written photo must be uploaded (or restored from a
                        // draft) and a phone number entered. Ordinary photos stay optional.
                        if (!handPhotoUploaded) {
                            CommonUtils.showToast(this, "请上传手写拍照");
                            return;
                        }
                        if (CommonUtils.isEmpty(phone)) {
                            CommonUtils.showToast(this, "请输入手机号码");
                            return;
                        }
                        requestJson.put("marriageSeekingMode", 2);
                        // Builds a JSON array text from the non-null slots in index order.
                        StringBuffer sb = new StringBuffer();
                        sb.append("[");
                        for (String photoJson : photoJsons) {
                            if (photoJson != null) {
                                // The comma test works on buffer length: after "[" the length is
                                // 1, so the first entry gets no comma. For example, slots 0 and 3
                                // filled with a and b give "[a,b]".
                                sb.append(sb.length() > 1 ? "," : "").append(photoJson);
                            }
                        }
                        sb.append("]");
                        String data = sb.toString();
                        // Removes every backslash, including the escapes that JSONObject.toString
                        // adds inside the stored slot strings. The array then goes into
                        // requestJson as a string value, not as a nested JSON array.
                        String result = data.replace("\\", "");
                        requestJson.put("marriageSeekingUserPhotoUrl", result);
                        requestJson.put("phoneNumber", phone);
                        // Only this mode submits from here. The server reply is handled in
                        // publishMarriageSeeking.
                        publishMarriageSeeking();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String phone = phoneEditText.getText().toString();
                        // The phone is optional in fill-in mode. When the field is empty, any
                        // phoneNumber left in requestJson by an earlier commit stays.
                        if (!CommonUtils.isEmpty(phone)) {
                            requestJson.put("phoneNumber", phone);
                        }
                        requestJson.put("marriageSeekingMode", 1);
                        StringBuffer sb = new StringBuffer();
                        sb.append("[");
                        // index does the same comma handling as the hand-photo branch, counting
                        // entries instead of testing buffer length.
                        int index = 0;
                        for (String photoJson : photoJsons) {
                            if (photoJson != null) {
                                if (index == 0) {
                                    sb.append(photoJson);
                                } else {
                                    sb.append("," + photoJson);
                                }
                                index++;
                            }
                        }

                        sb.append("]");
                        String data = sb.toString();
                        String result = data.replace("\\", "");
                        requestJson.put("marriageSeekingUserPhotoUrl", result);
                        Intent intent = new Intent(this, PublishDetailActivity.class);
                        // Passes the whole request to the detail screen as a string with every
                        // backslash removed, including those requestJson.toString adds when it
                        // escapes the nested array string.
                        intent.putExtra("info", requestJson.toString().replace("\\", ""));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The radio buttons live in the city popup and use this activity as their listener.
            // Tapping the first one goes back to the province list, hides the later tabs and
            // scrolls to the last province chosen.
            case R.id.radio1:
                provinceListView.setVisibility(View.VISIBLE);
                cityListView.setVisibility(View.INVISIBLE);
                radioButtons[1].setVisibility(View.INVISIBLE);
                radioButtons[2].setVisibility(View.INVISIBLE);
                provinceListView.setSelection(provinceIndex);
                break;
            // Goes back to the city list of the chosen province, hides the third tab and scrolls
            // to the last city chosen.
            case R.id.radio2:
                cityListView.setVisibility(View.VISIBLE);
                radioButtons[2].setVisibility(View.INVISIBLE);
                cityListView.setSelection(cityIndex);
                break;
            case R.id.contact_kefu:
                CallDialogUtils.showServiceDialog(this);
                break;
            case R.id.publish_city:
                showCityPopup();
                break;
            case R.id.publish_type:
                // matchmakingTypes is filled only by loadMatchmakingTypes. While it is empty,
                // including before that request returns, the popup does not open and a toast is
                // shown instead.
                if (matchmakingTypes.size() > 0) {
                    showTypePopup();
                } else {
                    CommonUtils.showToastMessage("发布相亲次数已满");
                }
                break;
            case R.id.photo_marry1:
                // photoIndex records the target slot. Every later step reads it: the popup's
                // delete row, clearPhotoSlot, display after camera or gallery, and where the
                // upload reply is stored.
                photoIndex = 0;
                showPhotoPopup();
                break;
            case R.id.photo_marry2:
                photoIndex = 1;
                showPhotoPopup();
                break;
            case R.id.photo_marry3:
                photoIndex = 2;
                showPhotoPopup();
                break;
            // Switches to fill-in mode. Photo slots and photoJsons are kept, so a hand photo
            // already uploaded still sits in slot 3 and is sent with the fill-in data.
            case R.id.publish_writeinfo:
                writeInfoImage.setVisibility(View.VISIBLE);
                handPhotoTick.setVisibility(View.GONE);
                handPhotoContainer.setVisibility(View.GONE);
                commitText.setText("下一步");
                handPhotoMode = false;
                break;
            // Switches to hand-photo mode. The same state is set by initData for a draft saved in
            // mode 2.
            case R.id.publish_handphoto:
                writeInfoImage.setVisibility(View.GONE);
                handPhotoTick.setVisibility(View.VISIBLE);
                handPhotoContainer.setVisibility(View.VISIBLE);
                commitText.setText("提交");
                handPhotoMode = true;
                break;
            case R.id.hand_photo:
                photoIndex = 3;
                showPhotoPopup();
                break;
        }
    }

    /**
     * Written by both loadSelectionInfo and loadMatchmakingTypes, so it holds whichever reply was
     * parsed last.
     */
    private SelectionSeekBean selectionSeek;

    /**
     * Fetches selection data with an empty parameter. Failure and completion are ignored, and on
     * success the reply is re-serialised and parsed by Gson into selectionSeek.
     */
    private void loadSelectionInfo() {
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
                    public void onSuccess(BaseBean<Object> bean) {
                        // The BaseBean payload is turned back into JSON text so that Gson can map
                        // it onto the typed bean.
                        String result = CommonUtils.toJsonString(bean);
                        Gson gson = new Gson();
                        selectionSeek = gson.fromJson(result, SelectionSeekBean.class);
                    }
                });
    }

    /**
     * Asks the server for the types this user may publish and appends them to matchmakingTypes. An
     * empty or missing list leaves the type popup blocked (see the publish_type click).
     */
    private void loadMatchmakingTypes() {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService()
                .getMatchmakingTypes(RequestEncoder.encode(params.toString()))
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
                    public void onSuccess(BaseBean<Object> bean) {
                        String result = CommonUtils.toJsonString(bean);
                        Gson gson = new Gson();
                        // Appends rather than replaces. Each call adds to whatever the list
                        // already holds, and the type popup adapter reads the list directly.
                        selectionSeek = gson.fromJson(result, SelectionSeekBean.class);
                        if (selectionSeek.getMatchmaking_type() != null && selectionSeek.getMatchmaking_type().size() > 0) {
                            matchmakingTypes.addAll(selectionSeek.getMatchmaking_type());
                        }
                    }
                });
    }

    /**
     * Backing list of the type popup adapter. Its positions are the ones used by the item click
     * handler to read the type id, name and sex.
     */
    ArrayList<SelectionSeekBean.Matchmaking_type> matchmakingTypes = new ArrayList<>();


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the draft object every time the screen pauses. City and type picks made in the
        // popups update whereCity and marriageSeekingType, not this object.
        CommonUtils.saveMarriageInfo(this, marriageSeeking);
    }

    /**
     * 数据
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    /**
     * Reassigned per province while parsing, then again to the clicked province's list. The city
     * list click reads names from it by position.
     */
    private ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Province name to that province's own city list. Provinces with the same name replace earlier
     * entries.
     */
    private Map<String, ArrayList<String>> provinceCities = new HashMap<>();
    /**
     * City name to the names of its regions. Cities with the same name across provinces replace
     * one another.
     */
    private Map<String, ArrayList<String>> cityRegionMap = new HashMap<>();

    /**
     * Parses AppConfig.cityData into the province lists and maps, then creates the adapters. If
     * the text is not valid JSON, the exception is printed and the adapters stay null.
     */
    private void parseCityList() {
        String cityData = AppConfig.cityData;
        try {
            JSONObject jsonObject = new JSONObject(cityData);
            String data = jsonObject.toString();
            CityListBean cityListAll = new Gson().fromJson(data, CityListBean.class);
            List<CityListBean.Province> province = cityListAll.getProvince();
            for (CityListBean.Province perProvince : province) {
                provinceNames.add(perProvince.getName());
                // A new list per province, so each provinceCities entry keeps its own cities and
                // is not shared with the province that follows.
                cityNames = new ArrayList<>();
                for (CityListBean.Citys city : perProvince.getCitys()) {
                    cityNames.add(city.getName());
                    ArrayList<String> regionNames = new ArrayList<>();
                    for (CityListBean.Regions region : city.getRegions()) {
                        regionNames.add(region.getName());
                    }
                    cityRegionMap.put(city.getName(), regionNames);
                }
                provinceCities.put(perProvince.getName(), cityNames);
            }
            // The city adapter starts empty and gets its data only after a province is picked.
            provinceAdapter = new CityAdapter(provinceNames, this);
            cityAdapter = new CityAdapter(new ArrayList<String>(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 城市弹出框
     */
    private PopupWindow cityPopup;

    /**
     * Builds a new city popup on every call, sized to three fifths of the screen height, and shows
     * it from the bottom of the root view.
     */
    private void showCityPopup() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        View rootView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_citylist, null);
        // Integer maths: on a 1920-pixel-high screen, 1920 * 3 / 5 = 1152 pixels.
        cityPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, height * 3 / 5);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.white));
        cityPopup.setBackgroundDrawable(cd);
        cityPopup.setAnimationStyle(R.style.mypopwindow_anim_style); //设置动画
        cityPopup.setFocusable(true);
        cityPopup.setOutsideTouchable(true);
        initCityPopupViews(rootView);
        //背景透明
        ShareUtils.setWindowAlpha(this, 0.5f);
        // Shown after the window alpha drops to 0.5. The dismiss listener below restores 1, so
        // every way the popup closes brings the background back.
        cityPopup.showAtLocation(this.rootView, Gravity.BOTTOM, 0, 0);
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //背景不透明
                ShareUtils.setWindowAlpha(PublishMarryActivity.this, 1f);
            }
        });
    }

    /**
     * Tabs for province, city and a third level. They are re-created with each city popup, and
     * onClick handles the first two.
     */
    private RadioButton[] radioButtons = new RadioButton[3];
    private ListView provinceListView;
    private ListView cityListView;
    private CityAdapter provinceAdapter;
    private CityAdapter cityAdapter;

    /**
     * Wires the freshly inflated popup. Only the province tab is visible at first, and picking a
     * province shows the city tab and list.
     */
    private void initCityPopupViews(View rootView) {
        radioButtons[0] = (RadioButton) rootView.findViewById(R.id.radio1);
        radioButtons[1] = (RadioButton) rootView.findViewById(R.id.radio2);
        radioButtons[2] = (RadioButton) rootView.findViewById(R.id.radio3);
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i].setCompoundDrawablePadding(20);
            radioButtons[i].setOnClickListener(this);
        }
        provinceListView = (ListView) rootView.findViewById(R.id.listview1);
        cityListView = (ListView) rootView.findViewById(R.id.listview2);
        provinceListView.setAdapter(provinceAdapter);
        cityListView.setAdapter(cityAdapter);
        radioButtons[1].setVisibility(View.INVISIBLE);
        radioButtons[2].setVisibility(View.INVISIBLE);
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // provinceIndex is used when the user taps the province tab to scroll back. The
                // previously highlighted row is reset to white before the new one is marked.
                provinceIndex = position;
                if (selectedProvinceView != null) {
                    selectedProvinceView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedProvinceView = view;
                radioButtons[0].setText(provinceNames.get(position));
                radioButtons[0].setTextColor(getResources().getColor(R.color.black));
                radioButtons[1].setVisibility(View.VISIBLE);
                radioButtons[1].setChecked(true);
                provinceListView.setVisibility(View.GONE);
                cityListView.setVisibility(View.VISIBLE);
                // Looks up the clicked province's cities. When there are none, the province name
                // itself becomes the chosen city and the popup closes.
                cityNames = provinceCities.get(provinceNames.get(position));
                if (cityNames != null && cityNames.size() > 0) {
                    cityAdapter.setData(cityNames);
                } else {
                    cityText.setText(radioButtons[0].getText().toString());
                    whereCity = radioButtons[0].getText().toString();
                    cityPopup.dismiss();
                }
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a city sets whereCity and the label, then closes the popup. Only the
                // bare city name is stored, without the located suffix.
                cityIndex = position;
                if (selectedCityView != null) {
                    selectedCityView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedCityView = view;
                radioButtons[1].setText(cityNames.get(position));
                radioButtons[1].setTextColor(getResources().getColor(R.color.black));
                cityText.setText(radioButtons[1].getText().toString());
                whereCity = radioButtons[1].getText().toString();
                cityPopup.dismiss();
            }
        });
    }

    /**
     * Rows highlighted in the two lists. They live on the activity, so they outlast the popup
     * whose list created them.
     */
    private View selectedProvinceView = null;
    private View selectedCityView = null;
    /**
     * Last picked positions, used to scroll the lists back when the user switches tabs.
     */
    private int provinceIndex;
    private int cityIndex;

    /**
     * 类型弹出框
     */

    private PopupWindow typePopup;

    /**
     * Inflates a layout on each call but builds the popup and its list only the first time. Later
     * calls reuse typePopup, which reads matchmakingTypes live through its adapter.
     */
    private void showTypePopup() {
        View rootView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_selectiontype, null);
        if (typePopup == null) {
            typePopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
            typePopup.setBackgroundDrawable(cd);
            typePopup.setAnimationStyle(R.style.mypopwindow_anim_style); //设置动画
            typePopup.setFocusable(true);
            typePopup.setOutsideTouchable(true);
            initTypePopupViews(rootView);
        }
        //背景透明
        ShareUtils.setWindowAlpha(this, 0.5f);
        typePopup.showAtLocation(this.rootView, Gravity.BOTTOM, 0, 0);
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //背景不透明
                ShareUtils.setWindowAlpha(PublishMarryActivity.this, 1f);
            }
        });
    }

    /**
     * Fills the type list from matchmakingTypes. A tap selects a type at once, and the commit
     * button checks it with the server and closes the popup.
     */
    private void initTypePopupViews(View view) {
        ListView lv = (ListView) view.findViewById(R.id.listview);
        TextView commit = (TextView) view.findViewById(R.id.commit);
        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return matchmakingTypes.size();
            }

            @Override
            public Object getItem(int position) {
                return matchmakingTypes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Rows are inflated only when no recycled view exists. The holder is stored in
                    // the tag so that recycled rows skip findViewById.
                    convertView = View.inflate(PublishMarryActivity.this, R.layout.iitem_popwindow_selection_high, null);
                    ViewHolder holder = new ViewHolder();
                    holder.contentText = (TextView) convertView.findViewById(R.id.content);
                    holder.checkImage = (ImageView) convertView.findViewById(R.id.choose_img);
                    convertView.setTag(holder);
                }
                // Recycled rows still show whatever tick visibility they had. Only the text is
                // reset here.
                ViewHolder holder = (ViewHolder) convertView.getTag();
                holder.contentText.setText(matchmakingTypes.get(position).getMatchmaking_type_name());
                return convertView;
            }

            class ViewHolder {
                TextView contentText;
                ImageView checkImage;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the tick on the tapped row and hides the one on the previously tapped row,
                // so at most one tick is visible across the rows the list has handed out.
                ImageView tick = (ImageView) view.findViewById(R.id.choose_img);
                tick.setVisibility(View.VISIBLE);
                if (selectedTypeTick != null) {
                    selectedTypeTick.setVisibility(View.GONE);
                }
                selectedTypeName = matchmakingTypes.get(position).getMatchmaking_type_name();
                // The type id and sex are stored on tap, before the server check. The label
                // changes only when checkDuplicateType succeeds.
                marriageSeekingType = matchmakingTypes.get(position).getMatchmaking_type_id();
                sexType = matchmakingTypes.get(position).getSex_type();
                selectedTypeTick = tick;
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes straight away, while the duplicate check answers later and
                // either sets the label or clears the choice.
                checkDuplicateType();
                typePopup.dismiss();
            }
        });
    }


    private String selectedTypeName;
    private ImageView selectedTypeTick;

    /**
     * Asks the server whether this user already has a post of the selected type. An empty or "{}"
     * reply means the type is free. Any other reply resets the type to 0, which makes the next
     * commit ask for a type again.
     */
    private void checkDuplicateType() {
        JSONObject params = new JSONObject();
        try {
            params.put("marriageSeekingType", marriageSeekingType);
            params.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService()
                .checkMatchmakingType(RequestEncoder.encode(params.toString()))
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
                    public void onSuccess(BaseBean<Object> bean) {
                        String data = CommonUtils.toJsonString(bean);
                        // The reply is judged only by its serialised text: "" or "{}" accepts,
                        // anything else rejects.
                        if (data.equals("") || data.equals("{}")) {
                            typeText.setText(selectedTypeName);
                        } else {
                            marriageSeekingType = 0;
                            selectedTypeName = "";
                            typeText.setText(selectedTypeName);
                            CommonUtils.showToast(PublishMarryActivity.this, "你已发布过该类型，请勿重复发布");
                        }
                    }
                });
    }


    /**
     * 照片弹出框
     */
    private PopupWindow photoPopup;

    /**
     * 清空当前照片位
     */
    private void clearPhotoSlot() {
        // Resets one slot, chosen by photoIndex, to the placeholder image and empties its
        // photoJsons entry. For slot 3 it also clears the uploaded flag, so hand-photo commit is
        // blocked until a new upload. It runs on delete and when an upload fails.
        switch (photoIndex) {
            case 0:
                marryPhoto1.setImageResource(R.drawable.publishphote);
                break;
            case 1:
                marryPhoto2.setImageResource(R.drawable.publishphote);
                break;
            case 2:
                marryPhoto3.setImageResource(R.drawable.publishphote);
                break;
            case 3:
                handPhotoView.setImageResource(R.drawable.publishphote);
                handPhotoUploaded = false;
                break;
        }
        photoJsons[photoIndex] = null;
    }

    /**
     * Builds a new photo popup for the slot in photoIndex. Camera and gallery each close the popup
     * first and then go through their permission checks.
     */
    private void showPhotoPopup() {
        View rootView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_choosephotoanddelete, null);
        photoPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.white));
        photoPopup.setBackgroundDrawable(cd);
        photoPopup.setAnimationStyle(R.style.mypopwindow_anim_style); //设置动画
        photoPopup.setFocusable(true);
        photoPopup.setOutsideTouchable(true);
        TextView camera = (TextView) rootView.findViewById(R.id.camera);
        TextView imagePicker = (TextView) rootView.findViewById(R.id.photo_content);
        TextView cancel = (TextView) rootView.findViewById(R.id.cancel);
        LinearLayout mDeleteLl = (LinearLayout) rootView.findViewById(R.id.photo_delete_linear); //图片删除区域
        TextView deletePhoto = (TextView) rootView.findViewById(R.id.photo_delete);
        deletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPhotoSlot();
                photoPopup.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
                checkCameraPermission();
            }
        });
        imagePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
                checkGalleryPermission();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
            }
        });
        // The delete option appears only when the current slot holds photo JSON.
        if (photoJsons[photoIndex] != null) {
            mDeleteLl.setVisibility(View.VISIBLE);
        } else {
            mDeleteLl.setVisibility(View.GONE);
        }
        photoPopup.showAtLocation(this.rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //背景透明
        ShareUtils.setWindowAlpha(this, 0.5f);
        photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //背景不透明
                ShareUtils.setWindowAlpha(PublishMarryActivity.this, 1f);
            }
        });
    }

    /**
     * Sends requestJson encoded through RequestEncoder. A "{}" reply means success: it flags the
     * seeking list as changed, opens MyMarrySeekActivity and closes this screen. Any other reply
     * is parsed for a returnMessage to show.
     */
    private void publishMarriageSeeking() {
        ApiClient.getApiService()
                .publishMarriageSeeking(RequestEncoder.encode(requestJson.toString()))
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
                    public void onSuccess(BaseBean<Object> bean) {
                        String result = CommonUtils.toJsonString(bean);
                        if (result.equals("{}")) {
                            AppConfig.seekingsChanged = true;
                            startActivity(new Intent(PublishMarryActivity.this, MyMarrySeekActivity.class));
                            CommonUtils.showToast(PublishMarryActivity.this, "发布成功");
                            finish();
                        } else {
                            try {
                                // A reply that is not JSON or has no returnMessage is only
                                // printed, so the user sees no message.
                                JSONObject jsonObject = new JSONObject(result);
                                CommonUtils.showToast(PublishMarryActivity.this, jsonObject.getString("returnMessage"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Uploads the file at imagePath as the "files" multipart part, with an encoded uploadType
     * parameter. The reply becomes the JSON for the slot in photoIndex at reply time.
     */
    private void uploadPhoto() {
        JSONObject params = new JSONObject();
        try {
            params.put("uploadType", "MSU_FILE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = RequestEncoder.encode(params.toString());

        File file = new File(imagePath);
        // imagePath must already point to the saved, rotated image. Both callers set it just
        // before calling this.
        RequestBody photoContent = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part files = MultipartBody.Part.createFormData("files", file.getName(), photoContent);

        ApiClient.getApiService()
                .uploadFile(param, files)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On failure the slot's image and JSON are cleared, so the preview shown
                        // before the upload does not stay without data behind it.
                        clearPhotoSlot();
                        CommonUtils.showToast(PublishMarryActivity.this, "上传失败");
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> bean) {
                        String result = CommonUtils.toJsonString(bean);
                        try {
                            // Every square bracket in the reply text is removed so that a
                            // one-element array parses as a single object. For example, [{"a":1}]
                            // becomes {"a":1}.
                            result = result.replace("[", "");
                            result = result.replace("]", "");
                            JSONObject jsonObject = new JSONObject(result);
                            // Tags the reply the same way restored draft photos are tagged: type 2
                            // for the hand-written slot 3 and type 1 for slots 0 to 2.
                            if (photoIndex == 3) {
                                jsonObject.put("marriageSeekingUserPhotoType", 2);
                            } else {
                                jsonObject.put("marriageSeekingUserPhotoType", 1);
                            }
                            // Only after this does the slot count as filled for commit and for the
                            // popup's delete row.
                            photoJsons[photoIndex] = jsonObject.toString();
                            if (photoIndex == 3) {
                                handPhotoUploaded = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Target slot from 0 to 3, set by the slot taps. It must stay unchanged from the tap until the
     * upload reply arrives, because each step reads it at the time it runs.
     */
    private int photoIndex;

    /**
     * Where the camera writes the full picture. It becomes the crop source in onActivityResult
     * request 1.
     */
    private Uri cameraImageUri;
    /**
     * File URI the crop app writes to. Request 3 reads the cropped image back from it.
     */
    private Uri cropImageUri;
    /**
     * Set to true just before it is tested in request 3, so that step reads from cropImageUri.
     */
    private boolean useUriSource;

    /**
     * Recreates an empty output_image.jpg in the external cache and asks a camera app to write
     * into it. The result comes back as request 1.
     */
    private void takePhotoWithCamera() {
        File file = new File(getExternalCacheDir(), "output_image.jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < 24) {
            cameraImageUri = Uri.fromFile(file);
        } else {
            cameraImageUri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", file);
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 1 here belongs to permission results and is separate from the activity request
     * codes used by startActivityForResult.
     */
    private void checkGalleryPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            openGalleryPicker();
        }
    }

    /**
     * Permission request code 2 leads to takePhotoWithCamera once the user grants access in
     * onRequestPermissionsResult.
     */
    public void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            takePhotoWithCamera();
        }
    }

    private void openGalleryPicker() {
        // Lets the user pick any image. The reply comes back as activity request 2.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Codes match the two permission checks: 1 storage for the gallery, 2 camera. An empty
        // result array counts as a denial.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGalleryPicker();
                } else {
                    Toast.makeText(this, "You denied the permission",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoWithCamera();
                } else {
                    Toast.makeText(this, "You denied the permission",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        // Activity request codes: 1 camera capture, 2 gallery pick, 3 crop result. Camera photos
        // go through cropping, while gallery images go straight to processSelectedImage without a
        // crop.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Only a successful capture starts the crop. A cancelled capture leaves the
                    // slot as it was.
                    startCrop(cameraImageUri);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    // From API 19 the picker can return DocumentsContract URIs, which need the
                    // document-id handling in handleKitKatImage.
                    if (Build.VERSION.SDK_INT >= 19) {
                        handleKitKatImage(data);
                    } else {
                        handlePreKitKatImage(data);
                    }
                    // A null path, such as an unsupported URI or a failed lookup, skips display
                    // and upload.
                    if (imagePath != null) {
                        processSelectedImage();
                    }
                }
                break;
            case 3:
                useUriSource = true;
                try {
                    Bitmap originalBitmap;
                    if (useUriSource) {
                        // The cropped file is reached through its file URI. getPath gives the file
                        // location that rotateImage receives.
                        imagePath = cropImageUri.getPath();
                        InputStream cropStream = getContentResolver().openInputStream(cropImageUri);
                        originalBitmap = BitmapFactory.decodeStream(cropStream);
                        try {
                            cropStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        imagePath = galleryImagePath;
                        originalBitmap = BitmapFactory.decodeFile(galleryImagePath);
                    }
                    // rotateImage gets both the path and the decoded bitmap. The result is saved
                    // under a fixed name, and that saved file is what uploadPhoto sends.
                    bitmap = CommonUtils.rotateImage(imagePath, originalBitmap);
                    imagePath = CommonUtils.saveImageWithName(this, bitmap, "updatelaod");
                    // Display and upload happen only when both the saved path and the bitmap
                    // exist.
                    if (imagePath != null && bitmap != null) {
                        switch (photoIndex) {
                            case 0:
                                marryPhoto1.setImageBitmap(bitmap);
                                break;
                            case 1:
                                marryPhoto2.setImageBitmap(bitmap);
                                break;
                            case 2:
                                marryPhoto3.setImageBitmap(bitmap);
                                break;
                            case 3:
                                handPhotoView.setImageBitmap(bitmap);
                                break;
                        }
                        uploadPhoto();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Gallery counterpart of the crop-result step: it decodes the file at imagePath, rotates it,
     * saves it, shows it in the slot chosen by photoIndex and uploads it.
     */
    private void processSelectedImage() {
        Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
        Bitmap bitmap = CommonUtils.rotateImage(imagePath, originalBitmap);
        imagePath = CommonUtils.saveImageWithName(this, bitmap, "updatelaod");
        if (imagePath != null && bitmap != null) {
            switch (photoIndex) {
                case 0:
                    marryPhoto1.setImageBitmap(bitmap);
                    break;
                case 1:
                    marryPhoto2.setImageBitmap(bitmap);
                    break;
                case 2:
                    marryPhoto3.setImageBitmap(bitmap);
                    break;
                case 3:
                    handPhotoView.setImageBitmap(bitmap);
                    break;
            }
            uploadPhoto();
        }
    }

    /**
     * Sends the captured image to a crop activity for a 1:1 crop written as JPEG to crop_image.jpg
     * in the external cache. The result arrives as request 3.
     */
    private void startCrop(Uri sourceUri) {
        File file = new File(getExternalCacheDir(), "crop_image.jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The crop app writes here, and request 3 later reads the image back from this URI.
        cropImageUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24 the source is a FileProvider URI, so the crop app needs read permission to
        // open it.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(sourceUri, "image/*");
        // aspectX and aspectY of 1 ask for a square crop, and return-data false makes the app
        // write to EXTRA_OUTPUT instead of returning a bitmap.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Path of the image currently being processed. Gallery handling sets it to the picked file,
     * then it is replaced by the saved rotated copy that is uploaded.
     */
    private String imagePath;
    /**
     * Path resolved from the gallery pick. It is reset to null at the start of each pick, so a
     * failed lookup leaves null.
     */
    private String galleryImagePath;

    /**
     * Resolves a picked image to a file path from a media document, a downloads document, a plain
     * content URI or a file URI. Any other kind leaves imagePath null.
     */
    @TargetApi(19)
    private void handleKitKatImage(Intent data) {
        galleryImagePath = null;
        Uri uri = data.getData();
        Log.d("TAG", "handleImageOnKitKat: uri is " + uri);
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids take the form type:number, and the part after the colon is
                // the row id. For example, an id "image:42" gives the selection "_id=42" on
                // external images.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                galleryImagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // Downloads document ids are expected to be numeric. A non-numeric id throws
                    // NumberFormatException, which is caught and leaves the path null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    galleryImagePath = queryImagePath(contentUri, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            galleryImagePath = queryImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            galleryImagePath = uri.getPath();
        }
        // Copies the result into imagePath, which onActivityResult checks for null before
        // processing.
        imagePath = galleryImagePath;
    }

    /**
     * Returns the DATA column of the first matching row, or null when the cursor is null or empty.
     * The cursor is closed in both of those cases once it is non-null.
     */
    private String queryImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Before API 19 the picker returns a URI that can be queried for its DATA column directly.
     */
    private void handlePreKitKatImage(Intent data) {
        Uri uri = data.getData();
        galleryImagePath = queryImagePath(uri, null);
        imagePath = galleryImagePath;
    }
}
