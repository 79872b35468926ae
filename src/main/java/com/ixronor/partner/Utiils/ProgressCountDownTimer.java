/*
 * Counts down in whole seconds on a text view while a progress bar shows the elapsed seconds out
 * of totalSeconds. On finish it resets both to their starting display.
 */
package com.ixronor.partner.Utiils;

import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度条倒计时
 */

public class ProgressCountDownTimer extends CountDownTimer {

    private TextView countText;
    private ProgressBar progressBar;
    private int totalSeconds;

    /**
     * @param millisInFuture    毫秒级的倒计时周期
     * @param countDownInterval 毫秒级的倒计时间隔
     */
    public ProgressCountDownTimer(long millisInFuture, long countDownInterval, TextView view, ProgressBar progressBar, int totalSeconds) {
        super(millisInFuture, countDownInterval);
        this.countText = view;
        this.progressBar = progressBar;
        this.totalSeconds = totalSeconds;
    }


    //计时过程显示
    @Override
    public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        countText.setText("" + seconds);
        // Remaining time is truncated to whole seconds: 42500 ms left of a 60-second total shows
        // 42 and sets progress to 18.
        progressBar.setProgress(totalSeconds - Integer.parseInt(seconds + ""));
    }

    //计时完毕时触发
    @Override
    public void onFinish() {
        // Progress 0 and the full total are the starting display, ready for another run.
        progressBar.setProgress(0);
        countText.setText(totalSeconds + "");
    }
}
