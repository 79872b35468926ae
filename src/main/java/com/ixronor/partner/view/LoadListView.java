/*
 * A ListView that loads more items in three ways: when the user pulls past the bottom, taps the
 * footer, or, if auto loading is on, stops scrolling at the end. Dragging up while the footer is
 * the last visible item stretches the footer's bottom margin. Past 50 the footer shows state 1,
 * and releasing there starts a load in state 2. resetFooter then animates the margin back to 0
 * with a Scroller that computeScroll drives. The list registers itself as its own scroll listener
 * and forwards each event to the caller's listener.
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 支持上拉加载更多的ListView
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * -1 means no touch position is tracked. onTouchEvent sets it from the first event it sees and
     * resets it when a gesture ends.
     */
    private float lastTouchY = -1; // save event y
    private Scroller scroller; // used for scroll back
    private AbsListView.OnScrollListener scrollListener; // user's
                                                                // scroll listener
    private int totalItemCount;
    private boolean footerAdded = false;
    private boolean pullRefreshEnabled = false;
    private RelativeLayout refreshLayout;
    private XHeaderView headerView;
    private TextView refreshTimeView;

    private boolean refreshing = false;

    private boolean pullLoadEnabled = true;
    private XFooterView footerView;
    private LinearLayout footerContainer;
    private boolean autoLoadEnabled = false;

    private boolean loading = false;
    /**
     * resetFooter sets this to SCROLLBACK_FOOTER before it starts the scroller, so computeScroll
     * applies each animation step to the footer margin.
     */
    private int scrollTarget;
    /**
     * 回滚目标：底部
     */
    private static final int SCROLLBACK_FOOTER = 1;
    private OnLoadListener loadMoreListener;

    public LoadListView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 初始化相应的View
     */
    private void initViews(Context context) {
        setScrollBarSize(0);//滚动条尺寸设为0
        scroller = new Scroller(context, new DecelerateInterpolator());
        // This calls super because this class overrides setOnScrollListener so that it only stores
        // the caller's listener. Without this call the list would never receive onScroll or
        // onScrollStateChanged.
        super.setOnScrollListener(this);
        setVerticalScrollBarEnabled(false);//设置滚动条不可见
        //初始化Footer


        footerView = new XFooterView(context);
       footerContainer = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        footerContainer.addView(footerView, layoutParams);
    }



    @Override
    public void setAdapter(ListAdapter adapter) {
        // footerAdded keeps the container from being added twice when the adapter is replaced. The
        // container is added before super.setAdapter so the list includes it.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerContainer);
        }
        super.setAdapter(adapter);
    }

    /**
     * 是否下拉刷新
     *
     * @param pullRefreshEnable true为下拉刷新,否则false
     */
    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        pullRefreshEnabled = pullRefreshEnable;
        if (refreshLayout != null) {
            refreshLayout.setVisibility(pullRefreshEnabled ? VISIBLE : INVISIBLE);//控制可见的几个参数- VISIBLE、INVISIBLE、GONE
        }
    }

    /**
     * 设置是否允许上拉加载
     *
     * @param pullLoadEnable 是否允许上拉加载
     */
    public void setPullLoadEnable(boolean pullLoadEnable) {
        pullLoadEnabled = pullLoadEnable;
        if (!pullLoadEnabled) {
            footerView.setBottomMargin(0);
            footerView.hide();
            footerView.setPadding(0,10,0,10);
            footerView.setOnClickListener(null);
        } else {
            // Footer states used in this class are 0 at rest or after a load stops, 1 while pulled
            // past 50, and 2 while loading. Enabling also clears loading, and a tap on the footer
            // then starts a load.
            loading = false;
            footerView.setPadding(0,0,0,0);
            footerView.show();
            footerView.showLoadMore();
            footerView.setState(0);
            // both "pull up" and "click" will invoke load more.
            footerView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }
    /**
     * 隐藏加载更多
     *
     * @param pullLoadEnable 是否允许上拉加载
     */
    public void setonLoadmore(boolean pullLoadEnable) {
        // Only the flag follows the argument. Whatever value is passed, the load-more part is
        // hidden and the click listener is removed.
        pullLoadEnabled = pullLoadEnable;
            footerView.setBottomMargin(0);
            footerView.hideLoadMore();
            footerView.setPadding(0,10,0,10);
            footerView.setOnClickListener(null);


    }

    /**
     * 到底部是否自动加载
     * @param autoLoadEnable 自动加载
     */
    public void setAutoLoadEnable(boolean autoLoadEnable) {
        autoLoadEnabled = autoLoadEnable;
    }

    public void stopLoadMore() {
        // Clearing loading lets updateFooterMargin change the footer state again on the next pull.
        if (loading) {
            loading = false;
            footerView.setState(0);
        }
    }



    public void setRefreshTime(String time) {
        if (refreshTimeView != null) {
            refreshTimeView.setText(time);
        }
    }


    public void setXListViewListener(OnLoadListener listener) {
        loadMoreListener = listener;
    }

    private void notifyScrollListener() {
        if (scrollListener instanceof ScrollFinishListener) {
            ScrollFinishListener scrollFinishListener = (ScrollFinishListener) scrollListener;
            scrollFinishListener.onScrollFinished(this);
        }
    }

    private void updateFooterMargin(float deltaY) {//footer的状态设置
        // Example: starting from margin 0, a 90 px upward drag adds -(-90)/1.8 = 50. That is not
        // above 50, so the state stays 0, and any further upward drag makes it 1. While a load
        // runs the state is left alone, but the margin still changes.
        int bottonMargin = footerView.getBottomMargin() + (int) deltaY;
        if (pullLoadEnabled && !loading) {
            if (bottonMargin > 50) { // 超过50SHOW-MORE
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(bottonMargin);
    }

    private void resetFooter() {//footer回弹到初始位置
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollTarget = SCROLLBACK_FOOTER;
            // Animates the margin from its current value to 0 over 400 ms. invalidate leads to
            // computeScroll, which applies each step.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    private void startLoadMore() {
        loading = true;
        footerView.setState(2);
        callLoadMore();
    }



    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Handles a gesture whose ACTION_DOWN never reached this method, so the first delta is
        // measured from the first event seen.
        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();
                // deltaY is negative when the finger moves up. Stretching starts only with an
                // upward drag at the end of the list, but once the margin is above 0 a downward
                // drag shrinks it again. Dividing by 1.8 makes the footer move more slowly than
                // the finger.
                if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {//通过这个限制deltaY的值
                    updateFooterMargin(-deltaY / 1.8f);//控制底部效果
                }
                break;
            default:
                // Any action other than DOWN or MOVE, such as UP or CANCEL, ends the gesture. A
                // release past 50 starts a load, and at the end of the list the footer springs
                // back.
                lastTouchY = -1; // reset
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (pullLoadEnabled && footerView.getBottomMargin() > 50) {
                        startLoadMore();
                    }
                    resetFooter();//此方法通过scroller实现
                }
                break;
        }
        boolean flag = false;
        // Exceptions from ListView's own touch handling are swallowed, and the event is then
        // reported as not handled.
        try {//忽略父类触摸处理中抛出的异常
            flag = super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return flag;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                headerView.setVisibleHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            // postInvalidate requests another frame, so computeScroll runs again until the
            // scroller finishes; a ScrollFinishListener is notified on every frame.
            postInvalidate();
            notifyScrollListener();

        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount() includes the footer, so auto loading starts only when the footer is the
            // last visible row.
            if (autoLoadEnabled && !loading && getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Saved for onTouchEvent, which compares it with the last visible position to detect that
        // the end of the list is on screen.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 加载更多
     */
    private void callLoadMore() {
        if (pullLoadEnabled && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Interface for callbacks when a scroll has finished.
     */
    public interface ScrollFinishListener extends AbsListView.OnScrollListener {
        void onScrollFinished(View scrollView);
    }
    public interface OnLoadListener {
        void onLoadMore();

    }

}
