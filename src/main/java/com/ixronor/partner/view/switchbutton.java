/*
 * Draws a toggle switch: a rounded track whose height is 0.65 of the given width, with a white
 * circular thumb. Each finger lift flips checked and animates the thumb across and the two
 * background alphas over 1.5 seconds. Unchecked, it draws a gray track with a red inner bar;
 * checked, it draws a green track.
 */
package com.ixronor.partner.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class switchbutton extends View {
    private int width;
    private int height;
    private float thumbX;
    private float circleCenterY;
    private float circleRadius;

    private float rectLeft ;
    private float rectRight ;
    private float rectTop ;
    private float rectBottom ;
    /**
     * Alphas from 0 to 255 of the checked and unchecked backgrounds, faded by the animators.
     */
    private int onBgAlpha;
    private int offBgAlpha;
    private boolean checked = false;
    /**
     * Running animators are kept so a new tap can cancel them before starting over.
     */
    private ValueAnimator thumbAnimator;
    private ValueAnimator offAlphaAnimator;
    private ValueAnimator onAlphaAnimator;


    public switchbutton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Width and height are still 0 here; onMeasure positions the thumb again once sizes are
        // known.
        resetPosition();

    }
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width only: a width of 200 gives a height of 130, whatever height the
        // layout asked for.
        height = (int) (width*0.65f);
        setMeasuredDimension(width, height);
        resetPosition();
    }
    /**
     * Places the thumb center half a height from one end so the circle sits at that end: width 200
     * and height 130 give thumbX 65 unchecked and 135 checked.
     */
    void resetPosition() {
        if (checked) {
            thumbX = width - height * 0.5f;
            onBgAlpha = 255;
            offBgAlpha = 0;
        } else {
            thumbX = height * 0.5f;
            onBgAlpha = 0;
            offBgAlpha = 255;
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // checked flips as soon as the finger lifts, so the drawn layers switch at once while the
        // alphas still animate; after turning on, the green track fades in from alpha 0.
        if (checked) {
            drawOnBackground(canvas);
            drawThumb(canvas);
        } else {
            drawOffBackground(canvas);
            drawInnerBar(canvas);
            drawThumb(canvas);
        }
    }

    private void drawOffBackground(Canvas canvas) {
        Paint paint = new Paint();

        paint.setStyle(Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        paint.setAlpha(offBgAlpha);

        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, height*0.5f, height*0.5f, paint);

    }
    private void drawOnBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setColor(Color.GREEN);

      
        paint.setAntiAlias(true);
        paint.setAlpha(onBgAlpha);

        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, height*0.5f, height*0.5f, paint);
    }

    private void drawThumb(Canvas canvas) {
        circleCenterY = height * 0.5f;
        // A radius of 0.45 of the height leaves a margin of 0.05 of the height above and below the
        // thumb.
        circleRadius = height * 0.45f;


        Paint paint = new Paint();

        paint.setStyle(Style.FILL);
        paint.setColor(Color.WHITE);

        paint.setAntiAlias(true);



        canvas.drawCircle(thumbX, circleCenterY, circleRadius, paint);
    }

    private void drawInnerBar(Canvas canvas) {
        Paint paint = new Paint();

        paint.setStyle(Style.FILL);

       
        paint.setColor(Color.RED);

        paint.setAntiAlias(true);
        paint.setAlpha(offBgAlpha);

        // Inset by 5% of the height on every side; the corner radius is half of rectBottom, or
        // 0.475 of the height.
        rectLeft = height * 0.05f;
        rectTop = height * 0.05f;
        rectRight = width - height * 0.05f;
        rectBottom = height * 0.95f;
        RectF rectF = new RectF(rectLeft, rectTop, rectRight, rectBottom);

        canvas.drawRoundRect(rectF, rectBottom*0.5f, rectBottom*0.5f, paint);
    }

    private void animateThumb(float oldX, float newX) {
        // Cancels the previous run so two animators never write thumbX at once.
        if (thumbAnimator != null) thumbAnimator.cancel();
        ValueAnimator thumbMover = ValueAnimator.ofFloat(oldX, newX);
        thumbAnimator = thumbMover;
        thumbMover.setDuration(1500);
        thumbMover.setTarget(thumbX);
        thumbMover.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the value and redraws, and onDraw reads thumbX.
                thumbX = (Float)animation.getAnimatedValue();
                invalidate();
            }

        });
        thumbMover.start();
    }

    private void animateOffAlpha(int oldAlpha, int newAlpha) {
        if (offAlphaAnimator != null) offAlphaAnimator.cancel();
        ValueAnimator barOffMover = ValueAnimator.ofInt(oldAlpha, newAlpha);
        offAlphaAnimator = barOffMover;
        barOffMover.setDuration(1500);
        barOffMover.setTarget(offBgAlpha);

        barOffMover.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                offBgAlpha = (Integer)animation.getAnimatedValue();
                invalidate();
            }
        });
       barOffMover.start();
    }

    private void animateOnAlpha(int oldAlpha, int newAlpha) {
        if (onAlphaAnimator != null) onAlphaAnimator.cancel();
        ValueAnimator barOnMover = ValueAnimator.ofInt(oldAlpha, newAlpha);
        onAlphaAnimator = barOnMover;
        barOnMover.setDuration(1500);
        barOnMover.setTarget(onBgAlpha);
        barOnMover.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                onBgAlpha = (Integer)animation.getAnimatedValue();
                invalidate();
            }
        });
        barOnMover.start();
    }
	
	/**
	 * ACTION_DOWN returns true so the view keeps receiving the gesture, and moves return false.
	 * The toggle and animations happen only on ACTION_UP, which falls through into default.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:

                checked = checked ? false : true;
                invalidate();
            default :
                // Only ACTION_UP reaches the animation code; other unhandled actions go straight
                // to the superclass.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return super.onTouchEvent(event);
                }
                if (checked) {
                    // Moves from the unchecked end to the checked end while the gray layer fades
                    // out and the green fades in.
                    animateThumb(height*0.5f, width - height*0.5f);
                    animateOffAlpha(255, 0);
                    animateOnAlpha(0, 255);
                } else {
                    animateThumb(width - height*0.5f, height*0.5f);
                    animateOffAlpha(0, 255);
                    animateOnAlpha(255, 0);
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:

                return false;
        }
        return true;
    }

}
