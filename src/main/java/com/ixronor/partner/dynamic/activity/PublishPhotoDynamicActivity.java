/*
 * Lets the user write a text post, attach up to a server-configured number of photos, pick a
 * location, and publish it as a "dynamic" with type 1. Photos come from the camera or a
 * multi-image picker and are kept in two parallel lists, local paths in imagePaths and preview
 * bitmaps in bitmaps, which drive the nine-slot grid via refreshPhotos. Publishing is two-stage
 * when photos exist: uploadImages sends the files, stores the returned file descriptors in
 * dynamicFileUrl, then calls submitDynamic; without photos submitDynamic runs directly. The
 * publish button is made unclickable during this chain and re-enabled by the network callbacks.
 */
package com.ixronor.partner.dynamic.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.MediaUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户发布图文动态的界面
 */
public class PublishPhotoDynamicActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton, publishButton;
    private EditText contentEdit;
    private TextView countText;//字数计数
    private TextView locationText;//显示位置
    private GridLayout photoGrid;
    /**
     * Fixed nine grid slots; their order matches the indexes of bitmaps and imagePaths, so slot i
     * shows bitmaps.get(i).
     */
    private ImageView[] photoViews = new ImageView[9];
    /**
     * One-based slot number of the photo tapped for deletion (1 means list index 0); set in
     * onClick before the delete popup opens.
     */
    private int selectedIndex = 9; //选中的照片位置
    /**
     * Preview bitmaps, kept in the same order and count as imagePaths; refreshPhotos uses its size
     * to decide which slots are visible and where the add placeholder goes.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();
    private LinearLayout addressLayout;
    private String sendPosition;
    private String positionDetails;
    private PopupWindow popupWindow;
    private Uri imageUri;
    private String imagePath;
    /**
     * Local file paths of the attached photos, parallel to bitmaps; uploadImages sends these and
     * the publish check treats an empty list as "no photos".
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * JSON array text of uploaded file descriptors, filled by uploadImages; submitDynamic sends it
     * only when non-empty, so a text-only post omits it.
     */
    private String dynamicFileUrl = "";
    /**
     * Default limits that loadContentLimits may overwrite from the server config.
     */
    private int contentLimit = 500;//内容的上传最大长度
    private int photoLimit = 9;//上传图片的最大数量
    private View rootView;
    private Uri tempUri;
    File photoFile;
    /**
     * Scratch list for one picker result; filled and cleared within onActivityResult.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();


    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        rootView = View.inflate(this, R.layout.activity_publish_photo_dynamic, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.back_tv);
        publishButton = findViewById(R.id.publish);
        contentEdit = findViewById(R.id.dynamic_edit);
        countText = findViewById(R.id.suggestion_number);
        locationText = (TextView) findViewById(R.id.location_detail);
        photoGrid = (GridLayout) findViewById(R.id.gridlayout);
        photoViews[0] = (ImageView) findViewById(R.id.grid_image1);
        photoViews[1] = (ImageView) findViewById(R.id.grid_image2);
        photoViews[2] = (ImageView) findViewById(R.id.grid_image3);
        photoViews[3] = (ImageView) findViewById(R.id.grid_image4);
        photoViews[4] = (ImageView) findViewById(R.id.grid_image5);
        photoViews[5] = (ImageView) findViewById(R.id.grid_image6);
        photoViews[6] = (ImageView) findViewById(R.id.grid_image7);
        photoViews[7] = (ImageView) findViewById(R.id.grid_image8);
        photoViews[8] = (ImageView) findViewById(R.id.grid_image9);
        for (ImageView photoView : photoViews) {
            photoView.setOnClickListener(this);
        }
        addressLayout = findViewById(R.id.address_manager);
        //设置照片的动态尺寸
        initPhotoGrid();
    }

    private void initPhotoGrid() {
        WindowManager wm = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Each slot is square, sized so four fit across the screen after a 60dp margin; e.g. a
        // 1080px screen where 60dp is 180px gives (1080 - 180) / 4 = 225px per side.
        int imageLength = (displayMetrics.widthPixels - AppContextUtils.dpToPx(60)) / 4;//每一个图片的宽度
        for (int i = 0; i < photoViews.length; i++) {
            ViewGroup.LayoutParams layoutParams = photoViews[i].getLayoutParams();
            layoutParams.width = imageLength;
            layoutParams.height = imageLength;
            if (i % 4 == 0) {
                photoViews[i].setLayoutParams(layoutParams);
            } else {
                photoViews[i].setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void initData() {
        // Starting values for the two location fields come from AppConfig; if positionDetails is
        // empty the logged-in user's city is used as sendPosition and shown instead.
        sendPosition = AppConfig.locatedCityFullName;
        positionDetails = AppConfig.locatedPoiName;
        if (!CommonUtils.isEmpty(positionDetails)) {
            locationText.setText(positionDetails);
        } else if (!CommonUtils.isEmpty(myapplication.loginUser.getCity())) {
            sendPosition = myapplication.loginUser.getCity();
            locationText.setText(sendPosition);
        }
        loadContentLimits();
    }

    private void loadContentLimits() {
        // Fetches publish limits; the counter text and the length filter on the edit box are
        // installed only in the success callback, so failures leave the defaults in the fields
        // with no filter applied.
        ApiClient.getApiServiceWithoutInit().getPublishConfig().subscribeOn(Schedulers.io())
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
                        String jsonStr = CommonUtils.toJsonString(objectBaseBean);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // Keys are checked against the whole serialized string, so a key
                            // present but not at the top level makes getInt throw; the catch then
                            // leaves that limit and any later one unchanged.
                            if (jsonStr.contains("contentSize"))
                                contentLimit = jsonObject.getInt("contentSize");
                            if (jsonStr.contains("phoneSize"))
                                photoLimit = jsonObject.getInt("phoneSize");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //初始赋值文字长度为：0/最大字数
                        countText.setText("0/" + contentLimit + "字");
                        // The LengthFilter stops input beyond contentLimit characters, which keeps
                        // the counter from exceeding its maximum.
                        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(contentLimit)});
                    }
                });
    }

    @Override
    protected void initListeners() {
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 666 is matched in onActivityResult to read back the chosen city and
                // location detail.
                startActivityForResult(new Intent(PublishPhotoDynamicActivity.this, DynamicPositionActivity.class), 666);
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the whole count on each change, e.g. typing the 12th character with a
                // limit of 500 shows "12/500字".
                countText.setText(s.toString().length() + "/" + contentLimit + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A post must have text or at least one photo; only both empty is rejected.
                if (contentEdit.getText().toString().equals("") && imagePaths.size() == 0) {
                    CommonUtils.showToastMessage("文字和视频不能同时为空");
                } else {
                    // Blocks repeated taps while the request chain runs; an upload that ends
                    // without submitting and every callback of submitDynamic set it clickable again.
                    publishButton.setClickable(false);
                    MobclickAgent.onEvent(myapplication.getAppContext(), "submitPic");
                    //如果没有图片的时候直接提交动态信息，否则先传图片
                    if (imagePaths.size() == 0) {
                        submitDynamic();
                    } else {
                        uploadImages();
                    }
                }
            }
        });

    }


    /**
     * 监听器集中处理位置
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // For slot n, bitmaps.size() >= n means the slot already holds a photo, so it opens the
        // delete popup; otherwise it is the add placeholder and the photo-source popup opens. E.g.
        // with 3 photos, tapping slot 3 deletes and tapping slot 4 adds.
        switch (v.getId()) {
            case R.id.grid_image1:
                if (bitmaps.size() >= 1) {
                    selectedIndex = 1;
                    showDeletePopup();
                } else {
                    showChoosePhotoPopup();
                }
                break;
            case R.id.grid_image2:
                if (bitmaps.size() >= 2) {
                    selectedIndex = 2;
                    showDeletePopup();
                } else {
                    showChoosePhotoPopup();
                }
                break;
            case R.id.grid_image3:
                if (bitmaps.size() >= 3) {
                    selectedIndex = 3;
                    showDeletePopup();
                } else {
                    showChoosePhotoPopup();
                }
                break;
            case R.id.grid_image4:
                if (bitmaps.size() >= 4) {
                    selectedIndex = 4;
                    showDeletePopup();
                } else {
                    showChoosePhotoPopup();
                }
                break;
            case R.id.grid_image5:
                if (bitmaps.size() >= 5) {
                    selectedIndex = 5;
                    showDeletePopup();
                } else {
                    showChoosePhotoPopup();
                }
                break;
            case R.id.grid_image6:
                if (bitmaps.size() >= 6) {
                    selectedIndex = 6;
                    showDeletePopup();
                } else {
                    showChoosePhotoPopup();
                }
                break;
            case R.id.grid_image7:
                if (bitmaps.size() >= 7) {
                    selectedIndex = 7;
                    showDeletePopup();
                } else {
                    showChoosePhotoPopup();
                }
                break;
            case R.id.grid_image8:
                if (bitmaps.size() >= 8) {
                    selectedIndex = 8;
                    showDeletePopup();
                } else {
                    showChoosePhotoPopup();
                }
                break;
            case R.id.grid_image9:
                if (bitmaps.size() >= 9) {
                    selectedIndex = 9;
                    showDeletePopup();
                } else {
                    showChoosePhotoPopup();
                }
                break;
        }
    }

    /**
     * Builds the JSON body from the current fields and sends it through RequestEncoder; when
     * called after uploadImages it includes the uploaded file list.
     */
    private void submitDynamic() {
        JSONObject postjsons = new JSONObject();
        try {
            postjsons.put("userId", myapplication.loginUser.getUser_id());
            postjsons.put("sendPosition", sendPosition);//这里上传的是城市
            // The "不展示位置" choice is sent as an empty detail string rather than as that label.
            if (positionDetails.equals("不展示位置"))
                positionDetails = "";
            postjsons.put("positionDetails", positionDetails);//这里上传的位置信息
            postjsons.put("content", contentEdit.getText().toString());
            postjsons.put("dynamicType", 1);//这里根据所传的文件填写，1为图文
            if (dynamicFileUrl != null&&!dynamicFileUrl.isEmpty())
                postjsons.put("myDynamicFileUrl", dynamicFileUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().publishDynamic(RequestEncoder.encode(postjsons.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        publishButton.setClickable(true);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        publishButton.setClickable(true);
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> objectBaseBean) {
                        publishButton.setClickable(true);
                        String jsonString = CommonUtils.toJsonString(objectBaseBean);
                        Gson gson = new Gson();
                        // A response carrying returnType is treated as a status reply: 1 means
                        // failure, any other value success. Otherwise the response is read as the
                        // created DynamicBean.
                        if (jsonString.contains("returnType")) {
                            try {
                                JSONObject object = new JSONObject(jsonString);
                                int returnType = object.getInt("returnType");
                                if (returnType == 1) {
                                    CommonUtils.showToastMessage("发布失败");
                                } else {
                                    CommonUtils.showToastMessage("发布成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            DynamicBean temp = gson.fromJson(jsonString, DynamicBean.class);
                            Intent intent = new Intent(PublishPhotoDynamicActivity.this, DynamicDetailActivity.class);
                            intent.putExtra("dynamicid", "" + temp.getMyDynamicId());
                            // Finishes any activity registered under "PublishPhotoDynamicActivity"
                            // in the app's activity map before opening the detail screen of the
                            // new dynamic.
                            Set<Map.Entry<String, FragmentActivity>> entrySet = myapplication.activityMap.entrySet();
                            for (Map.Entry<String, FragmentActivity> entry : entrySet) {
                                if (entry.getKey().equals("PublishPhotoDynamicActivity")) {
                                    entry.getValue().finish();
                                }
                            }
                            startActivity(intent);
                            CommonUtils.showToastMessage("发布成功");
                        }
                    }
                });
    }

    /**
     * Bottom popup offering camera, album or cancel; camera and album first go through the runtime
     * permission checks.
     */
    private void showChoosePhotoPopup() {
        View menuView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_choosephoto, null);
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        TextView cameraText = (TextView) menuView.findViewById(R.id.camera);
        TextView chooseText = (TextView) menuView.findViewById(R.id.photo_content);
        TextView cancelText = (TextView) menuView.findViewById(R.id.cancel);
        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
                popupWindow.dismiss();
            }
        });
        chooseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
                popupWindow.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The page is dimmed to half opacity while the popup shows; the dismiss listener restores
        // full opacity for every way of closing it, including outside touches.
        ShareUtils.setWindowAlpha(this, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(PublishPhotoDynamicActivity.this, 1f);
            }
        });
    }

    /**
     * Bottom popup confirming deletion of the photo at selectedIndex.
     */
    private void showDeletePopup() {
        View deleteMenuView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_choosedelete, null);
        popupWindow = new PopupWindow(deleteMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        TextView cancelText = (TextView) deleteMenuView.findViewById(R.id.cancel);
        LinearLayout deleteLayout = (LinearLayout) deleteMenuView.findViewById(R.id.photo_delete_linear);
        TextView deleteText = (TextView) deleteMenuView.findViewById(R.id.photo_delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the one-based selectedIndex to list index selectedIndex - 1 and removes
                // from both lists together so paths and previews stay aligned.
                switch (selectedIndex) {
                    case 1:
                        imagePaths.remove(0);
                        bitmaps.remove(0);
                        break;
                    case 2:
                        imagePaths.remove(1);
                        bitmaps.remove(1);
                        break;
                    case 3:
                        imagePaths.remove(2);
                        bitmaps.remove(2);
                        break;
                    case 4:
                        imagePaths.remove(3);
                        bitmaps.remove(3);
                        break;
                    case 5:
                        imagePaths.remove(4);
                        bitmaps.remove(4);
                        break;
                    case 6:
                        imagePaths.remove(5);
                        bitmaps.remove(5);
                        break;
                    case 7:
                        imagePaths.remove(6);
                        bitmaps.remove(6);
                        break;
                    case 8:
                        imagePaths.remove(7);
                        bitmaps.remove(7);
                        break;
                    case 9:
                        imagePaths.remove(8);
                        bitmaps.remove(8);
                        break;
                }
                popupWindow.dismiss();
                // Redraws after removal so later photos shift left one slot and the add
                // placeholder moves back.
                refreshPhotos();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        ShareUtils.setWindowAlpha(this, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(PublishPhotoDynamicActivity.this, 1f);
            }
        });
    }

    /**
     * Shows one slot per bitmap, hides the rest, then shows the add icon in the first free slot
     * while under photoLimit; e.g. 3 photos with limit 9 gives slots 0 to 2 as photos, slot 3 as
     * the add icon and slots 4 to 8 hidden.
     */
    private void refreshPhotos() {
        for (int i = 0; i < 9; i++) {
            if (i >= bitmaps.size() || bitmaps.get(i) == null) {
                photoViews[i].setVisibility(View.GONE);
            } else {
                photoViews[i].setVisibility(View.VISIBLE);
                photoViews[i].setImageBitmap(bitmaps.get(i));
            }
        }
        // At photoLimit no add slot is shown, so no further photos can be chosen from the grid.
        if (bitmaps.size() < photoLimit) {
            photoViews[bitmaps.size()].setImageResource(R.drawable.publishphote);
            photoViews[bitmaps.size()].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uploads all attached photos in one multipart request and, on success, continues straight to
     * submitDynamic.
     */
    private void uploadImages() {
        //首先准备请求参数
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("uploadType", "DF_FILE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = RequestEncoder.encode(paramsJson.toString());
        //准备好参数和文件之后提交请求
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String imagePath : imagePaths) {
            // Each photo goes through MediaUtils.compressAndRotate and the returned path is the
            // file actually sent; imagePaths itself is left unchanged.
            this.imagePath = MediaUtils.compressAndRotate(imagePath);
            File file = new File(this.imagePath);
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // All files share the form field name "files".
            parts.add(MultipartBody.Part.createFormData("files", file.getName(), requestBody));
        }
        ApiClient.getApiService().uploadFiles(params, parts).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    private boolean submitted;

                    @Override
                    public void onFinished() {
                        if (!submitted) {
                            publishButton.setClickable(true);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.i("upload", "失败");
                        publishButton.setClickable(true);
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> objectBaseBean) {
                        String jsonString = CommonUtils.toJsonString(objectBaseBean);
                        try {
                            // The response is read as an array of file objects; each gets
                            // myDynamicFileType 1 before being stored as dynamicFileUrl text.
                            JSONArray array = new JSONArray(jsonString);
                            JSONArray newarray = new JSONArray();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                object.put("myDynamicFileType", 1);
                                newarray.put(object);
                            }
                            dynamicFileUrl = newarray.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even if parsing failed, in which case dynamicFileUrl keeps its
                        // earlier value.
                        submitted = true;
                        submitDynamic();
                    }
                });

    }

    /**
     * Prepares an empty file in the external cache and asks a camera app to write into it; the
     * result comes back with request code 1.
     */
    private void takePhoto() {
        photoFile = new File(getExternalCacheDir(), "output_image.jpg");
        try {
            // The same file name is reused for every capture, so an old file is deleted first and
            // the camera writes into a fresh one.
            if (photoFile.exists()) {
                photoFile.delete();
            }
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < 24) {   //Android 7.0以下直接使用Uri.fromFile()，否则通过FileProvider获取Uri
            imageUri = Uri.fromFile(photoFile);
        } else {
            imageUri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", photoFile);
        }
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Gives the camera app access to the content Uri so it can write the photo.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(takePhotoIntent, 1);
    }

    //各种运行时权限的请求
    private void requestStoragePermission() {
        // Permission request code 1 means storage and 2 means camera; these are separate from the
        // activity result codes, where 1 is camera and 2 is the picker.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            pickPhotos();
        }
    }

    public void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            takePhoto();
        }
    }

    private void pickPhotos() {
        Intent intent = new Intent(PublishPhotoDynamicActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        // Only the remaining capacity can be selected; e.g. limit 9 with 4 photos attached allows
        // 5 more.
        intent.putExtra("max_select_count", photoLimit-bitmaps.size());
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grant array counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotos();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }
    }

    private Bitmap decodeUri(Uri uri) throws FileNotFoundException {
        InputStream inputStream = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera result: decodes the full-size image from imageUri and appends the path and
            // bitmap together before redrawing.
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        imagePath = photoFile.getAbsolutePath();
                        Bitmap bitmap = decodeUri(imageUri);
                        bitmaps.add(bitmap);
                        imagePaths.add(imagePath);
                        refreshPhotos();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK&&data!=null) {
                    // The picker returns the chosen paths as a String ArrayList.
                    selectedPaths.addAll(data.getStringArrayListExtra("select_result"));
                    Log.e("6666",":"+selectedPaths.toString());
                    // All selected paths are appended to imagePaths at once, before any bitmap is
                    // decoded.
                    imagePaths.addAll(selectedPaths);
                    for (String temp : selectedPaths) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // 以固定的采样率4解码图片，返回缩小的图片以避免内存溢出
                            options.inSampleSize =4;
                            options.inJustDecodeBounds = false;
                            Bitmap bitmap=BitmapFactory.decodeFile(temp, options);
                            // The decoded bitmap is passed with its path to
                            // CommonUtils.rotateImage, and its result is what gets stored.
                            Bitmap bitmap1=CommonUtils.rotateImage(temp,bitmap);
                            bitmaps.add(bitmap1);
                        }catch (OutOfMemoryError err){
                            err.printStackTrace();
                        }
                    }
                    selectedPaths.clear();
                    refreshPhotos();
                }
                break;
            case 3:
                try {
                    imagePath = tempUri.getPath();
                    Bitmap bitmap = decodeUri(tempUri);
                    bitmaps.add(bitmap);
                    imagePaths.add(imagePath);
                    refreshPhotos();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 666:
                // The position screen returns the city for sendPosition and the detail text that
                // is also displayed; a null result, such as going back, keeps the current
                // location.
                if (data != null) {
                    sendPosition = data.getStringExtra("city");
                    positionDetails = data.getStringExtra("locationdetail");
                    locationText.setText(positionDetails);
                }
                break;
            default:
                break;
        }
    }
}
