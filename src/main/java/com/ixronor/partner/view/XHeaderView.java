/*
 * Builds a pull-to-refresh header holding an arrow, a hint text and a progress bar inside a
 * container whose height the caller drives through setVisibleHeight. setState switches between
 * normal, ready and refreshing, swapping the arrow for the spinner while refreshing. The arrow
 * animation it chooses depends on the state being left.
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixronor.partner.R;

/**
 * 下拉刷新专用Header<br/>
 */
public class XHeaderView extends LinearLayout {
  private LinearLayout headerView;
  private ImageView arrowImage;
  private TextView hintText;
  private ProgressBar progressBar;

  private Animation rotateUpAnimation;
  private Animation rotateDownAnimation;

  private static final int ROTATE_ANIM_DURATION = 180;

  public static final int STATE_NORMAL = 0;
  public static final int STATE_READY = 1;
  public static final int STATE_REFRESHING = 2;

  private int state;
  private boolean isRefreshing;
  private final int flipAngle = 180;

  public XHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    state = STATE_NORMAL;
    initView(context);
  }

  private void initView(Context context) {
    // A height of 0 keeps the header collapsed until setVisibleHeight grows it.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, 0);
    headerView = (LinearLayout) LayoutInflater.from(context).inflate(
      R.layout.vw_header, null);
    addView(headerView, layoutParams);
    // Aligns the inner header to the bottom of this layout.
    setGravity(Gravity.BOTTOM);

    arrowImage = (ImageView) findViewById(R.id.header_arrow);
    hintText = (TextView) findViewById(R.id.header_hint_text);
    progressBar = (ProgressBar) findViewById(R.id.header_progressbar);

    // Turns the arrow a half turn about its center; fillAfter keeps it pointing the new way after
    // the 180 ms run, and rotateDownAnimation turns it back.
    rotateUpAnimation = new RotateAnimation(0.0f, -flipAngle,
      Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
    rotateUpAnimation.setDuration(ROTATE_ANIM_DURATION);
    rotateUpAnimation.setFillAfter(true);
    rotateDownAnimation = new RotateAnimation(-flipAngle, 0f,
      Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotateDownAnimation.setDuration(ROTATE_ANIM_DURATION);
    rotateDownAnimation.setFillAfter(true);
  }

  /**
   * 设置当前状态<br/>
   */
  public void setState(int state) {
    if (state == this.state && isRefreshing) {
      // 正在刷新的
      isRefreshing = true;
    } else {
      if (state == STATE_REFRESHING) {
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
      } else {
        arrowImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
      }
      // READY to NORMAL turns the arrow back down, and REFRESHING to NORMAL clears any rotation.
      // Entering READY from another state flips it up, while a repeated READY call does nothing,
      // so the flip is not restarted on every call.
      switch (state) {
      case STATE_NORMAL:
        if (this.state == STATE_READY) {
          arrowImage.startAnimation(rotateDownAnimation);
        }
        if (this.state == STATE_REFRESHING) {
          arrowImage.clearAnimation();
        }
        hintText.setText("Pull to refresh");
        break;
      case STATE_READY:
        if (this.state != STATE_READY) {
          arrowImage.clearAnimation();
          arrowImage.startAnimation(rotateUpAnimation);
          hintText.setText("Release to refresh");
        }
        break;
      case STATE_REFRESHING:
        hintText.setText("Refreshing...");
        break;
      default:
      }
      // Saved last so the checks above compare against the previous state.
      this.state = state;
    }
  }

  /**
   * 设置Header可视的高度<br/>
   */
  public void setVisibleHeight(int height) {
    // Negative heights are clamped to 0.
    int visibleHeight = height;
    if (visibleHeight < 0) {
      visibleHeight = 0;
    }
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView
        .getLayoutParams();
    layoutParams.height = visibleHeight;
    headerView.setLayoutParams(layoutParams);
  }

  /**
   * 获取Header当前可视高度<br/>
   */
  public int getVisibleHeight() {
    // Returns the laid-out height, which may trail a value just set until the next layout pass.
    return headerView.getHeight();
  }
}
