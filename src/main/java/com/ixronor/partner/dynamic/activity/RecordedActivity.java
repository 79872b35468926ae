/*
 * Drives a video recording screen: one background task records through a camera view while a
 * progress bar counts up to a time limit. The finished recording, or a clip picked from the
 * device's video store, is then handed to a publishing screen. The limit starts at 30 seconds and
 * may be replaced by a value that initData loads from the server. Taps on the UI thread and
 * lifecycle callbacks steer the running task only through the recording, paused and
 * interruptedByLifecycle flags, which the task loop polls. Clips under 3 seconds are rejected on
 * both paths, and picked clips longer than the limit are rejected too.
 */
package com.ixronor.partner.dynamic.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecordedActivity extends BaseActivity implements View.OnClickListener, CameraRecorder.RecordListener {

    private CameraView cameraView;
    private RelativeLayout titleView;
    private ProgressBar progressBar;
    private ImageView cancelImage;
    private LinearLayout cameraSwitch;
    private ImageView startRecord;
    private ImageView endRecord;
    private LinearLayout videoLocal;
    private LinearLayout videoCamera;
    /**
     * Limit in milliseconds and also the progress bar's maximum; it is 30 * 1000 = 30000 until a
     * server value replaces it, so 15 seconds from the server gives 15000.
     */
    private int maxRecordTime = 30 * 1000;
    /**
     * Volatile because the UI thread writes these flags and the recording task reads them on the
     * executor thread; paused marks a user pause, and recording keeps the task's loop running.
     */
    private volatile boolean paused = false;
    private volatile boolean recording = false;
    /**
     * Milliseconds per loop tick: the task sleeps this long and then adds it to elapsed, so a
     * 30000 ms limit takes about 600 ticks.
     */
    private long progressStep = 50;
    /**
     * Counted recording time in ms; a tick is added only while the recording is neither paused nor
     * interrupted, so paused time counts toward neither the limit nor the 3-second minimum.
     */
    long elapsed = 0;
    /**
     * Set when onPause paused an active recording, so onResume resumes only what the lifecycle
     * paused and leaves a user's own pause in place.
     */
    private boolean interruptedByLifecycle = false;
    /**
     * Single-thread executor, so recordTask runs off the UI thread and at most one task runs at a
     * time; it is created in initData and shut down in onDestroy.
     */
    ExecutorService executor;
    private CameraRecorder recorder;
    /**
     * Limit in seconds; it is passed to the publish screen and shown in the message when a picked
     * clip is rejected.
     */
    private int videoLength;//视频播放最大时长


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
        cameraSwitch = findViewById(R.id.camera_switch);
        startRecord = findViewById(R.id.start_record);
        endRecord = findViewById(R.id.end_record);
        videoLocal = findViewById(R.id.video_local);
        videoCamera = findViewById(R.id.video_camera);
        cancelImage.setOnClickListener(this);
        cameraSwitch.setOnClickListener(this);
        startRecord.setOnClickListener(this);
        endRecord.setOnClickListener(this);
        videoLocal.setOnClickListener(this);
        videoCamera.setOnClickListener(this);

        // Default maximum that fits the 30000 ms limit before the server value arrives;
        // loadVideoLength may set it again.
        progressBar.setMax(maxRecordTime);
    }

    @Override
    protected void initData() {
        executor = Executors.newSingleThreadExecutor();
        recorder = CameraRecorder.getInstance();
        recorder.setCallback(this);

        loadVideoLength();
    }

    /**
     * Fetches the allowed length on an IO thread and handles the result on the main thread, which
     * onSuccess needs because it touches the progress bar.
     */
    private void loadVideoLength() {
        ApiClient.getApiServiceWithoutInit().getVideoLength().subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {
                // Keeps the seconds value in step with the current millisecond limit, e.g. 30000 /
                // 1000 = 30 by default.
                videoLength = maxRecordTime / 1000;
            }

            @Override
            public void onSuccess(BaseBean<Object> integerBaseResp) {
                // The response is turned back into JSON text and applied only when that text
                // contains the key, read from the top level. If the key appears only in a nested
                // object, getInt throws JSONException, which is caught and leaves both limits
                // unchanged. Example: {"videoLength":15} gives 15 seconds, 15000 ms and a bar
                // maximum of 15000.
                String json = CommonUtils.toJsonString(integerBaseResp);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (json.contains("videoLength")) {
                        videoLength = jsonObject.getInt("videoLength");
                        maxRecordTime = videoLength * 1000;
                        progressBar.setMax(maxRecordTime);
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
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown accepts no new tasks but lets a running recordTask finish its loop.
            executor.shutdown();
        }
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
        // The camera view resumes first; the recording continues only if onPause was what paused
        // it.
        if (recording && interruptedByLifecycle) {
            cameraView.resumeRecord(true);
            interruptedByLifecycle = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses an active recording that the user has not already paused, before the view's own
        // onPause, and marks it so onResume undoes only this pause; lifecycle pauses pass true,
        // taps pass false.
        if (recording && !paused) {
            cameraView.pauseRecord(true);
            interruptedByLifecycle = true;
        }
        cameraView.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_image:
                finish();
                break;
            case R.id.camera_switch:
                cameraView.switchCamera();
                break;
            case R.id.start_record:
                // The first tap starts the background task; while recording, later taps switch
                // between user pause and resume, tracked in paused.
                if (!recording) {
                    executor.execute(recordTask);
                } else {
                    if (!paused) {
                        cameraView.pauseRecord(false);
                        paused = true;
                    } else {
                        cameraView.resumeRecord(false);
                        paused = false;
                    }
                }
                titleView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                startRecord.setVisibility(View.GONE);
                endRecord.setVisibility(View.VISIBLE);
                videoLocal.setVisibility(View.GONE);
                videoCamera.setVisibility(View.GONE);
                break;
            case R.id.end_record:


                // Clearing the flag makes recordTask's loop exit at its next check; the task then
                // stops the recorder and either rejects a clip under 3 seconds or moves on to
                // publishing.
                recording = false;
                videoLocal.setVisibility(View.VISIBLE);
                videoCamera.setVisibility(View.VISIBLE);

                break;


            /* 本地上传 */
            case R.id.video_local:
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore
                        .Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
                CommonUtils.showToastMessage("可选择3~30秒之内的视频上传");
                break;


        }
    }

    Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            // Flags are reset here on the executor thread, so recording becomes true only once the
            // task actually runs.
            recording = true;
            paused = false;
            interruptedByLifecycle = false;
            elapsed = 0;
            long startTime = System.currentTimeMillis();
            final String path = CacheFileUtils.getFilePath("record/", "HHH.mp4");
            try {
                //设置存放路径
                cameraView.setSavePath(path);
                cameraView.startRecord();
                // With a 30000 ms limit the last tick runs at elapsed 30000 and the loop ends at
                // 30050; it ends earlier once the end button clears recording.
                while (elapsed <= maxRecordTime && recording) {
                    if (!paused && !interruptedByLifecycle) {
                        progressBar.setProgress((int) elapsed);
                        Thread.sleep(progressStep);
                        elapsed += progressStep;
                    }
                }
                recording = false;
                cameraView.stopRecord();
                // Minimum of 3000 ms of counted time: a stop at elapsed 2500 resets the controls
                // and returns without publishing.
                if (elapsed < 3 * 1000) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RecordedActivity.this, "录制时间不能少于3秒", Toast
                                    .LENGTH_SHORT).show();

                            titleView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            startRecord.setVisibility(View.VISIBLE);
                            endRecord.setVisibility(View.GONE);
                            progressBar.setProgress(0);
                        }
                    });
                    return;
                }
                goToPublish(path);

            } catch (Exception e) {
                e.printStackTrace();
                recording = false;
                paused = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RecordedActivity.this, "录制失败", Toast.LENGTH_SHORT).show();
                        titleView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        startRecord.setVisibility(View.VISIBLE);
                        endRecord.setVisibility(View.GONE);
                        videoLocal.setVisibility(View.VISIBLE);
                        videoCamera.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                    }
                });
            }

        }
    };

    /**
     * Resets the recording controls on the UI thread, then waits one second on a separate thread
     * before opening the publish screen. It passes the file path, the limit in ms as maxTime and
     * the limit in seconds as maxVoiceLength.
     */
    private void goToPublish(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
                titleView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                startRecord.setVisibility(View.VISIBLE);
                endRecord.setVisibility(View.GONE);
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

                                Intent intent = new Intent(RecordedActivity.this, PublishVideoDynamicActivity.class);
                                intent.putExtra("path", path);
                                intent.putExtra("maxTime", maxRecordTime);
                                intent.putExtra("maxVoiceLength", videoLength);
                                startActivity(intent);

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

        // -1 is Activity.RESULT_OK and request code 1 matches the pick started in onClick; the
        // file path is read from the DATA column of the first row of the picked URI.
        if (requestCode == 1 && resultCode == -1) {
            Uri localVideoUri = data.getData();
            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(localVideoUri, null, null, null, null);
            String videoUri;
            try {
                cursor.moveToFirst();
                videoUri = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Video.Media.DATA));
            } finally {
                cursor.close();
            }

            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                // Below API 24 the path string is parsed as a Uri; from 24 on, the file is wrapped
                // in a content URI under the app's FileProvider authority before the retriever
                // opens it.
                if (Build.VERSION.SDK_INT < 24) {
                    media.setDataSource(this, Uri.parse(videoUri));

                } else {

                    Uri videoUri2 = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", new File
                            (videoUri));
                    Log.i("videoUrl", data.getData().getPath());

                    media.setDataSource(this, videoUri2);
                }
                // The duration comes back as a string of milliseconds, e.g. "12000"; a null or
                // non-numeric value makes parseInt throw, which the catch handles.
                String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int duration1 = Integer.parseInt(duration);
                // Accepts 3000 ms up to the limit inclusive: with the 30000 default, 2500 and
                // 31000 are rejected and the message names the range 3 to videoLength seconds.
                if (duration1 < 3000 || duration1 > maxRecordTime) {
                    CommonUtils.showToastMessage("请选择3~" + videoLength + "秒内的视频");
                    media.release();
                    return;
                }
                // The retriever chooses the frame, which is compressed to JPEG at quality 30 and
                // sent as bytes, together with the path, to the second publish screen.
                Bitmap bitmap = media.getFrameAtTime();
                media.release();


                Intent intent = new Intent(this, PublishVideoDynamic2Activity.class);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                intent.putExtra("bitmap", stream.toByteArray());
                intent.putExtra("path", videoUri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showToastMessage("视频文件错误");
                // Released here as well because the exception may skip the release calls on the
                // normal paths.
                try { media.release(); } catch (java.io.IOException ignored) { }
            }
        }
    }
}
