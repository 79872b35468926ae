/*
 * A vertical wheel of text items. It shows VISIBLE_ITEMS rows with the selected one in the middle
 * between two lines, drawn larger and darker. A drag moves the items, a fling keeps them moving,
 * and when the wheel comes to rest it snaps to the nearest item. Each time the selection changes
 * (when the wheel comes to rest on another item, or setItems selects one) the listener gets the
 * index and the text of the selected item.
 */
package com.ixronor.partner.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    /**
     * Sets the measured height to five rows plus padding, for example 5 × 40dp = 200dp. The draw
     * loop also uses it to pick the rows around the middle.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Milliseconds the Scroller takes to slide to the nearest row.
     */
    private static final int SNAP_DURATION = 200;

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String item);
    }

    private final List<String> items = new ArrayList<>();
    /**
     * Changes only when the wheel comes to rest on another row (onStopped) or through setItems.
     * While the wheel moves, the highlighted row is computed from scrollPosition instead.
     */
    private int selectedIndex = 0;
    /** 当前滚动位置（像素）：选中第 i 项时为 i * itemHeight */
    private int scrollPosition = 0;
    private int itemHeight;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float lastTouchY;
    /**
     * True while the Scroller runs a snap rather than a fling. finishScroll uses it to choose
     * between reporting the row and starting a snap.
     */
    private boolean snapping = false;

    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedPaint.setColor(Color.parseColor("#333333"));
        selectedPaint.setTextSize(sp(18));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(Color.parseColor("#999999"));
        normalPaint.setTextSize(sp(15));
        normalPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#dddddd"));
        linePaint.setStrokeWidth(dp(1));
        itemHeight = (int) dp(40);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 设置显示的条目并选中其中一项
     *
     * @param list          条目
     * @param selectedIndex 选中的位置
     */
    public void setItems(List<String> list, int selectedIndex) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Any running fling or snap is stopped first, so computeScroll cannot overwrite the new
        // position.
        scroller.forceFinished(true);
        snapping = false;
        // The index is clamped into the list: with 5 items, 7 becomes 4 and -2 becomes 0. An empty
        // list gives 0.
        this.selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(selectedIndex, items.size() - 1));
        scrollPosition = this.selectedIndex * itemHeight;
        invalidate();
        // The listener is called even when the index did not change, but never for an empty list.
        notifySelected();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        if (listener != null && !items.isEmpty()) {
            listener.onItemSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private int maxScrollPosition() {
        // For example, 5 items of 40px give 160. With 0 or 1 item the result is 0, so the wheel
        // cannot move.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width constraint the wheel falls back to 100dp. The height asks for five
            // rows but follows the parent's spec.
            width = (int) dp(100);
        }
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
        if (items.isEmpty()) {
            return;
        }
        // One extra row is drawn past each edge so rows sliding in are not cut off. For example,
        // scrollPosition 130 with itemHeight 40 gives 3, so first = 3-2-1 = 0 and last = 3+2+1 =
        // 6, clamped to the last index.
        int first = Math.max(0, scrollPosition / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(items.size() - 1, scrollPosition / itemHeight + VISIBLE_ITEMS / 2 + 1);
        // Round(130/40 = 3.25) = 3, so row 3 is drawn in the larger, darker paint.
        int nearest = Math.round(scrollPosition / (float) itemHeight);
        for (int i = first; i <= last; i++) {
            // Row i sits i rows below row 0, shifted up by scrollPosition; at 130, row 3 is
            // centred 10px above the middle.
            float itemCenterY = centerY + i * itemHeight - scrollPosition;
            Paint paint = i == nearest ? selectedPaint : normalPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The ascent is negative, so subtracting half of ascent+descent centres the glyphs on
            // itemCenterY.
            float baseline = itemCenterY - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(items.get(i), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even with no items, so they never reach views behind the wheel.
        if (items.isEmpty()) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Asks the parent not to intercept, so a scrolling container does not take over
                // the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                snapping = false;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Moving the finger up makes y smaller and scrollPosition larger, which moves the
                // wheel toward later items.
                scrollBy((int) (lastTouchY - y));
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocityY) > minFlingVelocity) {
                    // The velocity is negated because scrollPosition grows opposite to the finger.
                    // The fling is bounded to 0..maxScrollPosition, and snapping stays false so
                    // finishScroll snaps once the fling ends.
                    scroller.fling(0, scrollPosition, 0, -velocityY, 0, 0, 0, maxScrollPosition());
                    invalidate();
                } else {
                    snapToNearest();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void scrollBy(int deltaY) {
        scrollPosition = Math.max(0, Math.min(maxScrollPosition(), scrollPosition + deltaY));
        invalidate();
    }

    private void snapToNearest() {
        // For example, 130/40 = 3.25 rounds to row 3, so the target is 120 and the Scroller moves
        // -10 over 200ms. A position already on a row is reported at once.
        int nearest = Math.round(scrollPosition / (float) itemHeight);
        nearest = Math.max(0, Math.min(items.size() - 1, nearest));
        int target = nearest * itemHeight;
        if (target != scrollPosition) {
            snapping = true;
            scroller.startScroll(0, scrollPosition, 0, target - scrollPosition, SNAP_DURATION);
            invalidate();
        } else {
            onStopped(nearest);
        }
    }

    private void onStopped(int index) {
        snapping = false;
        // The listener hears only real changes, so snapping back onto the same row is silent.
        if (index != selectedIndex) {
            selectedIndex = index;
            notifySelected();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The Scroller started at scrollPosition, so its current Y is an absolute position and
            // is copied directly.
            scrollPosition = scroller.getCurrY();
            if (scroller.isFinished()) {
                finishScroll();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void finishScroll() {
        // A finished snap reports the row. A finished fling starts a snap, which calls onStopped
        // directly if the fling already ended on a row.
        if (snapping) {
            onStopped(Math.round(scrollPosition / (float) itemHeight));
        } else {
            snapToNearest();
        }
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
