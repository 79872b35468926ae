/*
 * Previews the video at the Intent's "path" extra and lets the user keep it, discard it, or
 * replace it with a video picked from the device gallery. Each onResume reads the path and limits
 * from the launching Intent, builds a Uri, grabs a frame, and prepares a new MediaPlayer that
 * draws onto the SurfaceView once SurfaceCallback receives the surface. onPause releases that
 * player, so every pause/resume cycle rebuilds it. Keeping the video, or picking one whose length
 * is in range, ends the activity with RESULT_OK and a "path" extra. Deleting or rejecting ends it
 * without setting a result.
 */
package com.ixronor.partner.usercenter.activity;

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

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MySpaceRecordNextActivity extends BaseActivity {
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private ImageView backImage;
    private ImageView deleteImage;
    private ImageView startPlayImage;
    private ImageView endPlayImage;
    private ImageView confirmImage;
    private TextView localTextView;
    private TextView cameraTextView;
    private String path;
    private LinearLayout localVideoLayout;
    /**
     * Upper limit in seconds from the "maxVoiceLength" extra (default 30). It is used only to word
     * the rejection toast; the length check itself uses maxVoiceDuration.
     */
    private int maxVoiceLength;
    /**
     * Shared by the back dialog and the gallery dialog. Their button handlers dismiss through the
     * outer field because the listener parameter of the same name shadows it.
     */
    private AlertDialog dialog;
    /**
     * Uri of the video in the form each platform level accepts: a parsed raw path below API 24, a
     * FileProvider content Uri from 24 on.
     */
    private Uri videoUri;
    /**
     * Frame taken on each resume; getFrameAtTime() with no time argument returns a representative
     * frame chosen by the retriever.
     */
    private Bitmap frameBitmap;
    /**
     * Maximum accepted gallery video length in milliseconds, overwritten from the "maxTime" extra
     * (default 30000) on every resume. The minimum is fixed at 3000 in onActivityResult.
     */
    private int maxVoiceDuration = 30000;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_publish_video_dynamic, null);
    }

    @Override
    protected void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.video_view);
        backImage = (ImageView) findViewById(R.id.back_image);
        deleteImage = (ImageView) findViewById(R.id.delete);
        startPlayImage = (ImageView) findViewById(R.id.start_play);
        endPlayImage = (ImageView) findViewById(R.id.end_play);
        confirmImage = (ImageView) findViewById(R.id.comfirm);
        localTextView = (TextView) findViewById(R.id.local_tv);
        cameraTextView = (TextView) findViewById(R.id.camera_tv);
        localVideoLayout = (LinearLayout) findViewById(R.id.video_local);
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceHolder = surfaceView.getHolder();
        mediaPlayer = new MediaPlayer();
        // Read again on every resume, so the launching Intent must carry the path; a null path
        // would make new File(path) throw.
        path = getIntent().getStringExtra("path");
        maxVoiceLength = getIntent().getIntExtra("maxVoiceLength", 30);
        maxVoiceDuration = getIntent().getIntExtra("maxTime", 30000);
        // If the file is gone, the activity closes without a result.
        File file = new File(path);
        if (file.exists()) {
            //适配7.0以上拍摄视频和图片Uri的方法
            if (Build.VERSION.SDK_INT < 24) {
                videoUri = Uri.parse(getIntent().getStringExtra("path"));
            } else {
                // getUriForFile throws unless a FileProvider is declared under this authority and
                // covers the file's directory.
                videoUri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", file);
            }
            try {
                // A separate retriever reads the frame and is released before the player opens the
                // same Uri.
                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                metaRetriver.setDataSource(this, videoUri);
                frameBitmap = metaRetriver.getFrameAtTime();
                metaRetriver.release();
                mediaPlayer.setDataSource(this, videoUri);
                surfaceHolder = surfaceView.getHolder();
                // The callback is registered before the surface exists because the player only
                // gets its display inside surfaceCreated.
                surfaceHolder.addCallback(new SurfaceCallback());
                // prepare() blocks until the player is ready. An IOException from it or from
                // setDataSource lands in the catch below.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        startPlayImage.setVisibility(View.GONE);
                        endPlayImage.setVisibility(View.VISIBLE);
                    }
                });
                // After playback ends, the play button comes back, and start() on a completed
                // player plays from the beginning again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        startPlayImage.setVisibility(View.VISIBLE);
                        endPlayImage.setVisibility(View.GONE);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // The file cannot be read as video, so the user is told and the activity closes
                // without a result.
                CommonUtils.showToastMessage("视频文件错误");
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding asks first. Confirming closes both this screen and the one registered
                // as "MySpaceRecordActivity".
                dialog = new AlertDialog.Builder(MySpaceRecordNextActivity.this)
                        .setMessage("是否放弃该已录视频？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //关闭上一级页面
                                for (Map.Entry<String, FragmentActivity> listIterator : myapplication.activityMap.entrySet()) {
                                    if (listIterator.getKey().equals("MySpaceRecordActivity")) {
                                        listIterator.getValue().finish();
                                    }
                                }
                                finish();
                                MySpaceRecordNextActivity.this.dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MySpaceRecordNextActivity.this.dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        });
        confirmImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeping the video hands its path back to the caller; the file stays on disk.
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is removed and the activity closes without calling setResult, so the
                // caller receives RESULT_CANCELED.
                CommonUtils.showToastMessage("将清除已录制视频");
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                finish();
            }
        });
        startPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.start();
                startPlayImage.setVisibility(View.GONE);
                endPlayImage.setVisibility(View.VISIBLE);
            }
        });
        endPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.pause();
                startPlayImage.setVisibility(View.VISIBLE);
                endPlayImage.setVisibility(View.GONE);
            }
        });
        localVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gallery pick replaces the current video, so confirming deletes the file before
                // the picker opens.
                dialog = new AlertDialog.Builder(MySpaceRecordNextActivity.this)
                        .setMessage("将清除已录制视频")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                Intent localPictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                // Request code 1 routes the picked item to onActivityResult.
                                startActivityForResult(localPictureIntent, 1);
                                CommonUtils.showToastMessage("可选择3~30秒之内的视频上传");
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MySpaceRecordNextActivity.this.dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    /**
     * Only surfaceCreated does work: it binds the new surface to whichever player the field
     * currently holds.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            mediaPlayer.setDisplay(surfaceHolder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on every pause frees the player while the screen is hidden. onResume always
        // creates a new one rather than reusing this one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from request 1 is handled; a cancelled picker leaves everything as
        // it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri videoUri = data.getData();
            // The picked content Uri is turned into a filesystem path through the MediaStore DATA
            // column. That path is what the caller later receives in "path".
            Cursor cursor = this.getContentResolver().query(videoUri, null, null, null, null);
            cursor.moveToFirst();
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            cursor.close();
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            try {
                // The picked file is opened with the same API-level split as in onResume.
                if (Build.VERSION.SDK_INT < 24) {
                    metaRetriver.setDataSource(this, Uri.parse(url));
                } else {
                    Uri uriForFile = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", new File(url));
                    Log.i("videoUrl", videoUri.getPath());
                    metaRetriver.setDataSource(this, uriForFile);
                }
                // Duration arrives as a string of milliseconds. Parsing it can throw, which the
                // generic catch below handles.
                int videoDuration = Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Example with default limits: a 2500 ms clip fails the 3000 lower bound, and a
                // 15000 ms clip passes and is returned. Both bounds are inclusive, so exactly
                // 30000 ms is accepted.
                if (videoDuration >= 3000 && videoDuration <= maxVoiceDuration) {
                    metaRetriver.release();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("path", url);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    // The message quotes maxVoiceLength in seconds, while the bound checked above
                    // is maxVoiceDuration in milliseconds.
                    CommonUtils.showToastMessage("请选择3~" + maxVoiceLength + "秒内的视频");
                    metaRetriver.release();
                }
                // A rejected video also ends the activity here, without any setResult call.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showToastMessage("视频文件错误");
                // Releasing the retriever can itself throw; that failure is only logged before
                // closing.
                try { metaRetriver.release(); } catch (IOException e1) { e1.printStackTrace(); }
                finish();
            }
        }
    }
}
