/*
 * The footer of LoadListView. States: 0 normal ("查看更多", a tap or a pull loads more), 1 ready
 * (pulled past the threshold, "松开载入更多"), 2 loading (progress and "正在加载..."). The bottom
 * margin of the content is what a pull stretches. hide/show collapse and restore the content;
 * hideLoadMore/showLoadMore hide and restore the load-more hint inside it.
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixronor.partner.R;

/**
 * 上拉加载更多专用Footer
 */
public class XFooterView extends LinearLayout {

    /**
     * These values match the branches of setState; any value other than 1 or 2 shows the normal
     * "查看更多" text.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private View contentView;
    private ProgressBar progressBar;
    private TextView hintText;

    public XFooterView(Context context) {
        this(context, null);
    }

    public XFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The row is inflated without a parent, so its root layout params from XML are not
        // applied. The full-width, wrap-height params are therefore set after it is added.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.footer_content);
        progressBar = (ProgressBar) moreView.findViewById(R.id.footer_progressbar);
        hintText = (TextView) moreView.findViewById(R.id.footer_hint_text);
    }

    /**
     * 设置当前状态：0 正常，1 松开加载，2 加载中
     */
    public void setState(int state) {
        // The hint is made visible on every state change, so a footer hidden by hideLoadMore shows
        // its text again as soon as a new state is set.
        hintText.setVisibility(View.VISIBLE);
        if (state == STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
            hintText.setText("正在加载...");
        } else if (state == STATE_READY) {
            progressBar.setVisibility(View.GONE);
            hintText.setText("松开载入更多");
        } else {
            progressBar.setVisibility(View.GONE);
            hintText.setText("查看更多");
        }
    }

    public void setBottomMargin(int height) {
        // A negative height is ignored, so the margin never drops below zero; for example, a pull
        // passing -5 leaves the margin as it was.
        if (height < 0) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.bottomMargin = height;
        contentView.setLayoutParams(layoutParams);
    }

    public int getBottomMargin() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        return layoutParams.bottomMargin;
    }

    /**
     * 隐藏footer内容
     */
    public void hide() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // A height of 0 collapses the content but keeps the footer in the list; show sets it back
        // to wrap_content.
        layoutParams.height = 0;
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * 显示footer内容
     */
    public void show() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * 隐藏加载更多
     */
    public void hideLoadMore() {
        // Both the progress bar and the hint are hidden here.
        progressBar.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }

    /**
     * 显示加载更多
     */
    public void showLoadMore() {
        // Only the hint comes back here; the progress bar stays gone until setState(2) shows it.
        hintText.setVisibility(View.VISIBLE);
    }
}
