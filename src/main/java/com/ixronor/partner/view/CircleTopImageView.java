/*
 * Clips an AppCompatImageView's drawing to its bounds, rounding only the top two corners with the
 * pixel radii in outerR.
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleTopImageView extends AppCompatImageView {

    public CircleTopImageView(Context context) {
        super(context);
    }

    public CircleTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleTopImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //8个值依次为四个角的x、y圆角半径，这里只有上方两个角为圆角
    private float[] outerR = new float[]{20.0f,20.0f,20.0f,20.0f,0,0,0,0};

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        RectF rect = new RectF(0,0,w,h);
        //将上面的矩形和圆角半径填充到路径中
        path.addRoundRect(rect,outerR, Path.Direction.CW);
        //把原图裁剪成path路径
        canvas.clipPath(path);
        // The clip is set before super.onDraw, so the image is drawn inside the rounded path. The
        // path is rebuilt on each draw from the current width and height.
        super.onDraw(canvas);
    }

}
