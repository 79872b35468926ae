/*
 * Drives one MediaRecorder at a time: startRecording prepares and starts it and schedules
 * updateVolume on a main-looper Handler, which polls the amplitude and re-posts itself every
 * UPDATE_INTERVAL while the same recorder is current. stopRecording and cancelRecording both go
 * through release, which clears mediaRecorder before stopping so the poll and repeated calls find
 * nothing to do. A non-null mediaRecorder therefore always means a started recording, and every
 * take reuses one file path.
 */
package com.ixronor.partner.Utiils;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具：用MediaRecorder录成3gp文件，录音中每100毫秒回调一次音量(0-100)和已录时长(毫秒)，
 * 结束时回调录音文件路径；取消的录音删除文件，不回调。回调都在主线程。
 * 无参构造录到 <外部存储>/record/aaa.3gp（语音评论上传读取这个文件），
 * 带目录的构造录到 <dir>/aaa.3gp。
 */
public class AudioRecorder {
    /**
     * Every recording of an instance writes this one name, replacing the previous take.
     */
    private static final String FILE_NAME = "aaa.3gp";
    private static final long UPDATE_INTERVAL = 100;
    /** 20*log10(32767)：最大振幅对应的分贝数，折算成100 */
    private static final double MAX_DB = 90.3;

    private final String filePath;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private RecordListener recordListener;
    /**
     * uptimeMillis is unaffected by wall-clock changes, so recordTime cannot jump when the user
     * sets the time.
     */
    private long startTime;

    public interface RecordListener {
        /** 录音中：音量0-100，已录时长（毫秒） */
        void onVolumeChanged(double volume, long recordTime);

        /** 录音完成：录音文件路径 */
        void onRecordFinished(String filePath);
    }

    public AudioRecorder() {
        this(Environment.getExternalStorageDirectory() + "/record/");
    }

    public AudioRecorder(String dir) {
        this.filePath = new File(dir, FILE_NAME).getPath();
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /** 开始录音（正在录音时不重复开始） */
    public void startRecording() {
        if (mediaRecorder != null) {
            return;
        }
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        // Removing the old take first means a start that fails leaves no earlier file at the path.
        if (file.exists()) {
            file.delete();
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order (source, format, encoder, file, prepare, start);
            // out-of-order calls throw IllegalStateException, caught below with the other
            // RuntimeExceptions.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("AudioRecorder", "start failed", e);
            // A failed start only logs: mediaRecorder stays null, so no callback follows and a
            // later start can try again.
            recorder.release();
            return;
        }
        mediaRecorder = recorder;
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(updateVolume, UPDATE_INTERVAL);
    }

    /** 结束录音，回调录音文件路径（未在录音时什么也不做） */
    public void stopRecording() {
        // release gives false when nothing is recording or when stop failed and the file was
        // already deleted; in both cases no onRecordFinished follows.
        if (!release(false)) {
            return;
        }
        final String path = filePath;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (recordListener != null) {
                    recordListener.onRecordFinished(path);
                }
            }
        });
    }

    /** 取消录音：删除录音文件，不回调 */
    public void cancelRecording() {
        // When release gives false the file is already gone or there was no recording.
        if (release(true)) {
            new File(filePath).delete();
        }
    }

    /**
     * 停止并释放录音机；录音失败（如时间太短没有数据）时删除文件
     *
     * @return 是否得到了录音文件
     */
    private boolean release(boolean cancel) {
        if (mediaRecorder == null) {
            return false;
        }
        handler.removeCallbacks(updateVolume);
        MediaRecorder recorder = mediaRecorder;
        // Cleared before stop so a poll already running, or a second stop or cancel, sees no
        // recording.
        mediaRecorder = null;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
            if (!cancel) {
                Log.e("AudioRecorder", "stop failed", e);
            }
            new File(filePath).delete();
        }
        // Runs whether stop threw or not, so a failed stop still frees the recorder.
        recorder.release();
        return ok;
    }

    private final Runnable updateVolume = new Runnable() {
        @Override
        public void run() {
            MediaRecorder recorder = mediaRecorder;
            if (recorder == null) {
                return;
            }
            int amplitude;
            try {
                amplitude = recorder.getMaxAmplitude();
            } catch (RuntimeException e) {
                amplitude = 0;
            }
            // amplitude is the peak since the previous poll: 32767 gives 20·log10 ≈ 90.3 dB and
            // volume 100, 1000 gives 60 dB and about 66.4, and 0 or 1 gives 0.
            double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            // min keeps the value at 100 because 20·log10(32767) is slightly above the rounded
            // MAX_DB, so a full-scale peak would come out near 100.01.
            double volume = Math.min(100, db * 100 / MAX_DB);
            long recordTime = SystemClock.uptimeMillis() - startTime;
            if (recordListener != null) {
                recordListener.onVolumeChanged(volume, recordTime);
            }
            // 回调里可能已经结束了录音
            if (mediaRecorder == recorder) {
                handler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
