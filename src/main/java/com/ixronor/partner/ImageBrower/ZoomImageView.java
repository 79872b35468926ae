/*
 * Displays a bitmap that can be pinch-zoomed and dragged. onTouchEvent turns gestures into a mode
 * code and shared fields (scale, deltaX/deltaY, the pinch midpoint), then calls invalidate. onDraw
 * picks the matching draw method, which rebuilds the matrix and writes back translateX/translateY
 * and the displayed image size for the next gesture. Mode 1 fits the bitmap to the view, modes 2
 * and 3 redraw at the pinch scale, and mode 4 applies a pan. Zoom stays between the fit scale and
 * four times it, panning is clamped at the image edges, and a short tap fires the click listener.
 */
package com.ixronor.partner.ImageBrower;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Zoom image View
 * 图片缩放组件
 * 
 */
public class ZoomImageView extends ImageView {
    private Matrix matrix = new Matrix();
    private Bitmap bitmap;

    /**
     * Cleared by setImageBitmap so the next onDraw refits the new bitmap and resets the zoom
     * floor.
     */
    boolean initialized;
    private int viewWidth, viewHeight;
    /**
     * Displayed (scaled) image size in view pixels; the draw methods update it and the pan clamps
     * in onTouchEvent read it.
     */
    private float imageWidth, imageHeight;
    private float scaleRatio, minScale, scale;
    /**
     * Top-left offset of the displayed image; pan clamping keeps it between the view size minus
     * the image size and 0.
     */
    private float translateX, translateY;
    private float deltaX, deltaY;
    private float midX, midY;
    private double lastSpread;
    /**
     * -1 means there is no previous single-finger point, so the first move after a reset gives a
     * zero delta instead of a jump.
     */
    private float lastTouchX = -1, lastTouchY = -1;
    /**
     * Gesture state read by onDraw: 1 fit, 2 zoom in, 3 zoom out, 4 pan.
     */
    private int mode = 1;

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.initialized = false;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Sizes stay 0 until a layout pass reports a change.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }
    
    float downX =0;
    float downY =0;
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public boolean onTouchEvent(MotionEvent event) {

    	switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
        	downX = event.getX();
        	downY = event.getY();
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            // The pointer count still includes the lifting finger, so 2 means one finger remains;
            // clearing the last point keeps that finger from jumping by the distance between the
            // two fingers.
            if (event.getPointerCount() == 2) {
                lastTouchX = -1;
                lastTouchY = -1;
            }
            break;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
            if (event.getPointerCount() == 2) {
                // Baseline finger distance for the first pinch ratio.
                lastSpread = spacing(event);
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            if (event.getPointerCount() == 1) {
                float x = event.getX();
                float y = event.getY();
                
                if (lastTouchX == -1 && lastTouchY == -1) {
                    lastTouchX = x;
                    lastTouchY = y;
                }
                
                mode = 4;
                deltaX = x - lastTouchX;
                deltaY = y - lastTouchY;
                
                // 拖动到图片左右边缘时 交还父容器处理滑动事件
                if (translateX + deltaX >= 0||viewWidth - (translateX + deltaX) >= imageWidth) {
                	getParent().requestDisallowInterceptTouchEvent(false);
				}else {
					//当处于缩放后的拖动状态 拖动的时候 获取所有事件处理权 禁止父容器拦截事件
					getParent().requestDisallowInterceptTouchEvent(true);
				}

                // A move that would expose empty space is dropped for that axis, not shortened:
                // translateX -20 with deltaX +30 gives deltaX 0.
                if (translateX + deltaX > 0) {
                    deltaX = 0;
                } else if (viewWidth - (translateX + deltaX) > imageWidth) {
                    deltaX = 0;
                }
                
                if (translateY + deltaY > 0) {
                    deltaY = 0;
                } else if (viewHeight - (translateY + deltaY) > imageHeight) {
                    deltaY = 0;
                }

                invalidate();
                
                lastTouchX = x;
                lastTouchY = y;
                
            } else if (event.getPointerCount() == 2) {
                calculateMidPoint(event);
                double spread = spacing(event);
                // Comparing the spread with the last applied one decides between zoom in and zoom
                // out.
                if (spread > lastSpread) {
                    mode = 2;
                } else {
                    mode = 3;
                }

                // Scaling applies only while there is room in that direction. Otherwise lastSpread
                // is kept, so the next ratio is measured against the last spread that was applied.
                if ((mode == 2 && scale < minScale * 4) || (mode == 3 && scale > minScale)) {
                    scaleRatio = (float) (spread / lastSpread);
                    scale *= scaleRatio;
                    
                    // Example: minScale 0.5, scale 1.8 and ratio 1.25 give 2.25, which is clamped
                    // to 2.0.
                    if (scale > minScale * 4) {
                        scale = minScale * 4;
                    } else if (scale < minScale) {
                        scale = minScale;
                    }
                    
                    invalidate();
                    
                    lastSpread = spread;
                }
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
    		float upX = event.getX();
    		float upY = event.getY();
    		
        	upX = upX - downX;
        	upY = upY - downY;
    		downX=0;
    		downY=0;
    		// Tap detection: total movement under 10 px fires the click listener, e.g. 4 and 3
    		// give 7.
    		if (Math.abs(upX) + Math.abs(upY) < 10) {
            	callOnClick();
			}
    		
            lastTouchX = -1;
            lastTouchY = -1;
            
            break;
        }
    	}
    	
        // Consuming every event keeps the later move and up events coming to this view.
        return true;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first draw after a new bitmap forces fit mode.
        if (!initialized) {
            this.mode = 1;
            initialized = true;
        }
        // Case 1 has no break, so after fitting, control continues into default, which also sets
        // mode back to 1.
        switch (mode) {
            case 1:
                drawFitToView(canvas);
            default:
            	if (bitmap != null) {
            		this.mode = 1;
            		canvas.drawBitmap(bitmap, matrix, null);
            	}
                break;
            case 2:
            case 3:
                drawScaled(canvas);
                break;
            case 4:
                drawPanned(canvas);
                break;
        }
    }

    private void drawScaled(Canvas canvas) {
        matrix.reset();

        // Scale
        matrix.postScale(scale, scale);

        if (bitmap != null) {
            // Post translate
            float scaleWidth = bitmap.getWidth() * scale;
            float scaleHeight = bitmap.getHeight() * scale;

            float postTranslateX = 0;
            // Compares against the size from the previous draw; an image narrower than the view is
            // kept centred.
            if (imageWidth < viewWidth) {
                postTranslateX = (viewWidth - scaleWidth) / 2;
            } else {
                // Keeps the content under the pinch midpoint still. With translateX -100, midX 200
                // and ratio 2 the result is -400, and the point at screen x 200 stays there. The
                // result is then clamped to viewWidth - scaleWidth..0.
                postTranslateX = translateX * scaleRatio + midX * (1 - scaleRatio);
                if (postTranslateX > 0) {
                    postTranslateX = 0;
                } else if (viewWidth - postTranslateX > scaleWidth) {
                    postTranslateX = viewWidth - scaleWidth;
                }
            }

            float postTranslateY = 0;
            if (imageHeight < viewHeight) {
                postTranslateY = (viewHeight - scaleHeight) / 2;
            } else {
                postTranslateY = translateY * scaleRatio + midY * (1 - scaleRatio);
                if (postTranslateY > 0) {
                    postTranslateY = 0;
                } else if (viewHeight - postTranslateY > scaleHeight) {
                    postTranslateY = viewHeight - scaleHeight;
                }
            }

            matrix.postTranslate(postTranslateX, postTranslateY);

            // Stored so the next pan or pinch starts from this position and size.
            translateX = postTranslateX;
            translateY = postTranslateY;

            imageWidth = scaleWidth;
            imageHeight = scaleHeight;

            // Draw the bitmap
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private void drawPanned(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();

            float postTranslateX = translateX + deltaX;
            float postTranslateY = translateY + deltaY;

            matrix.postScale(scale, scale);
            matrix.postTranslate(postTranslateX, postTranslateY);

            translateX = postTranslateX;
            translateY = postTranslateY;
            // The deltas are consumed so a later redraw in pan mode does not move the image again.
            deltaX = 0;
            deltaY = 0;

            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private void drawFitToView(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // The bitmap fits inside the view on both axes: it is stretched to the view width and
            // centred vertically.
            if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
                // 小图按宽度铺满并垂直居中
                float ratio = viewWidth / (bitmapWidth * 1f);
                matrix.postScale(ratio, ratio);
                float translateY = (viewHeight - (bitmapHeight * ratio)) / 2;
                matrix.postTranslate(0, translateY);
                this.translateY = translateY;
                // The fit scale becomes the zoom floor; the ceiling is four times it.
                this.minScale = ratio;
                this.scale = ratio;
                imageWidth = bitmapWidth * this.minScale;
                imageHeight = bitmapHeight * this.minScale;
            } else {
                float ratio = 0;
                // Scales along the axis with the larger overflow in pixels. A 2000x1000 bitmap in
                // a 1000x1800 view overflows by 1000 in width and -800 in height, so ratio 0.5
                // gives 1000x500 drawn at translateY 650.
                if ((bitmapWidth - viewWidth) > (bitmapHeight - viewHeight)) {
                    ratio = viewWidth / (bitmapWidth * 1f);
                    matrix.postScale(ratio, ratio);
                    float translateY = (viewHeight - (bitmapHeight * ratio)) / 2;
                    matrix.postTranslate(0, translateY);
                    this.translateY = translateY;
                    this.minScale = ratio;
                    this.scale = ratio;
                } else {
                    ratio = viewHeight / (bitmapHeight * 1f);
                    matrix.postScale(ratio, ratio);
                    float translateX = (viewWidth - (bitmapWidth * ratio)) / 2;
                    matrix.postTranslate(translateX, 0);
                    this.translateX = translateX;
                    this.minScale = ratio;
                    this.scale = ratio;
                }
                imageWidth = bitmapWidth * this.minScale;
                imageHeight = bitmapHeight * this.minScale;
            }

            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private double spacing(MotionEvent event) {
        // Straight-line distance between the first two pointers.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    private void calculateMidPoint(MotionEvent event) {
        // Midpoint of the first two pointers, used by drawScaled as the zoom anchor.
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        this.midX = x;
        this.midY = y;
    }
}
