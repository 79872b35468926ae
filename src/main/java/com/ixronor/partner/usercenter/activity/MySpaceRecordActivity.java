/*
 * Records a short video with the camera or lets the user pick one from the gallery, then returns
 * the chosen path to the caller through setResult. Starting a fresh session submits recordTask to
 * a single-thread executor, which starts CameraView and advances elapsedTime in 50 ms steps toward
 * maxDuration. The task stops when the end button clears isRecording or when the limit is reached.
 * The volatile flags isRecording, isPaused and resumeAfterPause are shared between the UI thread
 * and that task: the start button toggles a manual pause, and onPause/onResume pause and resume
 * around lifecycle changes. A recording of at least three seconds is passed to
 * MySpaceRecordNextActivity, whose result path is handed back, while a picked video is first
 * checked for length. maxDuration starts at 30 seconds and may be replaced by the server's
 * videoLength.
 */
package com.ixronor.partner.usercenter.activity;

import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.videorecord.util.CacheFileUtils;
import com.ixronor.partner.videorecord.view.CameraRecorder;
import com.ixronor.partner.videorecord.view.CameraView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MySpaceRecordActivity extends BaseActivity implements View.OnClickListener, CameraRecorder.RecordListener {
    private CameraView cameraView;

    private RelativeLayout titleView;
    private ProgressBar progressBar;
    private ImageView cancelImage;
    private LinearLayout cameraSwitchView;
    private ImageView startRecordImage;
    private ImageView endRecordImage;
    private LinearLayout localVideoView;
    private LinearLayout cameraVideoView;
    /**
     * Recording limit in milliseconds; it is also the progress bar's max, so progress is counted
     * in milliseconds.
     */
    private int maxDuration = 30000;
    /**
     * Written on the UI thread and read by recordTask on the executor thread, so volatile lets the
     * loop see each change.
     */
    private volatile boolean isPaused = false;
    private volatile boolean isRecording = false;
    private int previewWidth = 720;
    private int previewHeight = 1280;
    /**
     * Progress step in milliseconds; with the default 30000 ms limit a full recording takes 600
     * steps.
     */
    private long progressInterval = 50;
    ExecutorService executor;
    long elapsedTime = 0;
    /**
     * Set only when onPause pauses an active recording, so onResume resumes just what it paused
     * itself and leaves a user's manual pause alone.
     */
    private volatile boolean resumeAfterPause = false;

    private CameraRecorder cameraController;
    /**
     * Computed once from the default limit, giving 30; loadVideoLength overwrites it together with
     * maxDuration.
     */
    private int videoLengthSeconds = maxDuration / 1000;


    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_recorde, null);
    }

    @Override
    protected void initViews() {
        cameraView = findViewById(R.id.camera_view);
        titleView = findViewById(R.id.title_view);
        progressBar = findViewById(R.id.preview_progressBar);
        cancelImage = findViewById(R.id.cancle_image);
        cameraSwitchView = findViewById(R.id.camera_switch);
        startRecordImage = findViewById(R.id.start_record);
        endRecordImage = findViewById(R.id.end_record);
        localVideoView = findViewById(R.id.video_local);
        cameraVideoView = findViewById(R.id.video_camera);

        cancelImage.setOnClickListener(this);
        cameraSwitchView.setOnClickListener(this);
        startRecordImage.setOnClickListener(this);
        endRecordImage.setOnClickListener(this);
        localVideoView.setOnClickListener(this);
        cameraVideoView.setOnClickListener(this);
        progressBar.setMax(maxDuration);

    }

    @Override
    protected void initData() {

        // With a single thread, recording tasks run one at a time; the start button submits a task
        // only while isRecording is false.
        executor = Executors.newSingleThreadExecutor();
        cameraController = CameraRecorder.getInstance();
        // Registers this activity as the RecordListener, so onCameraReady is called back on it.
        cameraController.setCallback(this);
        loadVideoLength();
    }

    private void loadVideoLength() {
        // If the request fails, the 30-second default stays in force.
        ApiClient.getApiServiceWithoutInit().getVideoConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<Object> t) {

                String jsonString = CommonUtils.toJsonString(t);
                JSONObject jo = null;
                try {
                    jo = new JSONObject(jsonString);
                    // The key is checked in the serialized text, so a response without it keeps
                    // the current limit; for example, videoLength 15 gives maxDuration 15000 and a
                    // progress bar max of 15000.
                    if (jsonString.contains("videoLength")) {
                        videoLengthSeconds = jo.getInt("videoLength");
                        maxDuration = videoLengthSeconds * 1000;
                        progressBar.setMax(maxDuration);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onCameraReady() {
        if (cameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
        // Resumes only a recording that onPause paused; a recording the user paused stays paused.
        if (isRecording && resumeAfterPause) {
            cameraView.resumeRecord(true);
            resumeAfterPause = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses with true here, whereas the user's button passes false, and sets resumeAfterPause
        // so recordTask stops counting while the screen is in the background.
        if (isRecording && !isPaused) {
            cameraView.pauseRecord(true);
            resumeAfterPause = true;
        }
        cameraView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdownNow interrupts recordTask, so its Thread.sleep throws and the catch only
            // logs it; on that path stopRecord is not reached.
            executor.shutdownNow();
        }
    }


    @Override
    public void onClick(View v) {
        // The start button moves through three states: begin a new session, pause, then resume.
        // The view changes below run in each of these cases.
        switch (v.getId()) {
            case R.id.cancle_image:
                finish();
                break;

            case R.id.camera_switch:
                cameraView.switchCamera();
                break;
            case R.id.start_record:
                if (!isRecording) {
//                   背后需要一个定时器，计算时间
                    executor.execute(recordTask);
                } else if (!isPaused) {
//                    录制中，暂停录制
                    cameraView.pauseRecord(false);
                    isPaused = true;
                } else {
//                  录制暂停了，继续录制
                    cameraView.resumeRecord(false);
                    isPaused = false;
                }
                titleView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                startRecordImage.setVisibility(View.GONE);
                endRecordImage.setVisibility(View.VISIBLE);
                break;


            case R.id.end_record:
                // Only clears the flag; recordTask sees it on its next loop check, stops the
                // recorder, and uses elapsedTime to decide whether to keep the clip.
                isRecording = false;
                break;
            case R.id.video_local:
//                跳转至本地选择视频界面
                Intent localVideo = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(localVideo, 1);
                CommonUtils.showToastMessage("可选择3~30秒之内的视频上传");
                break;

        }
    }

    Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            // The state is reset at the start of every session, on the executor thread.
            isRecording = true;
            isPaused = false;
            resumeAfterPause = false;
            elapsedTime = 0;
            System.currentTimeMillis();
            // Every session writes to the same name under the record/ cache folder.
            String path = CacheFileUtils.getFilePath("record/", "HHH.mp4");
            try {
                cameraView.setSavePath(path);
                cameraView.startRecord();
                // The loop ends once elapsedTime passes maxDuration or the end button clears
                // isRecording. elapsedTime grows only while not paused, so paused time is not
                // counted, and while paused the loop spins without sleeping. For example, stopping
                // after 64 steps leaves elapsedTime at 3200, which is long enough to keep.
                while (elapsedTime <= maxDuration && isRecording) {
                    if (isPaused || resumeAfterPause) {
                        continue;
                    }
                    progressBar.setProgress((int) elapsedTime);
                    Thread.sleep(progressInterval);
                    elapsedTime += progressInterval;
                }
                isRecording = false;
                cameraView.stopRecord();
                // Under 3000 ms (for example, stopping at 2950) the clip is discarded: a toast
                // says recording cannot be shorter than 3 seconds, and the UI goes back to its
                // idle layout on the main thread.
                if (elapsedTime < 3000) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MySpaceRecordActivity.this, "录制时间不能少于3秒", Toast.LENGTH_SHORT).show();
                            titleView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            startRecordImage.setVisibility(View.VISIBLE);
                            endRecordImage.setVisibility(View.GONE);
                            progressBar.setProgress(0);
                        }
                    });
                } else {
                    launchNextActivity(path);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Resets the UI at once, then waits one second on a separate thread before opening
     * MySpaceRecordNextActivity with request code 456. The intent carries the path, the limit in
     * milliseconds and the limit in seconds.
     */
    private void launchNextActivity(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
                titleView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                startRecordImage.setVisibility(View.VISIBLE);
                endRecordImage.setVisibility(View.GONE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MySpaceRecordActivity.this, MySpaceRecordNextActivity.class);
                                intent.putExtra("path", path);
                                intent.putExtra("maxTime", maxDuration);
                                intent.putExtra("maxVoiceLength", videoLengthSeconds);
                                startActivityForResult(intent, 456);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picked URI is resolved to a filesystem path through the DATA column of the media
            // query.
            Uri videoUri = data.getData();
            Cursor cursor = getContentResolver().query(videoUri, null, null, null, null);
            cursor.moveToFirst();
            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            cursor.close();


            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                // Below API 24 the path is parsed as a URI directly; from API 24 on it goes
                // through this package's FileProvider authority.
                if (Build.VERSION.SDK_INT < 24) {
                    media.setDataSource(MySpaceRecordActivity.this, Uri.parse(fileName));
                } else {
                    File file = new File(fileName);
                    Uri uri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", file);
                    Log.i("videoUrl", videoUri.getPath());
                    media.setDataSource(MySpaceRecordActivity.this, uri);
                }

                // The duration is returned in milliseconds as a string. With a 30000 limit, both
                // 2500 and 31000 are rejected with the same toast, while 12000 is returned to the
                // caller.
                String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                if (Integer.parseInt(duration) < 3000) {
                    CommonUtils.showToastMessage("请选择3~" + videoLengthSeconds + "秒内的视频");
                    media.release();
                } else if (Integer.parseInt(duration) > maxDuration) {
                    CommonUtils.showToastMessage("请选择3~" + videoLengthSeconds + "秒内的视频");
                    media.release();
                } else {
                    media.release();
                    Intent videoIntent = new Intent();
                    videoIntent.putExtra("path", fileName);
                    setResult(RESULT_OK, videoIntent);
                    finish();
                }

            } catch (Exception e) {
                // Any failure, such as a null duration making parseInt throw, shows a
                // video-file-error toast and releases the retriever.
                e.printStackTrace();
                CommonUtils.showToastMessage("视频文件错误");
                try { media.release(); } catch (java.io.IOException e1) { e1.printStackTrace(); }

            }


        }
        // Result from MySpaceRecordNextActivity: its path is forwarded to this activity's caller
        // and this screen closes.
        if (requestCode == 456 && resultCode == RESULT_OK && data != null) {
            String tempPath = data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", tempPath);
            setResult(RESULT_OK, intent);
            finish();

        }

    }
}
