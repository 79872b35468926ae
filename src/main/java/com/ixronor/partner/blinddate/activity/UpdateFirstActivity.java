/*
 * Drives the first screen for editing an existing marriage-seeking entry. initData parses the
 * entry passed in the launching Intent, fills the city, type, phone and photo views, and seeds
 * photoUrls with one JSON string per stored photo. Taps all route through onClick, which opens the
 * city popup or the photo popup, switches between write-info and hand-photo modes, toggles the
 * open state through submitSeekingStatus, or builds requestJson. A picked photo goes through
 * camera or gallery, then crop, then CommonUtils processing and uploadPhoto. In hand-photo mode
 * the edit is sent at once by submitMarriageEdit; in write-info mode requestJson goes on to
 * UpdateDetailActivity, while photoIndex ties the chosen slot to results that arrive later.
 */
package com.ixronor.partner.blinddate.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
 * The activity is its own View.OnClickListener, so every clickable view, including the tabs inside
 * the city popup, lands in the single onClick switch keyed by view id.
 */
public class UpdateFirstActivity extends BaseActivity implements View.OnClickListener {
    private TextView backTextView, titleTextView, closeMarryTextView, publishCityTextView, publishTypeTextView;
    private LinearLayout publishCityLayout, publishTypeLayout;
    /**
     * publishType is the open state passed in by the caller (0 none, 1 open, 2 closed); sexType is
     * derived from marriageSeekingType in initData and sent with every submit.
     */
    private int publishType, sexType;
    private String detailJson;
    private BlinddateBean.MyMarriageSeeking marriageSeeking;
    private PopupWindow cityPopup;
    private ListView provinceListView, cityListView;
    /**
     * Last tapped rows in the province and city lists, used to scroll back to them when the
     * matching tab is tapped.
     */
    private int provincePosition, cityPosition;
    private volatile CityAdapter provinceAdapter, cityAdapter;
    private PopupWindow photoPopup;
    /**
     * cameraUri is where the camera writes its shot and is also the crop input; cropUri is the
     * file the crop activity writes its output to.
     */
    private Uri cameraUri, cropUri;
    /**
     * imagePath is the path resolved from a gallery pick; currentImagePath is the file being
     * processed, then replaced by the saved copy that uploadPhoto sends.
     */
    private String currentImagePath, imagePath;
    /**
     * Which photo slot the current pick targets: 0 to 2 for photoView1..3 and 3 for the
     * hand-photo; it indexes photoUrls directly.
     */
    private int photoIndex;
    private boolean fromCrop;
    private ImageView photoView1, photoView2, photoView3, writeInfoImage, handPhotoImage, handPhotoView;
    private LinearLayout writeInfoLayout, handPhotoLayout, handPhotoLinear;
    private TextView contactKefuView, nextButton;
    private EditText phoneEditText;
    /**
     * Follows the mode last tapped and decides on submit whether the edit is sent directly or
     * passed on to the detail step.
     */
    private Boolean isHandPhotoMode = false;
    private JSONObject requestJson = new JSONObject(); //第二步时提交的json
    /**
     * Each slot holds one photo as JSON text or null; slots 0 to 2 are the ordinary photos and
     * slot 3 is always the hand-photo.
     */
    private String[] photoUrls = new String[4];  //底部的上传图片的Url
    private Boolean hasHandPhoto = false;  //是否上传过手写拍照图片
    private int marriageSeekingType;  //征婚类型
    private String whereCity = "";  //城市
    /**
     * Rows currently highlighted in the province and city lists, so the previous highlight can be
     * reset when another row is tapped.
     */
    private View selectedProvinceView = null, selectedCityView = null;
    /**
     * Province, city and region tabs at the top of the city popup; they are bound again each time
     * the popup is built.
     */
    private RadioButton[] regionRadios = new RadioButton[3];
    private View rootView;
    /**
     * Filled by loadCityData on a background thread; cityNames is later reused to hold the cities
     * of the province chosen in the popup.
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Kept as a field so the dialog's own negative-button listener can reach and dismiss it.
     */
    AlertDialog alertDialog;
    private Map<String, ArrayList<String>> provinceToCities = new HashMap<>();//省到市的映射
    private Map<String, ArrayList<String>> cityToRegions = new HashMap<>();//市到区县的映射

