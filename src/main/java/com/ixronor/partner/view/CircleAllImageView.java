/*
 * Clips an AppCompatImageView's drawing to its bounds with all four corners rounded by the pixel
 * radius in outerR; the all-corners counterpart of CircleTopImageView, which rounds only the top
 * two. Used for photos (album grids, blind date photos) and list head images.
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleAllImageView extends AppCompatImageView {

    //8个值依次为四个角的x、y圆角半径，这里四个角都是圆角
    private float[] outerR = new float[]{20.0f, 20.0f, 20.0f, 20.0f, 20.0f, 20.0f, 20.0f, 20.0f};

    public CircleAllImageView(Context context) {
        super(context);
    }

    public CircleAllImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleAllImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, outerR, Path.Direction.CW);
        canvas.save();
        //把原图裁剪成path路径
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
