/*
 * Counts down on a TextView used as a "获取" button. Each tick disables clicks and shows the
 * remaining whole seconds; finishing restores the label and clickability.
 */
package com.ixronor.partner.Utiils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * "获取"按钮倒计时类
 */
public class SmsCountDownTimer extends CountDownTimer {
    private TextView textView;
    private int textColor;

    public SmsCountDownTimer(TextView textView, long millisInFuture, long countDownInterval,int textColor) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.textColor = textColor;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.textView.setClickable(false);
        this.textView.setTextColor(textColor);
        // Integer division truncates: 59,600 ms left shows 59秒.
        this.textView.setText(millisUntilFinished/1000+"秒");
    }

    @Override
    public void onFinish() {
        // A textColor of 0 (fully transparent) falls back to opaque white when the countdown
        // finishes.
        if (textColor==0) {
            this.textView.setTextColor(0xFFFFFFFF);
        }else {
            this.textView.setTextColor(textColor);
        }
        this.textView.setText("获取");
        this.textView.setClickable(true);
    }

}
