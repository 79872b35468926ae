/*
 * Wraps a LoadListView in a SwipeRefreshLayout, forwarding list setup calls to the inner list and
 * routing pull-down refresh and load-more to one RefreshLoadListener. A pull-down disables both
 * the layout and the list until stopRefresh enables them again. Touch interception lets a clearly
 * horizontal drag pass to the children instead of starting a refresh.
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class XRefreshLoadmoreListView extends SwipeRefreshLayout implements LoadListView.OnLoadListener  {


    private Context context;
    /**
     * Starts as this view; initView adds the list and the refresh callback to it, and setRefresh
     * can later point it elsewhere.
     */
    private SwipeRefreshLayout refreshLayout;
    private LoadListView listView;
    private RefreshLoadListener listener;
    /**
     * Touch-down position, kept to measure how far a move has travelled.
     */
    private float downY = 0, downX = 0;
    /**
     * Once set, the rest of the gesture is not intercepted; it is reset on down, up and cancel.
     */
    private boolean isHorizontalSwipe = false;

    /**
     * onRefresh2 fires on a pull-down refresh, and onLoadMore fires when the inner list asks for
     * more.
     */
    public interface RefreshLoadListener {
        void onLoadMore();
        void onRefresh2();
    }

    public XRefreshLoadmoreListView(Context context) {
        this(context,null);
    }

    public XRefreshLoadmoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.refreshLayout = this;
        initView();
    }

    @SuppressWarnings("ResourceType")
    private void initView() {
        listView = new LoadListView(context);
        listView.setXListViewListener(this);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(null);
        refreshLayout.addView(listView);
        // 设置下拉时的颜色
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE,
                Color.CYAN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Both are disabled so another pull or list touch cannot overlap the running
                // refresh; stopRefresh must be called to undo this.
                refreshLayout.setEnabled(false);
                listView.setEnabled(false);
                if (null != listener) {
                    listener.onRefresh2();
                }
            }
        });
    }

    public void setDividerHeight(int dividerHeight) {
        listView.setDividerHeight(dividerHeight);
    }

    public void setCacheColorHint(int color) {
        listView.setCacheColorHint(color);
    }

    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    public void addHeaderView(View view) {
        listView.addHeaderView(view);
    }

    public void setDivider(@Nullable Drawable divider) {
        listView.setDivider(divider);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener1) {
        listView.setOnScrollListener(listener1);
    }

    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    public ListView getListView() {
        return listView;
    }

    public void stopLoadMore() {
        listView.stopLoadMore();
    }

    public void setPullLoadEnable(boolean enable) {
        listView.setPullLoadEnable(enable);
    }

    public void setNoPullLoad(boolean enable) {
        listView.setonLoadmore(enable);
    }

    public void setXListViewListener(RefreshLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the spinner and re-enables what the refresh callback disabled.
     */
    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        listView.setEnabled(true);
    }

    @Override
    public void onLoadMore() {
        if (null != listener) {
            listener.onLoadMore();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Example: with the finger down at (100, 100) and a move to (140, 110), the travel is 40
     * sideways and 10 down. If 40 exceeds the touch slop, the gesture is marked horizontal, and
     * this and every later move return false without reaching SwipeRefreshLayout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                isHorizontalSwipe = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHorizontalSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isHorizontalSwipe) {
                    float deltaY = event.getY();
                    float deltaX = event.getX();
                    if (Math.abs(deltaX - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            && Math.abs(deltaX - downX) > Math.abs(deltaY - downY)) {
                        isHorizontalSwipe = true;
                        return intercept;
                    }
                } else {
                    return intercept;
                }
                break;
            default:
                break;
        }
        // Down, up, cancel and moves not yet judged horizontal go to SwipeRefreshLayout, which
        // decides whether to start a pull.
        intercept = super.onInterceptTouchEvent(event);
        return intercept;
    }

    public SwipeRefreshLayout getRefresh() {
        return refreshLayout;
    }

    /**
     * Changes only the layout used by stopRefresh and getRefresh; the list and the refresh
     * callback stay on this view.
     */
    public void setRefresh(SwipeRefreshLayout mSwipeLayout) {
        this.refreshLayout = mSwipeLayout;
    }

}
