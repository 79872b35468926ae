/*
 * Lets the user pick one of three text scales, 0.9, 1 and 1.1, with three buttons or a seek bar
 * whose stops are progress 0, 100 and 200. The bar is first placed from the stored scale that
 * getFontSize returns. Each button moves the bar and calls setFontSize with its scale, and a
 * dragged bar snaps to the nearest stop when released. The confirm and back buttons only close the
 * screen, because setFontSize has already been called at each choice.
 */
package com.ixronor.partner.usercenter.activity;

import android.view.View;
import android.widget.SeekBar;

import com.ixronor.partner.R;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.config.AppConfig;

import java.math.BigDecimal;

/**
 * 字体大小设置
 */

public class FontSetActivity extends BaseActivity {

    /**
     * Last progress the seek bar reported, including changes made by setProgress in code; it is
     * read when a drag ends.
     */
    private int progress;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_font_set, null);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        setupFontSizeControls();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupFontSizeControls() {
        final SeekBar seekbar = (SeekBar) findViewById(R.id.seekbar);
        //根据保存字号修改滑动条百分比
        BigDecimal b = new BigDecimal(getFontSize());
        String fontSize = b.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        if(fontSize.equals("0.9"))seekbar.setProgress(0);
        else if(fontSize.equals("1.0"))seekbar.setProgress(100);
        else if(fontSize.equals("1.1"))seekbar.setProgress(200);
        progress = seekbar.getProgress();


        findViewById(R.id.small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekbar.setProgress(0);
                setFontSize(0.9);
            }
        });
        findViewById(R.id.normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekbar.setProgress(100);
                setFontSize(1);
            }
        });
        findViewById(R.id.big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekbar.setProgress(200);
                setFontSize(1.1);
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //进度发生改变时触发
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FontSetActivity.this.progress = progress;
            }

            //按住时触发
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //放开时触发
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snapping splits the range at the midpoints between stops: a release at 49 goes
                // to 0 with scale 0.9, a release at 120 goes to 100 with scale 1, and 150 or more
                // goes to 200 with scale 1.1.
                if (FontSetActivity.this.progress < 50) {
                    seekBar.setProgress(0);
                    setFontSize(0.9);
                } else if (FontSetActivity.this.progress < 150) {
                    seekBar.setProgress(100);
                    setFontSize(1);
                } else {
                    seekBar.setProgress(200);
                    setFontSize(1.1);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the shared AppConfig.currentTab to 3 whenever this screen is destroyed, however it was
        // closed.
        AppConfig.currentTab = 3;
    }
}
