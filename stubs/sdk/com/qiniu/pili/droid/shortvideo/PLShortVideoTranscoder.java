/*
 * Stand-in for Qiniu's com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder (Qiniu short video
 * SDK, not served by any registry; no served package offers a video codec). transcode() writes the
 * destination file from the source on a worker thread: a plain copy of the source's bytes, so
 * width, height, bitrate and reverse play no part. Progress (0..1) and the outcome reach the
 * listener on the main thread: onSaveVideoSuccess(destination), or onSaveVideoFailed with 13 (the
 * source is missing, empty or unreadable), 14 (source and destination are one file) or 15 (the
 * destination cannot be written, e.g. no space left).
 */
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PLShortVideoTranscoder {
    private static final int ERROR_NO_VIDEO = 13;
    private static final int ERROR_SAME_FILE = 14;
    private static final int ERROR_WRITE = 15;

    private final String srcFilePath;
    private final String dstFilePath;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PLShortVideoTranscoder(Context context, String srcFilePath, String dstFilePath) {
        this.srcFilePath = srcFilePath;
        this.dstFilePath = dstFilePath;
    }

    /** Starts writing the destination; false (and no callback) when a transcode is impossible to start. */
    public boolean transcode(int width, int height, int encodingBitrate, boolean reverse, final PLVideoSaveListener listener) {
        if (listener == null || srcFilePath == null || dstFilePath == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(listener);
            }
        }, "PLShortVideoTranscoder").start();
        return true;
    }

    private void copy(final PLVideoSaveListener listener) {
        File src = new File(srcFilePath);
        File dst = new File(dstFilePath);
        if (src.getAbsoluteFile().equals(dst.getAbsoluteFile())) {
            failed(listener, ERROR_SAME_FILE);
            return;
        }
        long total = src.length();
        if (!src.isFile() || total == 0) {
            failed(listener, ERROR_NO_VIDEO);
            return;
        }
        File parent = dst.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in;
        try {
            in = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            failed(listener, ERROR_NO_VIDEO);
            return;
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                final int percent = (int) (done * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressUpdate(percent / 100f);
                        }
                    });
                }
            }
        } catch (IOException e) {
            dst.delete();
            failed(listener, ERROR_WRITE);
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSaveVideoSuccess(dstFilePath);
            }
        });
    }

    private void failed(final PLVideoSaveListener listener, final int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSaveVideoFailed(code);
            }
        });
    }
}
