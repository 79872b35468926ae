/*
 * Plays a video whose path or URL comes from the Intent, with a tap-to-pause surface, a seek bar,
 * and elapsed/total time labels. initViews sizes the SurfaceView to the screen width at the
 * video's aspect ratio. initData prepares a MediaPlayer asynchronously, and its prepared callback
 * starts playback together with a ProgressThread. That thread polls the player every 200 ms, moves
 * the seek bar, and posts message 1 to progressHandler, which renders the elapsed seconds on the
 * main thread. The volatile running flag and interrupt() stop the thread, and onDestroy waits for
 * it before releasing the player.
 */
package com.ixronor.partner.usercenter.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.TimeUtils;
import com.ixronor.partner.base.BaseActivity;

import java.io.IOException;

public class PlayVideoActivity extends BaseActivity {
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private ImageView backImage;
    private ImageView startPlayImage;
    private String path;
    /**
     * Pixel size from the "videoheight" and "videowidth" extras (default 0), used only to compute
     * the view height below.
     */
    private int videoHeight;
    private int videoWidth;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Holds at most one poller; stopProgressThread interrupts it and drops the reference.
     */
    private ProgressThread progressThread;
    private int lastPosition;
    /**
     * Playback position in milliseconds, written by the poller thread and read by progressHandler
     * on the main thread.
     */
    private int currentPosition;
    private int maxDuration = 30000;
    /**
     * Loop condition for ProgressThread, volatile so a write from the main thread is seen by the
     * poller. It is cleared in onPause and onDestroy and set again when a tap resumes playback.
     */
    private volatile Boolean running = true;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_play_video, null);
    }

    @Override
    protected void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.video_view);
        backImage = (ImageView) findViewById(R.id.back_image);
        startPlayImage = (ImageView) findViewById(R.id.start_play);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        currentTimeText = (TextView) findViewById(R.id.current_time);
        totalTimeText = (TextView) findViewById(R.id.total_time);
        progressLayout = (LinearLayout) findViewById(R.id.progress_linear);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.progress_tv);
        path = getIntent().getStringExtra("path");
        videoHeight = getIntent().getIntExtra("videoheight", 0);
        videoWidth = getIntent().getIntExtra("videowidth", 0);
        currentTimeText.setText(TimeUtils.formatSeconds(0));
        totalTimeText.setText(TimeUtils.formatSeconds(0));
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Height-to-width ratio. For a 1280x720 video on a 1080 px wide screen it is 0.5625,
        // giving a 1080 x 607 view after the int cast.
        double scaling = videoHeight * 1.0 / videoWidth;
        // 按比例动态调整视频View的宽和高
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (scaling * screenWidth));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        surfaceHolder = surfaceView.getHolder();
        mediaPlayer = new MediaPlayer();
        try {
            // path is parsed directly as a Uri, so it may point to a stream; prepareAsync returns
            // at once and buffering progress arrives through the listener below.
            mediaPlayer.setDataSource(this, Uri.parse(path));
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(new SurfaceCallback());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    // Polling starts only after playback has started. The seek bar's max is the
                    // duration in milliseconds, so progress values and seekTo share units.
                    startProgressThread();
                    progressLayout.setVisibility(View.GONE);
                    startPlayImage.setVisibility(View.GONE);
                    seekBar.setProgress(0);
                    seekBar.setMax(mediaPlayer.getDuration());
                    currentTimeText.setText(TimeUtils.formatSeconds(0));
                    // The total label gets whole seconds: a 45800 ms clip passes 45.
                    totalTimeText.setText(TimeUtils.formatSeconds(mediaPlayer.getDuration() / 1000));
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    startPlayImage.setVisibility(View.VISIBLE);
                    // The poller is interrupted and the positions reset, so message 1 redraws the
                    // elapsed label from a currentPosition of 0.
                    stopProgressThread();
                    lastPosition = 0;
                    currentPosition = 0;
                    progressHandler.sendEmptyMessage(1);
                    seekBar.setProgress(0);
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.i("progress", percent + "%");
                    // percent is the buffered share of the stream, shown as text in progressText.
                    progressText.setText(percent + "%");
                }
            });
        } catch (IOException e) {
            // A bad data source is only logged; prepareAsync is never reached, so no prepared
            // callback follows.
            e.printStackTrace();
        }
    }

    public void startProgressThread() {
        // A fresh Thread is created on each call because a finished Thread cannot be started
        // again.
        progressThread = new ProgressThread();
        progressThread.start();
    }

    public void stopProgressThread() {
        if (progressThread != null) {
            // The interrupt wakes the poller from Thread.sleep, and the resulting
            // InterruptedException ends its loop through the catch in run().
            progressThread.interrupt();
            progressThread = null;
        }
    }

    @Override
    protected void initListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the poller's own setProgress calls, so only user drags
                // seek. progress is in milliseconds, so 12500 shows as 12 seconds.
                if (progress >= 0 && fromUser) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                        lastPosition = progress;
                        currentTimeText.setText(TimeUtils.formatSeconds(progress / 1000));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN toggles play and pause. Returning true consumes the gesture so
                // its later events also come here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            startPlayImage.setVisibility(View.VISIBLE);
                        } else {
                            // Resuming re-arms running after onPause cleared it, and restarts the
                            // poller if the previous one has already exited.
                            running = true;
                            if (progressThread == null || !progressThread.isAlive()) {
                                startProgressThread();
                            }
                            mediaPlayer.start();
                            startPlayImage.setVisibility(View.GONE);
                        }
                        break;
                }
                return true;
            }
        });
    }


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
        running = false;
        // The reference is kept before stopProgressThread nulls the field, so join can wait until
        // the poller stops reading mediaPlayer before it is released.
        ProgressThread thread = progressThread;
        stopProgressThread();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing running lets the poller exit within one 200 ms sleep. The player is only
        // paused, so a later tap can resume it from the same position.
        running = false;
        if (mediaPlayer != null) {
            startPlayImage.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
        }
    }

    public class ProgressThread extends Thread {
        @Override
        public void run() {
            try {
                while (running) {
                    // Positions are read only while playing, so a paused video leaves the bar and
                    // label where they were.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        currentPosition = mediaPlayer.getCurrentPosition();
                        Log.i("current", "" + currentPosition);
                        Log.i("currentlast", "" + lastPosition);
                        // The seek bar is set from this background thread, while the time label
                        // goes through progressHandler.
                        seekBar.setProgress(currentPosition);
                        lastPosition = currentPosition;
                        progressHandler.sendEmptyMessage(1);
                    }
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                // Any exception, including the interrupt from stopProgressThread, ends the thread
                // after being logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the activity on the main thread, so its messages run there. Message 1, the only
     * one handled, shows currentPosition in whole seconds.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    currentTimeText.setText(TimeUtils.formatSeconds(currentPosition / 1000));
                    break;
            }
        }
    };
}
