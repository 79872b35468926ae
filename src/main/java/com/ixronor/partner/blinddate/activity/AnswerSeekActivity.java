/*
 * Lets a logged-in user answer a matchmaking post with a recorded voice message of up to 180
 * seconds, up to three photos, a location and a bound phone number. The record, play and pause
 * buttons drive AudioRecorder, SoundPlayer and ProgressCountDownTimer. The photo slots go through
 * a popup, the camera or gallery, a 1:1 crop and an upload that stores each result in photoUrls.
 * Submitting first uploads the voice file, then sends submitParams built from that upload's
 * response together with the photos, location and phone. Request codes 1, 2, 3, 1234 and 12345 tie
 * each permission or activity request to its result handler.
 */
package com.ixronor.partner.blinddate.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AudioRecorder;
import com.ixronor.partner.Utiils.SmsCountDownTimer;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ProgressCountDownTimer;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.view.SoundPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AnswerSeekActivity extends Activity implements View.OnClickListener {

    /**
     * Reused across submissions: each answer overwrites the same keys, so nothing from an earlier
     * attempt is left behind except values that are not rewritten.
     */
    private JSONObject submitParams = new JSONObject();
    private Uri cameraUri;
    private Uri cropUri;
    private String imagePath;
    private boolean cropped;

    private ImageView photoMarry1;
    private ImageView photoMarry2;
    private ImageView photoMarry3;
    private String photoPath;
    /**
     * One slot per photo view, indexed by photoIndex 0 to 2; a null slot means no photo was
     * uploaded for that view and it is skipped when the request is built.
     */
    private String[] photoUrls = new String[3];
    /**
     * Set before the picker opens and read again when the crop result and the upload response
     * arrive, so it decides both which view shows the bitmap and which slot stores the URL.
     */
    private int photoIndex;
    private PopupWindow photoPopup;
    private ImageView cancelImg;
    private TextView cityText;
    private TextView phoneText;
    private TextView commitAnswerText;

    private ImageView recordBeginImg;
    private ImageView recordFinishImg;
    private ImageView recordPlayNoImg;
    private ImageView recordPlayBeginImg;
    private ImageView recordPlayPauseImg;
    private String userPhone;
    private AudioRecorder voiceRecorder;
    private TextView recordTimeText;
    private ProgressBar previewProgressBar;
    private ProgressCountDownTimer countDownTimer;
    private SmsCountDownTimer smsTimer;
    private SoundPlayer voicePlayer;
    private String voicePath;
    /**
     * Last values reported by the recorder: voiceMillis drives the playback countdown length and
     * voiceSeconds the progress bar maximum and the length text.
     */
    private int voiceSeconds;
    private long voiceMillis;
    private AlertDialog phoneDialog;
    /**
     * Starts empty so the OK button's length check rejects a bind attempt made before any code was
     * requested.
     */
    private String inputPhone = "", smsCode;
    private int marriageId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initData, because initData hands the play and pause images to
        // SoundPlayer and writes cityText and phoneText. bindListeners comes last because the
        // record listeners use voiceRecorder, which initData creates.
        setContentView(R.layout.popwindow_answerseek);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initViews();
        initData();
        bindListeners();
    }

    protected void initViews() {
        recordBeginImg = (ImageView) findViewById(R.id.record_img_begin);
        recordFinishImg = (ImageView) findViewById(R.id.record_img_finish);
        recordPlayNoImg = (ImageView) findViewById(R.id.record_play_no);
        recordPlayBeginImg = (ImageView) findViewById(R.id.record_play_begin);
        recordPlayPauseImg = (ImageView) findViewById(R.id.record_play_pause);
        previewProgressBar = (ProgressBar) findViewById(R.id.preview_progressBar);
        recordTimeText = (TextView) findViewById(R.id.record_time);

        photoMarry1 = (ImageView) findViewById(R.id.photo_marry1);
        photoMarry2 = (ImageView) findViewById(R.id.photo_marry2);
        photoMarry3 = (ImageView) findViewById(R.id.photo_marry3);
        cancelImg = (ImageView) findViewById(R.id.cancel_img);
        cityText = (TextView) findViewById(R.id.city_tv);
        phoneText = (TextView) findViewById(R.id.phonenumber);
        commitAnswerText = (TextView) findViewById(R.id.commit_answer);
    }

    protected void initData() {
        voicePlayer = new SoundPlayer(this, recordPlayBeginImg, recordPlayPauseImg);
        // Defaults to 0 when the launching intent has no "marryid" extra; the value is later sent
        // as myMarriageSeekingId.
        marriageId = getIntent().getIntExtra("marryid", 0);
        cityText.setText(AppConfig.locatedPoiName);
        // A missing phone leaves userPhone as an empty string, which the commit handler treats as
        // unbound and refuses to submit.
        if (myapplication.loginUser.getUser_phone() != null) {
            userPhone = myapplication.loginUser.getUser_phone();
            phoneText.setText(userPhone);
        } else {
            userPhone = "";
            phoneText.setText("请绑定");
        }
        initRecorder();
    }

    protected void bindListeners() {
        recordBeginImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permissions are missing, the check has just started the system request and
                // returns false, so the user must tap again after granting; nothing is recorded on
                // this tap.
                if (!checkRecordPermissions().booleanValue()) {
                    return;
                }
                // Removes the previous recording's file before a new one starts, so only one
                // preview file is kept on disk.
                if (voicePath != null) {
                    File previewFile = new File(voicePath);
                    if (previewFile.exists()) {
                        previewFile.delete();
                    }
                }
                voiceRecorder.startRecording();
                if (voicePlayer != null) {
                    voicePlayer.stop();
                }
                // Stops any preview playback countdown so it cannot keep moving the progress bar
                // that is about to show recording progress.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                recordBeginImg.setVisibility(View.GONE);
                recordFinishImg.setVisibility(View.VISIBLE);
                recordPlayNoImg.setVisibility(View.VISIBLE);
                recordPlayBeginImg.setVisibility(View.GONE);
                recordPlayPauseImg.setVisibility(View.GONE);
                // The bar counts whole seconds of recording against the 180-second limit enforced
                // in onVolumeChanged.
                previewProgressBar.setMax(180);
                previewProgressBar.setProgress(0);
            }
        });

        recordFinishImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps the buttons here; the playable state is set in onRecordFinished once the
                // recorder reports the finished file path.
                voiceRecorder.stopRecording();
                previewProgressBar.setProgress(0);
                recordFinishImg.setVisibility(View.GONE);
                recordBeginImg.setVisibility(View.VISIBLE);
            }
        });

        recordPlayBeginImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voicePlayer.play(voicePath);
                // A new timer is made for every play, running for voiceMillis with 100 ms ticks,
                // so its length matches the last recording. The pause handler relies on this field
                // being set, which holds because the pause button is only visible after this
                // handler runs.
                countDownTimer = new ProgressCountDownTimer(voiceMillis, 100L,
                        recordTimeText, previewProgressBar, voiceSeconds);
                countDownTimer.start();
                recordPlayBeginImg.setVisibility(View.GONE);
                recordPlayPauseImg.setVisibility(View.VISIBLE);
                previewProgressBar.setMax(voiceSeconds);
                previewProgressBar.setProgress(0);
            }
        });

        recordPlayPauseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voicePlayer.stop();
                // Calling onFinish after cancel runs the timer's finish work at once, which cancel
                // alone does not do.
                countDownTimer.cancel();
                countDownTimer.onFinish();
                recordPlayBeginImg.setVisibility(View.VISIBLE);
                recordPlayPauseImg.setVisibility(View.GONE);
            }
        });

        photoMarry1.setOnClickListener(this);
        photoMarry2.setOnClickListener(this);
        photoMarry3.setOnClickListener(this);
        cityText.setOnClickListener(this);
        cancelImg.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        commitAnswerText.setOnClickListener(this);
    }

    /**
     * Releases the player, timer and recorder, then clears voicePath so no stale recording path
     * outlives the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        if (voiceRecorder != null) {
            voiceRecorder.cancelRecording();
        }
        previewProgressBar.setProgress(0);
        voicePath = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        if (voiceRecorder != null) {
            voiceRecorder.cancelRecording();
        }
        recordPlayBeginImg.setVisibility(View.VISIBLE);
        recordPlayPauseImg.setVisibility(View.GONE);
        previewProgressBar.setProgress(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_img:
                finish();
                break;
            // Opens the location picker; its result arrives with request code 12345 and replaces
            // the city text.
            case R.id.city_tv: // 修改地址
                startActivityForResult(new Intent(this, LoationAddressActivity.class), 12345);
                break;
            case R.id.photo_marry1: // 照片1
                photoIndex = 0;
                showPhotoPopup();
                break;
            case R.id.photo_marry2: // 照片2
                photoIndex = 1;
                showPhotoPopup();
                break;
            case R.id.photo_marry3: // 照片3
                photoIndex = 2;
                showPhotoPopup();
                break;
            case R.id.phonenumber: // 手机号码
                showPhoneDialog();
                break;
            // Stops any recording first, so a file still being recorded is finalized before the
            // checks below.
            case R.id.commit_answer: // 提交回答
                voiceRecorder.stopRecording();
                previewProgressBar.setProgress(0);
                recordFinishImg.setVisibility(View.GONE);
                recordBeginImg.setVisibility(View.VISIBLE);
                // The order of checks is voice first, then phone: both must be present before
                // anything is uploaded.
                if (voicePath == null) {
                    CommonUtils.showToast(this, "语音留言不能为空");
                } else if (userPhone != null && !userPhone.equals("")) {
                    // Disabled so repeated taps cannot start parallel submissions; the upload and
                    // answer callbacks re-enable it.
                    commitAnswerText.setClickable(false);
                    uploadVoice();
                } else {
                    CommonUtils.showToast(this, "请绑定手机后操作");
                }
                break;
            default:
                break;
        }
    }

    /**
     * A new content view is inflated on each call, but the popup and its listeners are built only
     * on the first call, so later calls reuse the first view.
     */
    private void showPhotoPopup() {
        View contentView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_choosephoto, null);
        if (photoPopup == null) {
            photoPopup = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.white));
            photoPopup.setBackgroundDrawable(colorDrawable);
            photoPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
            photoPopup.setFocusable(true);
            photoPopup.setOutsideTouchable(true);

            TextView camera = (TextView) contentView.findViewById(R.id.camera);
            TextView photo_content = (TextView) contentView.findViewById(R.id.photo_content);
            TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPopup.dismiss();
                    // Camera goes through the camera permission (request code 2); the gallery
                    // choice below goes through the storage permission (request code 1).
                    checkCameraPermission();
                }
            });
            photo_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPopup.dismiss();
                    checkStoragePermission();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPopup.dismiss();
                }
            });
        }
        photoPopup.showAtLocation(recordBeginImg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Recordings are written under the suggestionrecord folder of external storage, which is why
     * the record check also asks for write-storage permission.
     */
    private void initRecorder() {
        voiceRecorder = new AudioRecorder(Environment.getExternalStorageDirectory() + "/suggestionrecord/");
        voiceRecorder.setRecordListener(new AudioRecorder.RecordListener() {
            @Override
            public void onVolumeChanged(double db, long ms) {
                // 180000 ms is the same 180-second limit used as the progress maximum. Example: ms
                // = 45300 gives voiceSeconds 45, progress 45 and the text "135" seconds remaining.
                // Past the limit the recorder is stopped instead.
                if (ms <= 180000) {
                    voiceMillis = ms;
                    voiceSeconds = (int) (ms / 1000);
                    previewProgressBar.setProgress(voiceSeconds);
                    recordTimeText.setText(180 - voiceSeconds + "");
                } else {
                    voiceRecorder.stopRecording();
                }
            }

            @Override
            public void onRecordFinished(String path) {
                recordFinishImg.setVisibility(View.GONE);
                recordBeginImg.setVisibility(View.VISIBLE);
                // A null path leaves the previous voicePath and the disabled play state untouched,
                // so only a completed recording becomes playable and submittable.
                if (path != null) {
                    recordPlayNoImg.setVisibility(View.GONE);
                    recordPlayBeginImg.setVisibility(View.VISIBLE);
                    recordTimeText.setText(voiceSeconds + "");
                    voicePath = path;
                }
            }
        });
        checkRecordPermissions();
    }

    /**
     * First step of submission: the voice file is sent as a multipart part named "files", with an
     * encoded JSON header that marks the upload type.
     */
    private void uploadVoice() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uploadType", "RV_FILE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encode = RequestEncoder.encode(jsonObject.toString());
        File file = new File(voicePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("files", file.getName(), requestFile);
        ApiClient.getApiService().uploadFile(encode, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        commitAnswerText.setClickable(true);
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> stringBaseBean) {
                        // The upload response is turned back into JSON so the server's voiceLength
                        // and commentContent can be copied into the answer request; a missing
                        // field raises JSONException and re-enables the commit button.
                        String strData = CommonUtils.toJsonString(stringBaseBean);
                        try {
                            JSONObject jsonObj = new JSONObject(strData);
                            submitParams.put("userId", myapplication.loginUser.getUser_id());
                            submitParams.put("myMarriageSeekingId", marriageId);
                            submitParams.put("voiceLength", jsonObj.getInt("voiceLength"));
                            submitParams.put("recruitmentContent", jsonObj.getString("commentContent"));
                            submitParams.put("whereLocation", cityText.getText().toString());
                            submitParams.put("phoneNumber", userPhone);
                            // Joins the non-null photo entries with commas inside brackets.
                            // Example: slots {A, null, C} give "[A,C]", and an empty set gives
                            // "[]". Backslashes are then removed, and the value is sent as a
                            // string, not as a JSON array.
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("[");
                            int i = 0;
                            for (String item : photoUrls) {
                                if (item != null) {
                                    if (i == 0) {
                                        buffer.append(item);
                                    } else {
                                        buffer.append("," + item);
                                    }
                                    i++;
                                }
                            }
                            String result = buffer.append("]").toString().replace("\\", "");
                            submitParams.put("recruitmentUserPhotoUrl", result);
                            // The answer is only sent after the voice upload succeeds, so the
                            // request always carries the uploaded voice data.
                            submitAnswer();
                        } catch (JSONException e) {
                            commitAnswerText.setClickable(true);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Second step of submission: sends the encoded submitParams. On success it shows the server's
     * recruitmentMessage and closes the screen; the button is re-enabled in every outcome.
     */
    private void submitAnswer() {
        ApiClient.getApiService().answerMarriageSeeking(RequestEncoder.encode(submitParams.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        commitAnswerText.setClickable(true);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        commitAnswerText.setClickable(true);
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> objectBaseBean) {
                        String strData = CommonUtils.toJsonString(objectBaseBean);
                        try {
                            JSONObject jsonObj = new JSONObject(strData);
                            String msg = jsonObj.getString("recruitmentMessage");
                            CommonUtils.showToast(AnswerSeekActivity.this, msg);
                            AnswerSeekActivity.this.finish();
                            commitAnswerText.setClickable(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Both storage and audio permission must be granted. If either is missing, both are requested
     * under code 1234 and the current, not yet granted, state is returned.
     */
    private Boolean checkRecordPermissions() {
        Boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO},
                    1234);
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check skips results of an interrupted request, which arrive with empty
        // arrays; a denial of either permission only shows a toast.
        if (requestCode == 1234 && grantResults.length > 1) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "已拒绝权限！", Toast.LENGTH_SHORT).show();
            }
        }
        // Codes 1 and 2 come from the gallery and camera checks; granting resumes the action the
        // user picked, so no second tap is needed.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the cropped image at photoPath. On success the bracketed response is flattened to
     * one JSON object by stripping every "[" and "]", tagged with marriageSeekingUserPhotoType 1
     * and stored as a string in the current slot.
     */
    private void uploadPhoto() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uploadType", "RU_FILE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encode = RequestEncoder.encode(jsonObject.toString());
        File file = new File(photoPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("files", file.getName(), requestFile);
        ApiClient.getApiService().uploadFile(encode, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> objectBaseBean) {
                        String strData = CommonUtils.toJsonString(objectBaseBean);
                        try {
                            JSONObject jsonObj = new JSONObject(strData.replace("[", "").replace("]", ""));
                            jsonObj.put("marriageSeekingUserPhotoType", 1);
                            // The slot comes from photoIndex when the response arrives, not when
                            // the upload started. A failed upload leaves the slot's earlier value
                            // in place.
                            photoUrls[photoIndex] = jsonObj.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void openCamera() {
        // The capture file is recreated empty each time, so a new photo never mixes with the
        // previous one.
        File outputImage = new File(getExternalCacheDir(), "output_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < 24) {
            cameraUri = Uri.fromFile(outputImage);
        } else {
            cameraUri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", outputImage);
        }
        // 启动相机程序
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The camera writes into cameraUri; onActivityResult code 1 then crops that same URI.
        startActivityForResult(intent, 1);
    }

    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(AnswerSeekActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AnswerSeekActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            openGallery();
        }
    }

    /**
     * Camera permission alone gates capture; when it is requested, onRequestPermissionsResult code
     * 2 opens the camera after it is granted.
     */
    public void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(AnswerSeekActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AnswerSeekActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            openCamera();
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1, 2 and 3 are the camera, gallery and crop stages of one photo pick; 12345 is the
        // location picker.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    startCrop(cameraUri);
                }
                break;
            case 2:
                // A gallery pick that is backed out of returns no data, so nothing is cropped.
                if (data != null) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        handleKitKatImage(data);
                    } else {
                        handleLegacyImage(data);
                    }
                }
                break;
            // The crop result code is not checked. If the crop is cancelled, the empty pre-created
            // crop file decodes to a null bitmap, so no view changes and nothing is uploaded.
            case 3:
                cropped = true;
                Bitmap bitmap = null;
                try {
                    if (cropped) {
                        photoPath = cropUri.getPath();
                        InputStream cropStream = getContentResolver().openInputStream(cropUri);
                        try {
                            bitmap = BitmapFactory.decodeStream(cropStream);
                        } finally {
                            if (cropStream != null) {
                                try {
                                    cropStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        photoPath = imagePath;
                        bitmap = BitmapFactory.decodeFile(imagePath);
                    }
                    if (photoPath != null && bitmap != null) {
                        // The bitmap goes to the view chosen before the picker opened; the upload
                        // then uses the same index for its slot.
                        switch (photoIndex) {
                            case 0:
                                photoMarry1.setImageBitmap(bitmap);
                                break;
                            case 1:
                                photoMarry2.setImageBitmap(bitmap);
                                break;
                            case 2:
                                photoMarry3.setImageBitmap(bitmap);
                                break;
                            default:
                                break;
                        }
                        uploadPhoto();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 12345:
                if (data != null) {
                    String city = data.getStringExtra("location");
                    cityText.setText(city);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every photo source ends here. The crop tool writes a 1:1 image to a freshly recreated
     * crop_image.jpg in the external cache, and the result comes back as request code 3.
     */
    private void startCrop(Uri uri) {
        File outputImage = new File(getExternalCacheDir(), "crop_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cropUri = Uri.fromFile(outputImage);
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above the source may be a FileProvider URI, so the crop app is given
            // read access to it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Resolves a file path for the picked image, stored in imagePath, then crops the picked URI
     * itself whatever the resolution gives.
     */
    @TargetApi(19)
    private void handleKitKatImage(Intent data) {
        imagePath = null;
        Uri uri = data.getData();
        Log.d("TAG", "handleImageOnKitKat: uri is " + uri);
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document IDs have the form "type:id", so "image:42" becomes the selection
                // "_id=42" against the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryFilePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download documents use a numeric document ID, appended to the public downloads
                // content URI; a non-numeric ID leaves imagePath unresolved.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = queryFilePath(contentUri, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = queryFilePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        startCrop(uri);
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query returns no cursor
     * or no rows; the cursor is always closed once obtained.
     */
    private String queryFilePath(Uri uri, String selection) {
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
     * Below API 19 the gallery returns a URI that is queried directly for its path, then cropped
     * like the other sources.
     */
    private void handleLegacyImage(Intent data) {
        Uri uri = data.getData();
        imagePath = queryFilePath(uri, null);
        startCrop(uri);
    }

    /**
     * Each call builds a new dialog and reassigns phoneDialog, so the cancel and OK buttons always
     * close the dialog currently shown.
     */
    private void showPhoneDialog() {
        View view = View.inflate(this, R.layout.dialog_changecellphone, null);
        final EditText cellphone_edit = (EditText) view.findViewById(R.id.cellphone_edit);
        final EditText smscode_edit = (EditText) view.findViewById(R.id.smscode_edit);
        final TextView getSmsCodeText = (TextView) view.findViewById(R.id.get_smscode);
        getSmsCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPhone = cellphone_edit.getText().toString();
                // Only the length is checked: any 11-character input passes, with no check on its
                // characters.
                if (inputPhone.equals("") || inputPhone.length() != 11) {
                    Toast.makeText(AnswerSeekActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    // The button countdown starts before the SMS request is sent and runs for 60
                    // seconds unless the request fails.
                    smsTimer = new SmsCountDownTimer(getSmsCodeText, 60000L, 1L, R.color.smscode_green);
                    smsTimer.start();
                    ApiClient.getApiService().sendSmsCode(buildSmsRequest(inputPhone))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<BaseBean<String>>() {
                                @Override
                                public void onFinished() {
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    smsTimer.cancel();
                                    smsTimer.onFinish();
                                    CommonUtils.showToast(AnswerSeekActivity.this, "验证码发送失败，请重试");
                                }

                                @Override
                                public void onSuccess(BaseBean<String> stringBaseBean) {
                                    String strData = stringBaseBean.getData();
                                    // Unlike the other responses, this one's data is a string that
                                    // is decoded by RequestEncoder before being parsed. Any
                                    // whetherDisable value other than 1 shows the server's
                                    // explanation.
                                    strData = RequestEncoder.decode(strData);
                                    try {
                                        JSONObject jsonObj = new JSONObject(strData);
                                        int whetherDisable = jsonObj.getInt("whetherDisable");
                                        if (whetherDisable != 1) {
                                            String whetherDisableExplain = jsonObj.getString("whetherDisableExplain");
                                            CommonUtils.showToast(AnswerSeekActivity.this, whetherDisableExplain);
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
            public void onClick(View view) {
                phoneDialog.dismiss();
            }
        });
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCode = smscode_edit.getText().toString().trim();
                // Validates inputPhone, the number captured when the code was requested, not the
                // current edit text, so the number is the one the SMS was sent to.
                if (inputPhone.equals("") || inputPhone.length() != 11) {
                    Toast.makeText(AnswerSeekActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    if (smsCode.equals("")) {
                        Toast.makeText(AnswerSeekActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        ApiClient.getApiService().bindPhone(buildBindRequest(inputPhone, smsCode))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                                    @Override
                                    public void onFinished() {
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                    }

                                    @Override
                                    public void onSuccess(BaseBean<String> phoneBaseBean) {
                                        String strPhoneData = RequestEncoder.decode(phoneBaseBean.getData());
                                        try {
                                            JSONObject jsonObj = new JSONObject(strPhoneData);
                                            int type = jsonObj.getInt("type");
                                            // Only type 1 updates userPhone and the label, which
                                            // makes the commit check pass. Types 2 and 3 show
                                            // fixed messages, and any other value changes nothing.
                                            if (type == 1) {
                                                userPhone = inputPhone;
                                                phoneText.setText(userPhone);
                                            } else if (type == 2) {
                                                CommonUtils.showToast(AnswerSeekActivity.this, "验证码超时");
                                            } else if (type == 3) {
                                                CommonUtils.showToast(AnswerSeekActivity.this, "验证码错误");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        // The dialog closes as soon as the request is sent, so a failed bind shows
                        // only a toast and the dialog must be reopened to retry.
                        phoneDialog.dismiss();
                    }
                }
            }
        });

        phoneDialog = new AlertDialog.Builder(this).setView(view).create();
        phoneDialog.show();
    }

    /**
     * The parameter shadows the userPhone field, so the number sent is always the one passed in.
     * sendCodeType 3 and the explain text go with it, and the whole JSON is encoded before
     * sending.
     */
    private String buildSmsRequest(String userPhone) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", userPhone);
            jsonObject.put("sendCodeType", 3);
            jsonObject.put("explain", "征婚绑定");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }

    /**
     * Sends the logged-in user's id together with the number and the entered code, encoded the
     * same way as the SMS request.
     */
    private String buildBindRequest(String userPhone, String smsCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            jsonObject.put("phoneNumber", userPhone);
            jsonObject.put("code", smsCode);
            jsonObject.put("explain", "征婚绑定");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }
}
