/*
 * Runs a countdown that shows the remaining time as text and fills a circular progress bar with
 * the elapsed share of a separate total. When time runs out it swaps the countdown container for
 * an image. Passing a millisInFuture smaller than totalMillis resumes a countdown partway, with
 * the bar already partly filled.
 */
package com.ixronor.partner.Utiils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronor.partner.view.CircleProgressBar;

//带圆形进度条的倒计时
public class CircleCountDownTimer extends CountDownTimer {

    private TextView timeView;

    private RelativeLayout container;

    private ImageView imageView;

    private CircleProgressBar progressBar;

    private long totalMillis;

    public CircleCountDownTimer(RelativeLayout container, ImageView imageView, TextView timeView,
                                CircleProgressBar progressBar, long millisInFuture, long totalMillis) {
        super(millisInFuture, 100);
        this.timeView = timeView;
        this.container = container;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.totalMillis = totalMillis;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The time view is made unclickable on every tick so it cannot be tapped while counting.
        timeView.setClickable(false);
        int seconds = (int) (millisUntilFinished / 1000);
        int mins = seconds / 60;
        int hours = mins / 60;
        if (seconds < 60 * 60) {
            timeView.setText(seconds / 60 + "分" + (seconds % 60) + "秒");
        } else if (mins < 60 * 24) {
            timeView.setText(mins / 60 + "小时" + (mins % 60) + "分");
        } else {
            timeView.setText(hours / 24 + "天" + hours % 24 + "小时");
        }
        // The remaining share as a percentage is inverted to the elapsed share: 15000 ms left of
        // 60000 gives 25, so the bar targets 75.
        float percent = (float) (millisUntilFinished * 100.0 / totalMillis);
        progressBar.setTargetPercent(100 - percent);
    }

    @Override
    public void onFinish() {
        container.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }
}
