/*
 * Preview screen for a recorded video: it plays the file named by the "path" extra on a
 * SurfaceView and offers discard, delete, replace-from-gallery and confirm actions. onResume
 * builds a new MediaPlayer and pulls one frame each time the screen comes back, and onPause
 * releases the player, so the player only exists between those two calls. Confirm, or a gallery
 * pick whose length passes the range check in onActivityResult, sends a JPEG of the frame and the
 * file path to PublishVideoDynamic2Activity. The allowed length comes from the "maxTime" extra in
 * milliseconds and the "maxVoiceLength" extra in seconds, each defaulting to 30 seconds.
 */
package com.ixronor.partner.dynamic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class PublishVideoDynamicActivity extends BaseActivity {

    private SurfaceView surfaceView;
    private ImageView backImage;
    private ImageView deleteImage;
    private ImageView playImage;
    private ImageView pauseImage;
    private ImageView confirmImage;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private Uri videoUri;
    private TextView cameraTv;
    private TextView localTv;
    private String videoPath;
    private Bitmap frameBitmap;
    private LinearLayout localVideoLayout;
    /**
     * Upper bound in milliseconds on a picked video's duration; onResume overwrites it from the
     * "maxTime" extra.
     */
    private int maxDurationMs = 30000;
    /**
     * The same limit in seconds, used only in the toast text when a picked video is out of range.
     */
    private int maxSeconds;
    /**
     * The dialog is stored in a field so the button handlers inside it can dismiss it.
     */
    private AlertDialog confirmDialog;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_publish_video_dynamic, null);
    }

    @Override
    protected void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.video_view);
        backImage = (ImageView) findViewById(R.id.back_image);
        deleteImage = (ImageView) findViewById(R.id.delete);
        playImage = (ImageView) findViewById(R.id.start_play);
        pauseImage = (ImageView) findViewById(R.id.end_play);
        confirmImage = (ImageView) findViewById(R.id.comfirm);
        localTv = (TextView) findViewById(R.id.local_tv);
        cameraTv = (TextView) findViewById(R.id.camera_tv);
        localVideoLayout = (LinearLayout) findViewById(R.id.video_local);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Player setup sits in onResume, not initData, because onPause releases the player and a
        // fresh one is needed each time the screen is shown.
        surfaceHolder = surfaceView.getHolder();
        mediaPlayer = new MediaPlayer();
        videoPath = getIntent().getStringExtra("path");
        maxSeconds = getIntent().getIntExtra("maxVoiceLength", 30);
        maxDurationMs = getIntent().getIntExtra("maxTime", 30000);
        File videoFile = new File(videoPath);
        // If the recorded file is gone the screen closes at once, since there is nothing to
        // preview or publish.
        if (videoFile.exists()) {
            // Before API 24 the path is parsed directly as a Uri; from 24 on, the file is wrapped
            // in a content Uri through the app's FileProvider authority.
            if (Build.VERSION.SDK_INT < 24) {
                videoUri = Uri.parse(getIntent().getStringExtra("path"));
            } else {
                videoUri = FileProvider.getUriForFile(PublishVideoDynamicActivity.this, "com.ixronor.partner.fileprovider", videoFile);
            }
            try {
                MediaMetadataRetriever media = new MediaMetadataRetriever();    //创建MediaMetadataRetriever对象
                media.setDataSource(PublishVideoDynamicActivity.this, videoUri);
                // This frame is what confirmImage later compresses and hands to the next screen,
                // so it has to be taken here before the user can confirm.
                frameBitmap = media.getFrameAtTime();
                media.release();
                mediaPlayer.setDataSource(PublishVideoDynamicActivity.this, videoUri);
                surfaceHolder = surfaceView.getHolder();
                // The player gets its display only once the surface exists, through
                // DisplayCallback.surfaceCreated.
                surfaceHolder.addCallback(new DisplayCallback());
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        playImage.setVisibility(View.GONE);
                        pauseImage.setVisibility(View.VISIBLE);
                    }
                });
                // At the end of playback the play button comes back so the video can be replayed.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playImage.setVisibility(View.VISIBLE);
                        pauseImage.setVisibility(View.GONE);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog = new AlertDialog.Builder(PublishVideoDynamicActivity.this).setMessage("是否放弃该已录视频？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discarding also finishes any activity stored under
                                // "RecordedActivity" in the shared activityMap, so the user does
                                // not land back on the recording screen.
                                Map<String, FragmentActivity> activityMap = myapplication.activityMap;
                                Iterator<Map.Entry<String, FragmentActivity>> iterator = activityMap.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, FragmentActivity> next = iterator.next();
                                    if (next.getKey().equals("RecordedActivity")) {
                                        next.getValue().finish();
                                    }
                                }
                                finish();

                                confirmDialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmDialog.dismiss();
                            }
                        }).create();

                confirmDialog.show();
            }
        });

        confirmImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishVideoDynamicActivity.this, PublishVideoDynamic2Activity.class);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The frame is sent as a JPEG at quality 30 to keep the intent extra small; the
                // next screen decodes and blurs it.
                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                intent.putExtra("bitmap", stream.toByteArray());
                intent.putExtra("path", videoPath);
                startActivity(intent);
            }
        });

        // Deleting removes the file on disk before closing, so it cannot be confirmed later; a
        // missing file is simply skipped.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showToastMessage("将清除已录制视频");
                File file = new File(videoPath);
                if (file.exists()) {
                    file.delete();
                }
                finish();
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.start();
                playImage.setVisibility(View.GONE);
                pauseImage.setVisibility(View.VISIBLE);
            }
        });

        pauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.pause();
                playImage.setVisibility(View.VISIBLE);
                pauseImage.setVisibility(View.GONE);
            }
        });

        localVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog = new AlertDialog.Builder(PublishVideoDynamicActivity.this).setMessage("将清除已录制视频")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing a gallery video replaces the recording, so the recorded
                                // file is deleted before the picker opens with request code 1.
                                File file = new File(videoPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 1);
                                CommonUtils.showToastMessage("可选择3~30秒之内的视频上传");
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmDialog.dismiss();
                            }
                        }).create();

                confirmDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Releasing here as well as in onDestroy frees the decoder while the screen is hidden;
     * onResume then makes a new player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with request code 1 is handled; a cancelled picker leaves the
        // screen unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri selectedVideo = data.getData();
            Cursor cursor = getContentResolver().query(selectedVideo, null, null, null, null);
            String path;
            try {
                // The picked content Uri is turned into a file path through the DATA column,
                // because the next screen and the FileProvider call both work from a path.
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            } finally {
                cursor.close();
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (Build.VERSION.SDK_INT < 24) {
                    Uri uri = Uri.parse(path);
                    retriever.setDataSource(this, uri);
                } else {
                    Uri uri = FileProvider.getUriForFile(PublishVideoDynamicActivity.this, "com.ixronor.partner.fileprovider", new File(path));
                    Log.i("videoUrl", selectedVideo.getPath());
                    retriever.setDataSource(PublishVideoDynamicActivity.this, uri);
                }
                // The duration is read in milliseconds; if it is missing, parseInt throws and the
                // catch below shows an error toast and closes the screen.
                String minutesString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long minutes = Integer.parseInt(minutesString);
                // Accepted range is 3000 ms up to maxDurationMs, so with the defaults a 2500 ms
                // clip is rejected, a 15000 ms clip is passed on, and a 31000 ms clip is rejected.
                if (minutes < 3000 || minutes > maxDurationMs) {
                    CommonUtils.showToastMessage("请选择3~" + maxSeconds + "秒内的视频");
                    retriever.release();
                } else {
                    Bitmap b = retriever.getFrameAtTime();
                    retriever.release();
                    Intent intent2 = new Intent(PublishVideoDynamicActivity.this, PublishVideoDynamic2Activity.class);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                    intent2.putExtra("bitmap", stream.toByteArray());
                    intent2.putExtra("path", path);
                    startActivity(intent2);
                }
                // The screen closes either way: after a rejection the user starts over from the
                // previous screen, and after acceptance the publish screen takes over.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showToastMessage("视频文件错误");
                try { retriever.release(); } catch (java.io.IOException ignored) { }
                finish();
            }
        }
    }

    /**
     * Links the player to the SurfaceView once the surface is created; size changes and surface
     * destruction are not handled.
     */
    private class DisplayCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }
}
