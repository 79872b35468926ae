/*
 * Second step of publishing a video dynamic: it shows a blurred copy of the frame passed in the
 * "bitmap" extra, takes the user's text and a location, and runs a three-stage chain when the user
 * taps publish. uploadVideoAndPublish reads the video's size, transcodes the file from the "path"
 * extra into a cache file and uploads it. The upload's success callback stores the server reply in
 * uploadedFileJson and then calls submitDynamic, which posts the text, location and that JSON.
 * sendPosition and positionDetails start from the located city and place, and
 * DynamicPositionActivity's result replaces them. The publish button stays unclickable while the
 * chain runs and becomes clickable again when a step fails or the publish request ends.
 */
package com.ixronor.partner.dynamic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.MediaUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.videorecord.util.CacheFileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PublishVideoDynamic2Activity extends BaseActivity {

    private ImageView videoView;
    /**
     * Source file to transcode and upload, read from the "path" extra in initData.
     */
    private String videoPath;
    private TextView publishButton;
    private TextView positionButton;
    private ImageView cancelImage;
    /**
     * sendPosition is the city sent to the server and positionDetails is the place text shown on
     * positionButton; both can be overwritten by the picker result in onActivityResult.
     */
    private String sendPosition, positionDetails;
    private TextView uploadingView;
    private EditText contentEdit;
    /**
     * JSON array text holding the upload reply; submitDynamic reads it, so it must be set before
     * that call.
     */
    private String uploadedFileJson;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_publish_video_dynamic2, null);
    }

    @Override
    protected void initViews() {
        videoView = (ImageView) findViewById(R.id.video_view);
        publishButton = (TextView) findViewById(R.id.publish);
        positionButton = (TextView) findViewById(R.id.position_select);
        cancelImage = (ImageView) findViewById(R.id.cancle_image);
        uploadingView = (TextView) findViewById(R.id.isupload);
        contentEdit = (EditText) findViewById(R.id.synamic_edit);
    }

    @Override
    protected void initData() {
        // Location priority: the located place name wins; if it is empty, the user's own city
        // fills sendPosition and the button text; otherwise the button keeps its layout text.
        sendPosition = AppConfig.locatedCityFullName;
        positionDetails = AppConfig.locatedPoiName;
        if (!CommonUtils.isEmpty(positionDetails)) {
            positionButton.setText(positionDetails);
        } else if (!CommonUtils.isEmpty(myapplication.loginUser.getCity())) {
            sendPosition = myapplication.loginUser.getCity();
            positionButton.setText(sendPosition);
        }
        // The caller sends a JPEG-compressed frame as bytes, and this decodes it and blurs it
        // before it is used as the background preview.
        byte[] bis = getIntent().getByteArrayExtra("bitmap");
        Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
        Bitmap bitmap2 = MediaUtils.blurBitmap(PublishVideoDynamic2Activity.this, bitmap, 25.0f);
        videoView.setImageBitmap(bitmap2);
        videoPath = getIntent().getStringExtra("path");
    }

    @Override
    protected void initListeners() {
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(myapplication.getAppContext(),"submitVedio");
                // Disabling the button first keeps a second tap from starting a parallel transcode
                // and upload; every failure callback below turns it back on.
                publishButton.setClickable(false);
                uploadVideoAndPublish();
            }
        });
        positionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishVideoDynamic2Activity.this, DynamicPositionActivity.class);
                // Request code 1234 is the one matched in onActivityResult to read the chosen city
                // and place.
                startActivityForResult(intent, 1234);
            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Compresses and uploads the video, then submits the dynamic.
    private void uploadVideoAndPublish() {
        // Metadata for the upload request: upload type, display width and height, and the user id,
        // sent encoded alongside the file.
        JSONObject uploadFileInfo = new JSONObject();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(this, Uri.parse(videoPath));
        String heightString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String widthString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String degree = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        try {
            uploadFileInfo.put("uploadType", "UAV_FILE");
            // Rotated videos have their stored dimensions swapped, so 1920x1080 recorded with
            // rotation 90 is sent as width 1080 and height 1920, matching how it is displayed.
            if ("90".equals(degree) || "270".equals(degree)) {
                uploadFileInfo.put("width", heightString);
                uploadFileInfo.put("height", widthString);
            } else {
                uploadFileInfo.put("width", widthString);
                uploadFileInfo.put("height", heightString);
            }
            uploadFileInfo.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadingView.setVisibility(View.VISIBLE);
        final String params = RequestEncoder.encode(uploadFileInfo.toString());
        final List<MultipartBody.Part> parts = new ArrayList<>();
        // The compressed copy always goes to the same cache file name, so each publish overwrites
        // the previous one.
        final String outPutPath = CacheFileUtils.getFilePath("record/", "compress" + ".mp4");
        // Transcoding finishes asynchronously; the upload only starts in onSuccess, once the
        // output file exists.
        MediaUtils.transcodeVideo(this, videoPath, outPutPath, new MediaUtils.CompressListener() {
            @Override
            public void onSuccess() {
                File f = new File(outPutPath);
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), f); //创建RequestBody，第一个参数是输出类型，第二个参数是上传的文件
                MultipartBody.Part mPart = MultipartBody.Part.createFormData("files", f.getName(), requestFile);
                parts.add(mPart);
                // The network call runs on the io scheduler and its callbacks come back on the
                // main thread, so they can touch views directly.
                ApiClient.getApiService().uploadFiles(params, parts)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                            @Override
                            public void onFinished() {
                                uploadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                Log.i("upload", "失败");
                                uploadingView.setVisibility(View.GONE);
                                publishButton.setClickable(true);
                            }

                            @Override
                            public void onSuccess(BaseBean<Object> baseBean) {
                                uploadingView.setVisibility(View.GONE);
                                // The reply is turned back into JSON and wrapped as a one-element
                                // array, with "myDynamicFileType" set to 2 on that element,
                                // because this is the form the publish request expects in
                                // "myDynamicFileUrl".
                                String message = CommonUtils.toJsonString(baseBean);
                                try {
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject temp = new JSONObject(message);
                                    temp.put("myDynamicFileType", 2);
                                    jsonArray.put(temp);
                                    uploadedFileJson = jsonArray.toString();
                                } catch (JSONException e) {
                                    publishButton.setClickable(true);
                                    e.printStackTrace();
                                }
                                // Publishing only begins after the upload succeeds, which chains
                                // the two requests in order.
                                submitDynamic();
                            }
                        });
            }

            @Override
            public void onError() {
                uploadingView.setVisibility(View.GONE);
                publishButton.setClickable(true);
            }
        });
    }

    /**
     * Sends the dynamic itself; it relies on uploadedFileJson and the location fields already
     * being set by the steps above.
     */
    private void submitDynamic() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("userId", myapplication.loginUser.getUser_id());
            requestData.put("sendPosition", sendPosition);
            // The sentinel text "不展示位置" from the picker is sent as an empty positionDetails rather
            // than as a place name.
            if (positionDetails.equals("不展示位置")) {
                positionDetails = "";
            }
            requestData.put("positionDetails", positionDetails);
            requestData.put("content", contentEdit.getText().toString());
            requestData.put("dynamicType", 1);
            requestData.put("myDynamicFileUrl", uploadedFileJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApiService().publishDynamic(RequestEncoder.encode(requestData.toString()))
                .subscribeOn(Schedulers.io())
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
                    public void onSuccess(BaseBean<Object> baseBean) {
                        publishButton.setClickable(true);
                        String message = CommonUtils.toJsonString(baseBean);
                        Gson gson = new Gson();

                        // A reply carrying "returnType" is read as a status: 1 reports failure and
                        // any other value reports success, and the screen stays open in both
                        // cases.
                        if (message.contains("returnType")) {
                            try {
                                JSONObject dynamicinfo = new JSONObject(message);
                                if (dynamicinfo.getInt("returnType") == 1) {
                                    CommonUtils.showToastMessage("发布失败");
                                } else {
                                    CommonUtils.showToastMessage("发布成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonUtils.showToastMessage("发布成功");
                            // Any other reply is parsed as the new dynamic, whose id opens
                            // DynamicDetailActivity.
                            DynamicBean b = gson.fromJson(message, DynamicBean.class);
                            Intent intent = new Intent(PublishVideoDynamic2Activity.this, DynamicDetailActivity.class);
                            intent.putExtra("dynamicid", b.getMyDynamicId() + "");
                            startActivity(intent);
                            // After the detail screen starts, every entry in the shared
                            // activityMap stored under one of these three keys is finished, which
                            // closes the recording and preview screens along with this one.
                            Map<String, FragmentActivity> activityMap = myapplication.activityMap;
                            Iterator<Map.Entry<String, FragmentActivity>> iterator = activityMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, FragmentActivity> next = iterator.next();
                                if (next.getKey().equals("PublishVideoDynamic2Activity")||next.getKey().equals("RecordedActivity")||next.getKey().equals("PublishVideoDynamicActivity")) {
                                    next.getValue().finish();
                                }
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
                // A null result means the picker returned nothing, so the current location is
                // kept.
                if (data != null) {
                    sendPosition = data.getStringExtra("city");
                    positionDetails = data.getStringExtra("locationdetail");
                    positionButton.setText(positionDetails);
                }
                break;
        }

    }
}
