/*
 * A vertical wheel whose rows come from an AbstractWheelTextAdapter. It shows visibleItems rows
 * with the current item in the middle between two lines. A drag moves the rows; each time another
 * row passes the middle the current item changes and the changing listeners are told (old and new
 * position). A fling keeps the wheel moving, and when it comes to rest it snaps to the current
 * item. The scrolling listeners hear when a drag starts and when the wheel has snapped.
 * setCurrentItem selects a row directly and tells the changing listeners too.
 */
package com.ixronor.partner.view.wheelview1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixronor.partner.view.wheelview1.adapters.AbstractWheelTextAdapter;

import java.util.LinkedList;
import java.util.List;

public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 200;

    private AbstractWheelTextAdapter viewAdapter;
    /** 已创建的行，按位置缓存；换adapter时清空 */
    private final SparseArray<View> itemViews = new SparseArray<View>();

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private int itemHeight;
    /** 当前项偏离中间位置的像素，向下为正 */
    private int scrollingOffset = 0;

    /**
     * Pairs the notifications, so scrolling listeners get one finish for each start.
     */
    private boolean isScrollingPerformed = false;
    private boolean snapping = false;
    private Scroller scroller;
    /**
     * Fling and snap run the Scroller from 0 in relative terms. computeScroll passes the change
     * since this value to doScroll.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float lastTouchY;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A starting height of 40dp. onMeasure can raise it to fit the current row but never
        // lowers it.
        itemHeight = dp(40);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        linePaint.setColor(Color.parseColor("#dddddd"));
        linePaint.setStrokeWidth(dp(1));
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The count is not checked; it changes both the measured height and how many rows onDraw
        // draws.
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemViews.clear();
        scroller.forceFinished(true);
        snapping = false;
        scrollingOffset = 0;
        int old = currentItem;
        // The current item is clamped to the new count. For example, item 8 with a 5-item adapter
        // becomes 4 and listeners hear (8, 4). An empty adapter gives max(0, -1) = 0 and no
        // notification.
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        if (old != currentItem && getItemsCount() > 0) {
            notifyChangingListeners(old, currentItem);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 选中某一项，选中项改变时通知OnWheelChangedListener
     */
    public void setCurrentItem(int index) {
        // Ignored without an adapter or with no items.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        scroller.forceFinished(true);
        snapping = false;
        scrollingOffset = 0;
        // Ends any drag or fling first, so scrolling listeners hear that it finished before the
        // jump.
        finishScrolling();
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
        invalidate();
    }

    private void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            // No convertView or parent is passed, so each position is built fresh once. The
            // adapter returns null for an out-of-range index, which is not cached.
            view = viewAdapter.getItem(index, null, null);
            if (view != null) {
                itemViews.put(index, view);
            }
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = dp(80);
        }
        // The current row is measured at the exact width and unbounded height. itemHeight only
        // grows to fit it.
        if (currentItem < getItemsCount()) {
            View view = getItemView(currentItem);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
            }
        }
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int count = getItemsCount();
        // For example, visibleItems 5 gives 3, so rows current-3..current+3 are drawn: one extra
        // on each side for rows sliding in.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View view = getItemView(i);
            if (view == null) {
                continue;
            }
            // The rows are not children of this view, so each one is measured, laid out and drawn
            // by hand at the exact row size.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            // For example, centerY 100, itemHeight 40, row current+1 and offset -15 give a top of
            // 100 - 20 + 40 - 15 = 105.
            float top = centerY - itemHeight / 2f + (i - currentItem) * itemHeight + scrollingOffset;
            canvas.save();
            canvas.translate(0, top);
            view.draw(canvas);
            canvas.restore();
        }
        // The lines are drawn after the rows so they stay on top.
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, lineTop, width, lineTop, linePaint);
        canvas.drawLine(0, lineBottom, width, lineBottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes touches, so nothing reaches views behind it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                snapping = false;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Unlike the other wheel, the delta is positive when the finger moves down. That
                // moves the offset toward earlier items.
                int delta = (int) (y - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    // lastTouchY is kept when the whole-pixel delta is 0, so sub-pixel moves add
                    // up until they reach a pixel.
                    lastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocityY) > minFlingVelocity) {
                    startScrolling();
                    lastScrollY = 0;
                    int range = itemHeight * getItemsCount();
                    // The fling starts at 0 with bounds of ± one wheel's height in pixels. The
                    // velocity keeps its sign because the offset grows with the finger. doScroll
                    // stops the fling at either end.
                    scroller.fling(0, 0, 0, velocityY, 0, 0, -range, range);
                    invalidate();
                } else {
                    justify();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    /**
     * 滚动delta像素（向下为正）；经过中间位置的行成为当前项
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        scrollingOffset += delta;
        // Each time the offset passes half a row, the current item steps and the offset is rebased
        // by a row. For example, itemHeight 40 and offset 25 step to current-1 with offset -15.
        // The loops handle deltas of many rows from a fast fling and stop at the first or last
        // item.
        while (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            scrollingOffset -= itemHeight;
            changeCurrentItem(currentItem - 1);
        }
        while (scrollingOffset < -itemHeight / 2 && currentItem < count - 1) {
            scrollingOffset += itemHeight;
            changeCurrentItem(currentItem + 1);
        }
        // 两端最多拉出一行，松手后回弹
        if (scrollingOffset > itemHeight) {
            scrollingOffset = itemHeight;
            scroller.forceFinished(true);
        } else if (scrollingOffset < -itemHeight) {
            scrollingOffset = -itemHeight;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        // Listeners hear every step, so a long fling reports each row it passes.
        notifyChangingListeners(old, index);
    }

    /**
     * 对齐到当前项
     */
    private void justify() {
        if (scrollingOffset != 0) {
            snapping = true;
            lastScrollY = 0;
            // Scrolls by -offset from 0; an offset of 15 gives a scroll of -15 over 200ms, ending
            // with the current row centred.
            scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_DURATION);
            invalidate();
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        snapping = false;
        // A finish is sent only after a start, so setCurrentItem or an untouched snap stays
        // silent.
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            // Turns the Scroller's relative Y into a step for doScroll.
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                if (snapping) {
                    // Zeroing the offset drops any pixel left over from the integer steps.
                    scrollingOffset = 0;
                    finishScrolling();
                } else {
                    // A finished fling starts the snap to the current item.
                    justify();
                }
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private int dp(float value) {
        // The result is truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