    /**
     * Sets dark status-bar icons and adjust-pan so the keyboard pans the window rather than
     * resizing it; the root is kept in rootView because both popups anchor to it with
     * showAtLocation.
     */
    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        rootView = View.inflate(this, R.layout.activity_update_first, null);
        return rootView;
    }

    /**
     * Only binds views; initData writes into these same fields, so they must be bound before it
     * runs.
     */
    @Override
    protected void initViews() {
        backTextView = (TextView) findViewById(R.id.back_tv);//返回
        titleTextView = (TextView) findViewById(R.id.title_tv);//标题
        closeMarryTextView = (TextView) findViewById(R.id.close_marry);//关闭或开启征婚
        publishCityLayout = (LinearLayout) findViewById(R.id.publish_city);//选择城市
        publishTypeLayout = (LinearLayout) findViewById(R.id.publish_type);//征婚类型
        publishCityTextView = (TextView) findViewById(R.id.publish_city_tv);//城市名
        publishTypeTextView = (TextView) findViewById(R.id.publish_type_tv);//征婚类型名
        photoView1 = (ImageView) findViewById(R.id.photo_marry1);//照片1
        photoView2 = (ImageView) findViewById(R.id.photo_marry2);//照片2
        photoView3 = (ImageView) findViewById(R.id.photo_marry3);//照片3
        writeInfoLayout = (LinearLayout) findViewById(R.id.publish_writeinfo);//填写征婚信息
        writeInfoImage = (ImageView) findViewById(R.id.publish_writeinfo_image);
        handPhotoLayout = (LinearLayout) findViewById(R.id.publish_handphoto);//上传手写拍照
        handPhotoImage = (ImageView) findViewById(R.id.publish_handphoto_image);
        handPhotoLinear = (LinearLayout) findViewById(R.id.hand_photo_linear);
        handPhotoView = (ImageView) findViewById(R.id.hand_photo);
        contactKefuView = (TextView) findViewById(R.id.contact_kefu);//联系客服
        nextButton = (TextView) findViewById(R.id.nextandcommit);//编辑完成后的提交or下一步
        phoneEditText = (EditText) findViewById(R.id.phone_edit);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Defaults to 0 when the caller passes no value, which hides the open/close button further
        // down.
        publishType = intent.getIntExtra("publishtype", 0);  //0:未征婚; 1:征婚已开启; 2:征婚已关闭
        detailJson = intent.getStringExtra("detail");
        // The entry arrives as JSON text under detail and is parsed with Gson; the same text is
        // forwarded unchanged to UpdateDetailActivity, and every line below reads marriageSeeking,
        // so the extra is required.
        if (detailJson != null) {
            marriageSeeking = new Gson().fromJson(detailJson, BlinddateBean.MyMarriageSeeking.class);
        }

        if (!CommonUtils.isEmpty(marriageSeeking.getPhone_number())) {
            phoneEditText.setText(marriageSeeking.getPhone_number());
        }
        // Each stored photo carries a type: type 2 is the hand-photo, any other type is one of up
        // to three ordinary photos shown in photoView1..3.
        ArrayList<BlinddateBean.MarriageSeekingUserPhoto> marriageSeekingUserPhoto = marriageSeeking.getMarriageSeekingUserPhoto();
        // Mode 2 means the entry was made from a hand-written photo, so the screen opens in
        // hand-photo mode with the submit label and the hand-photo area visible.
        if (marriageSeeking.getMarriage_seeking_mode() == 2) {//手写拍照方式
            writeInfoImage.setVisibility(View.GONE);
            handPhotoImage.setVisibility(View.VISIBLE);
            handPhotoLinear.setVisibility(View.VISIBLE);
            nextButton.setText("提交");
            isHandPhotoMode = true;
            if (marriageSeekingUserPhoto != null && marriageSeekingUserPhoto.size() > 0) {
                // i1 counts ordinary photos only, so they fill slots 0, 1, 2 in list order while
                // the hand-photo goes to slot 3; e.g. types [1, 2, 1] put the first photo in slot
                // 0, the second in slot 3 and the third in slot 1.
                int i1 = 0;
                for (int i = 0; i < marriageSeekingUserPhoto.size(); i++) {
                    if (marriageSeekingUserPhoto.get(i).getMarriage_seeking_user_photo_type() == 2) {
                        com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url())
                                .asBitmap().centerCrop().into(handPhotoView);
                        // Marks the hand-photo requirement as already met, so submitting without a
                        // new upload does not ask for one.
                        hasHandPhoto = true;
                        // Rebuilds the stored photo as the camelCase JSON object the update
                        // request carries, so an unchanged photo is re-sent with all its URL
                        // variants.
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
                        // Slot 3 is reserved for the hand-photo everywhere: uploadPhoto, the
                        // delete handler and the submit code all use index 3 for it.
                        photoUrls[3] = jsonObject.toString();
                    } else {
                        if (i1 == 0) {
                            com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url())
                                    .asBitmap().centerCrop().into(photoView1);
                        } else if (i1 == 1) {
                            com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url())
                                    .asBitmap().centerCrop().into(photoView2);
                        } else if (i1 == 2) {
                            com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url())
                                    .asBitmap().centerCrop().into(photoView3);
                        }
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
                        // The slot written here matches the view filled just above, so deleting
                        // photoView2 later clears the JSON in slot 1.
                        photoUrls[i1] = jsonObject.toString();
                        i1++;
                    }
                }
            }
        } else {
            // In write-info mode a stored hand-photo is shown only in the small handPhotoImage
            // icon, not in handPhotoView, and hasHandPhoto stays false.
            if (marriageSeekingUserPhoto != null && marriageSeekingUserPhoto.size() > 0) {
                // i2 counts ordinary photos only, so they fill slots 0, 1, 2 in view order while
                // the hand-photo goes to slot 3.
                int i2 = 0;
                for (int i = 0; i < marriageSeekingUserPhoto.size(); i++) {
                    if (marriageSeekingUserPhoto.get(i).getMarriage_seeking_user_photo_type() == 2) {
                        com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url())
                                .asBitmap().centerCrop().into(handPhotoImage);
                    } else {
                        if (i2 == 0) {
                            com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url())
                                    .asBitmap().centerCrop().into(photoView1);
                        } else if (i2 == 1) {
                            com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url())
                                    .asBitmap().centerCrop().into(photoView2);
                        } else if (i2 == 2) {
                            com.bumptech.glide.Glide.with(this).load(marriageSeekingUserPhoto.get(i).getUser_compress_photo_url())
                                    .asBitmap().centerCrop().into(photoView3);
                        }
                        i2++;
                    }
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
                    // E.g. a list of [type 1, type 2, type 1] fills slots 0, 3 and 1 in that
                    // order; the write-info submit path leaves slot 3 out of its request.
                    photoUrls[marriageSeekingUserPhoto.get(i).getMarriage_seeking_user_photo_type() == 2 ? 3 : i2 - 1] = jsonObject.toString();
                }
            }
        }
        // The stored city becomes the current selection, so submitting without reopening the city
        // popup sends it back unchanged.
        whereCity = marriageSeeking.getWhere_city();
        if (whereCity != null) {
            publishCityTextView.setText(whereCity);
        }
        // sexType is derived from the type: types 1 and 3 give 1 and every other type gives 2;
        // e.g. type 2 or type 4 gives 2.
        marriageSeekingType = marriageSeeking.getMarriage_seeking_type();
        if (marriageSeekingType == 1 || marriageSeekingType == 3) {
            sexType = 1;
        } else {
            sexType = 2;
        }
        publishTypeTextView.setText(marriageSeeking.getMatchmaking_type_name());
        // publishType 0 hides the open/close button; 1 and 2 show it labelled with the opposite
        // action, so an open entry offers close and a closed one offers open.
        if (publishType == 0) {
            closeMarryTextView.setVisibility(View.GONE);
        } else {
            closeMarryTextView.setVisibility(View.VISIBLE);
            titleTextView.setText("修改征婚信息");
            if (publishType == 1) {
                //已开启
                closeMarryTextView.setText("关闭");
            } else if (publishType == 2) {
                //已关闭
                closeMarryTextView.setText("开启");
            }
        }

        // City JSON is parsed off the main thread; showCityPopup hands the adapters this thread
        // assigns to its list views, and does nothing until this work has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadCityData();
            }
        }).start();
        // The last known location, when there is one, is written into requestJson once here and
        // then travels with every submit; the dimension key holds the latitude.
        try {
            Location location = CommonUtils.getLastKnownLocation(this);
            if (location != null) {
                requestJson.put("dimension", location.getLatitude());
                requestJson.put("longitude", location.getLongitude());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every view gets the same listener, this activity; onClick tells them apart by id.
     */
    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        closeMarryTextView.setOnClickListener(this);
        publishCityLayout.setOnClickListener(this);
        publishTypeLayout.setOnClickListener(this);
        photoView1.setOnClickListener(this);
        photoView2.setOnClickListener(this);
        photoView3.setOnClickListener(this);
        writeInfoLayout.setOnClickListener(this);
        handPhotoLayout.setOnClickListener(this);
        handPhotoView.setOnClickListener(this);
        contactKefuView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.nextandcommit:
                //点击底部的下一步或者提交按钮
                if (whereCity == null || whereCity.equals("")) {
                    CommonUtils.showToast(UpdateFirstActivity.this, "请选择城市");
                } else if (marriageSeekingType == 0) {
                    CommonUtils.showToast(this, "请选择征婚类型");
                } else {
                    // The shared fields go into the long-lived requestJson; put replaces earlier
                    // values, so repeated taps keep one value per key.
                    try {
                        requestJson.put("userId", myapplication.loginUser.getUser_id());
                        requestJson.put("whereCity", whereCity);
                        requestJson.put("marriageSeekingType", marriageSeekingType);
                        requestJson.put("sexType", sexType);
                        requestJson.put("myMarriageSeekingId", marriageSeeking.getMy_marriage_seeking_id());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The branch follows the mode last tapped, not the mode stored on the entry,
                    // so switching modes changes how the edit is submitted.
                    if (isHandPhotoMode) {
                        String phone = phoneEditText.getText().toString();
                        try {
                            // Hand-photo mode needs a stored or uploaded hand-photo and a
                            // non-empty phone number before anything is sent.
                            if (!hasHandPhoto) {
                                CommonUtils.showToast(UpdateFirstActivity.this, "请上传手写拍照");
                            } else if (CommonUtils.isEmpty(phone)) {
                                CommonUtils.showToast(UpdateFirstActivity.this, "请输入手机号码");
                            } else {
                                requestJson.put("marriageSeekingMode", 2);
                                // Every non-null slot is appended in index order between brackets, comma-separated;
                                // stripping backslashes afterwards turns the escaped slashes that
                                // JSONObject writes inside URLs back into plain slashes.
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("[");
                                for (String photoUrl :
                                        photoUrls) {
                                    if (photoUrl != null)
                                        buffer.append(buffer.length() > 1 ? "," : "").append(photoUrl);
                                }
                                String urls = buffer.append("]").toString().replace("\\", "");
                                requestJson.put("marriageSeekingUserPhotoUrl", urls);
                                // The phone is sent only when it has exactly 11 characters; e.g. a
                                // 10-character entry passes the empty check above but is left out
                                // of the request.
                                if (!phone.equals("") && phone.length() == 11) {
                                    requestJson.put("phoneNumber", phone);
                                }
                                // Hand-photo mode skips the detail step and sends the update
                                // straight away.
                                submitMarriageEdit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        // The write-info path continues only for an entry that is currently open
                        // (publishType 1); 0 and 2 get a toast instead.
                        if (publishType == 1) {
                            // Slot 3 is cleared so a hand-photo is not sent along with a
                            // write-info entry; it is put back once the list is built.
                            String handPhotoUrl = photoUrls[3];
                            photoUrls[3] = null;
                            try {
                                // Unlike hand-photo mode, any non-empty phone is sent here without
                                // a length check.
                                String phone = phoneEditText.getText().toString();
                                if (!CommonUtils.isEmpty(phone)) {
                                    requestJson.put("phoneNumber", phone);
                                }
                                requestJson.put("marriageSeekingMode", 1);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("[");
                                // i counts entries already written so a comma goes before every
                                // entry but the first; e.g. slots [A, null, C, null] give [A,C].
                                int i = 0;
                                for (String photoUrl :
                                        photoUrls) {
                                    if (photoUrl != null) {
                                        if (i == 0) {
                                            buffer.append(photoUrl);
                                        } else {
                                            buffer.append("," + photoUrl);
                                        }
                                        i++;
                                    }
                                }
                                String urls = buffer.append("]").toString().replace("\\", "");
                                photoUrls[3] = handPhotoUrl;
                                requestJson.put("marriageSeekingUserPhotoUrl", urls);
                                // Nothing is sent here; UpdateDetailActivity receives the partial
                                // request as info and the original entry as detail to complete the
                                // edit.
                                Intent nextIntent = new Intent(this, UpdateDetailActivity.class);
                                nextIntent.putExtra("info", requestJson.toString().replace("\\", ""));
                                nextIntent.putExtra("detail", detailJson);
                                startActivity(nextIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonUtils.showToast(UpdateFirstActivity.this, "必须开启此征婚才能修改");
                        }
                    }
                }
                break;
            // Tapping the province tab goes back a level: the province list is shown, both deeper
            // tabs are hidden, and the list scrolls to the last chosen province.
            case R.id.radio1:
                // 重新显示省份列表
                provinceListView.setVisibility(View.VISIBLE);
                cityListView.setVisibility(View.INVISIBLE);
                regionRadios[1].setVisibility(View.INVISIBLE);
                regionRadios[2].setVisibility(View.INVISIBLE);
                provinceListView.setSelection(provincePosition);
                break;
            // The city tab shows the city list again, still holding the last chosen province's
            // cities, scrolled to the last chosen city.
            case R.id.radio2:
                cityListView.setVisibility(View.VISIBLE);
                regionRadios[2].setVisibility(View.INVISIBLE);
                cityListView.setSelection(cityPosition);
                break;
            case R.id.contact_kefu:
                CallDialogUtils.showServiceDialog(this);
                break;
            case R.id.close_marry:
                // Closing an open entry (status 1) asks for confirmation first; reopening, or any
                // other status, submits at once.
                if (marriageSeeking.getSeeking_status() == 1) {
                    //已开启，则是关闭征婚
                    alertDialog = new AlertDialog.Builder(this).setMessage("关闭后将不再展示")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    submitSeekingStatus();

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            })
                            .create();      //创建AlertDialog对象
                    alertDialog.show();
                } else {
                    submitSeekingStatus();
                }
                break;
            case R.id.publish_city:
                showCityPopup();
                break;
            // photoIndex records which slot the popup acts on; it is read again by the delete
            // handler, onActivityResult and uploadPhoto, which keeps the slot it started with.
            case R.id.photo_marry1:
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
            // Switching modes changes only the UI and isHandPhotoMode; photoUrls and requestJson
            // are kept, so a hand-photo chosen earlier stays in slot 3 and is only left out of the
            // write-info submit.
            case R.id.publish_writeinfo:
                writeInfoImage.setVisibility(View.VISIBLE);
                handPhotoImage.setVisibility(View.GONE);
                handPhotoLinear.setVisibility(View.GONE);
                nextButton.setText("下一步");
                isHandPhotoMode = false;
                break;
            case R.id.publish_handphoto:
                writeInfoImage.setVisibility(View.GONE);
                handPhotoImage.setVisibility(View.VISIBLE);
                handPhotoLinear.setVisibility(View.VISIBLE);
                nextButton.setText("提交");
                isHandPhotoMode = true;
                break;
            // The large hand-photo view works on slot 3, which uploadPhoto tags as type 2.
            case R.id.hand_photo:
                photoIndex = 3;
                showPhotoPopup();
                break;
        }
    }

    /**
     * Sends the opposite of the stored status, 1 becoming 2 and 2 becoming 1; any other status
     * leaves seekingStatus out. The user id comes from the entry, not from the logged-in user.
     */
    private void submitSeekingStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", marriageSeeking.getUser_id());
            jsonObject.put("myMarriageSeekingId", marriageSeeking.getMy_marriage_seeking_id());
            jsonObject.put("marriageSeekingType", marriageSeeking.getMarriage_seeking_type());
            if (marriageSeeking.getSeeking_status() == 1) {
                jsonObject.put("seekingStatus", 2);
            } else if (marriageSeeking.getSeeking_status() == 2) {
                jsonObject.put("seekingStatus", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is encoded with RequestEncoder, sent on the io scheduler and observed on the
        // main thread so the toast and finish run on the UI thread.
        ApiClient.getApiService()
                .updateSeekingStatus(RequestEncoder.encode(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> result) {
                        // The server's typeMessage is always shown; only type 1 closes the screen,
                        // so a rejected toggle leaves the user here with the message.
                        String jsonString = CommonUtils.toJsonString(result);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            CommonUtils.showToast(UpdateFirstActivity.this, jsonObject.getString("typeMessage"));
                            if (jsonObject.getInt("type") == 1) {
                                AppConfig.seekingsChanged = true;
                                finish();   //关闭或开启征婚成功
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });

    }

    /**
     * Builds the province name list and two lookup maps from the bundled city JSON: province name
     * to its city names and city name to its region names. A province with no cities maps to an
     * empty list, which the province click treats as a final choice.
     */
    private void loadCityData() {
        String data = AppConfig.cityData;
        try {
            // The text is parsed with JSONObject and printed back for Gson, so malformed text ends
            // in the JSONException branch and leaves both adapters unassigned.
            JSONObject jsonObject = new JSONObject(data);
            CityListBean cityListBean = new Gson().fromJson(jsonObject.toString(), CityListBean.class);
            List<CityListBean.Province> provinceList = cityListBean.getProvince();
            for (int i = 0; i < provinceList.size(); i++) {
                provinceNames.add(provinceList.get(i).getName());
                // A fresh list per province is needed because the map stores the list by
                // reference; reusing one list would give every province the same cities.
                cityNames = new ArrayList<String>();
                List<CityListBean.Citys> cityList = provinceList.get(i).getCitys();
                for (int c = 0; c < cityList.size(); c++) {
                    cityNames.add(cityList.get(c).getName());
                    ArrayList<String> regionNames = new ArrayList<>();
                    List<CityListBean.Regions> regionList = cityList.get(c).getRegions();
                    for (int r = 0; r < regionList.size(); r++) {
                        regionNames.add(regionList.get(r).getName());
                    }
                    // Keyed by city name alone, so two cities with the same name in different
                    // provinces share one entry and the later one wins.
                    cityToRegions.put(cityList.get(c).getName(), regionNames);
                }
                provinceToCities.put(provinceList.get(i).getName(), cityNames);
            }
            provinceAdapter = new CityAdapter(provinceNames, UpdateFirstActivity.this);
            // The city adapter starts empty and is refilled through setData when a province is
            // tapped.
            cityAdapter = new CityAdapter(new ArrayList<String>(), UpdateFirstActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 弹出地区选择菜单
     */
    private void showCityPopup() {
        if (cityAdapter == null) {
            return;
        }
        // The popup gets three fifths of the screen height; e.g. a 1920-pixel-tall display gives a
        // 1152-pixel popup, while the width matches the parent.
        WindowManager methodManager = this.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        methodManager.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        View cityView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_citylist, null);
        //设置宽高，后面2个参数，一个是宽一个是高。
        cityPopup = new PopupWindow(cityView, WindowManager.LayoutParams.MATCH_PARENT, height * 3 / 5);//两个参数是PopWindow的宽度和高度，单位是像素
        cityPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));//在Android 2.3中，如果不为PopupWindow设置背景，无论是使用下面哪个setOutsideTouchable方法都不会起作用！！！
        cityPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Focusable plus outside-touchable lets a tap outside or the back key dismiss the popup,
        // which fires the dismiss listener below.
        cityPopup.setFocusable(true);
        cityPopup.setOutsideTouchable(true);
        // Widgets are bound before showing because initCityPopup attaches the adapters and item
        // listeners the user interacts with.
        initCityPopup(cityView);
        // The activity is dimmed to half opacity while the popup is up; the dismiss listener
        // restores full opacity on every way of closing.
        ShareUtils.setWindowAlpha(UpdateFirstActivity.this, 0.5f);
        cityPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0); //从底部显示popupWindow

        //pop窗口的消失监听
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(UpdateFirstActivity.this, 1.0f);
            }
        });
    }

    /**
     * 初始化地区弹窗的组件
     *
     * @param view 传入地区弹窗的View
     */
    private void initCityPopup(View view) {
        //找到popupWindow中的控件
        regionRadios[0] = (RadioButton) view.findViewById(R.id.radio1);
        regionRadios[1] = (RadioButton) view.findViewById(R.id.radio2);
        regionRadios[2] = (RadioButton) view.findViewById(R.id.radio3);
        // Each tab gets this activity as listener, so taps on them arrive in onClick as radio1,
        // radio2 and radio3.
        for (RadioButton radioButton : regionRadios) {
            radioButton.setCompoundDrawablePadding(20);
            radioButton.setOnClickListener(this);
        }
        provinceListView = (ListView) view.findViewById(R.id.listview1);
        cityListView = (ListView) view.findViewById(R.id.listview2);
        // The popup view is new each time but the adapters are shared, so the city list still
        // holds the cities of the last chosen province.
        provinceListView.setAdapter(provinceAdapter);
        cityListView.setAdapter(cityAdapter);
        // Only the province tab is visible at first; the city tab appears once a province is
        // chosen.
        regionRadios[1].setVisibility(View.INVISIBLE);
        regionRadios[2].setVisibility(View.INVISIBLE);
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept so the province tab can scroll back to this row later.
                provincePosition = position;
                // 恢复之前选中View的背景
                if (selectedProvinceView != null) {
                    // Only one row carries the highlight at a time; the previously tapped row is
                    // reset to white.
                    selectedProvinceView.setBackgroundResource(R.color.white);
                }

                view.setBackgroundResource(R.drawable.citylist_item);
                selectedProvinceView = view;
                regionRadios[0].setText(provinceNames.get(position));
                regionRadios[0].setTextColor(getResources().getColor(R.color.black));
                regionRadios[1].setVisibility(View.VISIBLE);
                regionRadios[1].setChecked(true);
                provinceListView.setVisibility(View.GONE);
                cityListView.setVisibility(View.VISIBLE);
                // cityNames is replaced with the chosen province's list; the city click handler
                // indexes into this same field, so a province must be tapped before a city.
                cityNames = provinceToCities.get(provinceNames.get(position));
                // A province with no cities is itself the final choice: its name becomes whereCity
                // and the popup closes.
                if (cityNames == null || cityNames.size() <= 0) {
                    //省份下没有城市
                    publishCityTextView.setText(regionRadios[0].getText().toString());
                    whereCity = regionRadios[0].getText().toString();
                    cityPopup.dismiss();
                } else {
                    cityAdapter.setData(cityNames);

                }
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                cityPosition = position;
                // 恢复之前选中View的背景
                if (selectedCityView != null) {
                    selectedCityView.setBackgroundResource(R.color.white);
                }

                view.setBackgroundResource(R.drawable.citylist_item);
                selectedCityView = view;
                // The name comes from cityNames, the province chosen just before; whereCity keeps
                // only the city name, not its province.
                regionRadios[1].setText(cityNames.get(position));
                regionRadios[1].setTextColor(getResources().getColor(R.color.black));
                publishCityTextView.setText(regionRadios[1].getText().toString());
                whereCity = regionRadios[1].getText().toString();
                cityPopup.dismiss();

            }
        });
    }

    /**
     * 显示选择或删除图片的弹框
     */
    private void showPhotoPopup() {
        // Builds a fresh popup on every call; its actions all work on the slot in photoIndex set
        // by the caller.
        View photoView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_choosephotoanddelete, null);
        photoPopup = new PopupWindow(photoView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//两个参数是PopWindow的宽度和高度，单位是像素
        photoPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));//在Android 2.3中，如果不为PopupWindow设置背景，无论是使用下面哪个setOutsideTouchable方法都不会起作用！！！
        photoPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        photoPopup.setFocusable(true);
        photoPopup.setOutsideTouchable(true);
        TextView cameraText = (TextView) photoView.findViewById(R.id.camera);
        TextView photoText = (TextView) photoView.findViewById(R.id.photo_content);
        TextView cancelText = (TextView) photoView.findViewById(R.id.cancel);
        LinearLayout photoDeleteLayout = (LinearLayout) photoView.findViewById(R.id.photo_delete_linear);
        TextView photoDelete = (TextView) photoView.findViewById(R.id.photo_delete);
        photoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the slot's view to the placeholder; slot 3 also clears hasHandPhoto so a
                // hand-photo submit asks for a new one.
                switch (photoIndex) {
                    case 0:
                        photoView1.setImageResource(R.drawable.publishphote);
                        break;
                    case 1:
                        photoView2.setImageResource(R.drawable.publishphote);
                        break;
                    case 2:
                        photoView3.setImageResource(R.drawable.publishphote);
                        break;
                    case 3:
                        handPhotoView.setImageResource(R.drawable.publishphote);
                        hasHandPhoto = false;
                }
                // Clearing the slot drops the photo from the next submit; nothing is sent to the
                // server here.
                photoUrls[photoIndex] = null;
                photoPopup.dismiss();
            }
        });
        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
                // requestCameraPermission checks the camera permission and launches the camera
                // once it is granted.
                requestCameraPermission();
            }
        });

        photoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
                // Gallery access first checks write-storage permission and opens the picker when
                // it is granted.
                requestGalleryPermission();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
            }
        });

        // The delete row is shown only when the chosen slot already holds photo JSON, stored or
        // uploaded.
        if (photoUrls[photoIndex] != null) {
            photoDeleteLayout.setVisibility(View.VISIBLE);
        } else {
            photoDeleteLayout.setVisibility(View.GONE);
        }

        photoPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the activity while the popup is up; the dismiss listener restores full opacity on
        // every way of closing.
        ShareUtils.setWindowAlpha(UpdateFirstActivity.this, 0.5f);
        photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(UpdateFirstActivity.this, 1.0f);
            }
        });
    }


    /**
     * Sends the whole requestJson built in onClick, encoded with RequestEncoder, on the io
     * scheduler, with the result handled on the main thread.
     */
    private void submitMarriageEdit() {
        ApiClient.getApiService()
                .updateMarriageSeeking(RequestEncoder.encode(requestJson.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> result) {
                        String jsonString = CommonUtils.toJsonString(result);
                        // An empty JSON object from the result counts as success: the list screen
                        // opens and this one finishes. Anything else is read for returnMessage and
                        // shown as the error.
                        if (jsonString.equals("{}")) {
                            AppConfig.seekingsChanged = true;
                            startActivity(new Intent(UpdateFirstActivity.this, MyMarrySeekActivity.class));
                            CommonUtils.showToast(UpdateFirstActivity.this, "修改成功");
                            finish();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                String errorMessage = jsonObject.getString("returnMessage");
                                CommonUtils.showToast(UpdateFirstActivity.this, errorMessage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Uploads the file at currentImagePath, which must already be the processed and saved copy, as
     * the multipart part files with upload type MSU_FILE. The result lands in the slot that
     * photoIndex named when the upload started, once the server answers.
     */
    private void uploadPhoto() {
        final int index = photoIndex;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uploadType", "MSU_FILE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = RequestEncoder.encode(jsonObject.toString());

        File file = new File(currentImagePath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileBodyPart = MultipartBody.Part.createFormData("files", file.getName(), fileBody);

        ApiClient.getApiService()
                .uploadFile(params, fileBodyPart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtils.showToast(UpdateFirstActivity.this, "图片上传失败，请重新选择");
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> result) {
                        String jsonString = CommonUtils.toJsonString(result);
                        // All square brackets are removed so a one-element array such as [{...}]
                        // parses as the object {...}.
                        jsonString = jsonString.replace("[", "");
                        jsonString = jsonString.replace("]", "");
                        try {
                            JSONObject jsonObject1 = new JSONObject(jsonString);
                            // Slot 3 is tagged type 2 (hand-photo) and slots 0 to 2 type 1,
                            // matching how initData sorted stored photos into slots.
                            if (index == 3) {
                                jsonObject1.put("marriageSeekingUserPhotoType", 2);
                            } else {
                                jsonObject1.put("marriageSeekingUserPhotoType", 1);
                            }
                            photoUrls[index] = jsonObject1.toString();
                            // hasHandPhoto turns true only after the hand-photo upload succeeds,
                            // not when the image is picked.
                            if (index == 3)
                                hasHandPhoto = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * The camera writes into output_image.jpg in the external cache dir; an existing file is
     * deleted and recreated so each shot starts from an empty file.
     */
    private void launchCamera() {
        File outputImage = new File(getExternalCacheDir(), "output_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // From API 24 a file Uri handed to another app throws FileUriExposedException, so a
        // FileProvider content Uri is used there; older versions use the plain file Uri.
        if (Build.VERSION.SDK_INT < 24) {
            cameraUri = Uri.fromFile(outputImage);
        } else {
            cameraUri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", outputImage);

        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Activity request code 1 routes the shot to the crop step in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 请求相册的权限
     */
    private void requestGalleryPermission() {
        // Permission request code 1 resumes openGallery in onRequestPermissionsResult once storage
        // access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            openGallery();
        }
    }

    /**
     * 请求相机的权限
     */
    public void requestCameraPermission() {
        // Permission request code 2 launches the camera from onRequestPermissionsResult once it is
        // granted.
        if (ContextCompat.checkSelfPermission(UpdateFirstActivity.this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UpdateFirstActivity.this,
                    new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            launchCamera();
        }
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // ACTION_GET_CONTENT for any image type; activity request code 2 sends the pick to
        // handleKitKatImage or handleLegacyImage.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission codes have their own numbering: 1 is storage for the gallery and 2 is the
        // camera, the reverse of the activity result codes where 1 is the camera and 2 the
        // gallery.
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, is treated the same
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        // Three activity results form the photo pipeline: 1 is the camera shot, 2 the gallery
        // pick, 3 the crop output. Camera shots go through cropping first, while gallery picks go
        // straight to processPickedImage.
        switch (requestCode) {
            case 1:
                // Only a confirmed shot is cropped; cancelling the camera ends the flow with the
                // slot unchanged.
                if (resultCode == RESULT_OK) {
                    //拖动边缘切图
                    cropImage(cameraUri);
                }
                break;
            case 2:
                // Document Uris from API 19 on must be resolved through DocumentsContract; older
                // versions can query the Uri directly.
                if (resultCode == RESULT_OK && data != null) {
                    //如果手机系统版本为4.4及以上
                    if (Build.VERSION.SDK_INT >= 19) {
                        handleKitKatImage(data);
                    } else {
                        handleLegacyImage(data);
                    }
                    // currentImagePath takes the path resolved just above; processPickedImage then
                    // decodes it, processes it, saves a copy and uploads.
                    if (imagePath != null) {
                        currentImagePath = imagePath;
                        processPickedImage();
                    }
                }
                break;
            case 3:
                // The cropped image is read back from cropUri, the same file handed to the crop
                // activity as its output.
                fromCrop = true;
                try {
                    if (fromCrop) {
                        currentImagePath = cropUri.getPath();
                        InputStream inputStream = getContentResolver().openInputStream(cropUri);
                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        currentImagePath = imagePath;
                        bitmap = BitmapFactory.decodeFile(imagePath);
                    }
                    // The bitmap and its file path go through CommonUtils.rotateImage, and the
                    // result is saved with saveImageWithName under updatelaod; the returned path
                    // replaces currentImagePath so uploadPhoto sends that saved file.
                    Bitmap bitmap1 = CommonUtils.rotateImage(currentImagePath, bitmap);
                    currentImagePath = CommonUtils.saveImageWithName(this, bitmap1, "updatelaod");

                    // A null path or bitmap stops here, so nothing is shown and nothing is
                    // uploaded for this slot.
                    if (currentImagePath != null && bitmap1 != null) {
                        // photoIndex, set before the popup opened, picks which view shows the
                        // result.
                        switch (photoIndex) {
                            case 0:
                                photoView1.setImageBitmap(bitmap1);
                                break;
                            case 1:
                                photoView2.setImageBitmap(bitmap1);
                                break;
                            case 2:
                                photoView3.setImageBitmap(bitmap1);
                                break;
                            case 3:
                                handPhotoView.setImageBitmap(bitmap1);
                                break;
                        }
                        uploadPhoto();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 从选择图片界面返回的图片
     */
    private void processPickedImage() {
        // Same steps as the crop branch in onActivityResult, starting from the gallery file
        // instead of the crop output.
        Bitmap bitmap = BitmapFactory.decodeFile(currentImagePath);
        Bitmap bitmap1 = CommonUtils.rotateImage(currentImagePath, bitmap);
        currentImagePath = CommonUtils.saveImageWithName(this, bitmap1, "updatelaod");
        // A null saved path or bitmap skips both the preview and the upload.
        if (currentImagePath != null && bitmap1 != null) {
            switch (photoIndex) {
                case 0:
                    photoView1.setImageBitmap(bitmap1);
                    break;
                case 1:
                    photoView2.setImageBitmap(bitmap1);
                    break;
                case 2:
                    photoView3.setImageBitmap(bitmap1);
                    break;
                case 3:
                    handPhotoView.setImageBitmap(bitmap1);
                    break;
            }
            uploadPhoto();
        }
    }

    /**
     * 从相机返回的图片，进行拖动边缘切图
     *
     * @param uri 待裁剪图片的Uri
     */
    private void cropImage(final Uri uri) {
        //创建文件，文件名是crop_image.jpg;  getExternalCacheDir()是得到项目的应用缓存的主目录
        File outputImage = new File(getExternalCacheDir(), "crop_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //把图片的路径转换成一个Uri对象输出
        cropUri = Uri.fromFile(outputImage);
        // The crop output goes to crop_image.jpg in the cache dir as a file Uri; result code 3 in
        // onActivityResult reads that same cropUri back.
        Intent intent = new Intent("com.android.camera.action.CROP"); //启动裁剪程序
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above the input is the FileProvider content Uri from launchCamera, so
            // the crop app needs read permission on it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//表示可读

        }
        intent.setDataAndType(uri, "image/*");//表示对uri的什么视图进行操作
        // Equal aspect values of 1 and 1 keep the crop frame square.
        intent.putExtra("aspectX", 1);//这一项和下面一项表示剪切方框的宽高比例，这里都是1，表示是正方形
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");//表示显示裁剪框
        intent.putExtra("scale", true);//设置是否允许缩放
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);//裁剪后图片的输出位置
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false the crop app writes to EXTRA_OUTPUT rather than putting a bitmap
        // in the result Intent, which is why the result is read from cropUri.
        intent.putExtra("return-data", false);//设置是否以Bitmap返回数据类型显示
        intent.putExtra("noFaceDetection", true);//取消人脸识别
        // Request code 3 routes the crop output to the decode, save and upload branch.
        startActivityForResult(intent, 3);//启动剪裁，并且返回数据
    }


    /**
     * Resolves a picked image Uri to a file path in imagePath, which starts as null so a Uri none
     * of the branches resolve leaves null instead of an older path.
     */
    @TargetApi(19)
    private void handleKitKatImage(Intent data) {
        imagePath = null;
        Uri uri = data.getData();
        Log.d("TAG", "handleImageOnKitKat: uri is " + uri);
        // Media document ids look like image:42; the part after the colon, 42, becomes the
        // selection _id=42 against the external images table.
        if (DocumentsContract.isDocumentUri(this, uri)) { // 如果是document类型的Uri,则用document id 处理
            String documentId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = documentId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    imagePath = getDataColumn(contentUri, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {// 一般情况
            imagePath = getDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query gives no cursor or
     * no rows; an opened cursor is always closed before returning.
     */
    private String getDataColumn(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null); // 通过Uri和selection来获取真实的图片路径
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Before API 19 the picked Uri is queried directly for its DATA column, with no document
     * handling.
     */
    private void handleLegacyImage(Intent data) {
        imagePath = getDataColumn(data.getData(), null);
    }
}
