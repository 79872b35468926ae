/*
 * Counts down on a 100 ms tick and rewrites a button's text as the prefix followed by the
 * remaining time in the largest fitting pair of units. Finishing leaves the last text in place.
 */
package com.ixronor.partner.Utiils;

import android.os.CountDownTimer;
import android.widget.Button;

//倒计时
public class ButtonCountDownTimer extends CountDownTimer {

    private String prefix;

    private Button button;

    public ButtonCountDownTimer(Button button, long millisInFuture, String prefix) {
        super(millisInFuture, 100);
        this.button = button;
        this.prefix = prefix;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int seconds = (int) (millisUntilFinished / 1000);
        int mins = seconds / 60;
        int hours = mins / 60;
        // Under one hour shows minutes and seconds, under one day hours and minutes, and otherwise
        // days and hours; 5400000 ms left gives mins 90, so the text shows 1小时30分.
        if (seconds < 60 * 60) {
            button.setText(prefix + "(" + seconds / 60 + "分" + (seconds % 60)
                    + "秒)");
        } else if (mins < 60 * 24) {
            button.setText(prefix + "(" + mins / 60 + "小时" + (mins % 60) + "分)");
        } else {
            button.setText(prefix + "(" + hours / 24 + "天" + hours % 24 + "小时)");
        }

    }

    @Override
    public void onFinish() {
    }
}
