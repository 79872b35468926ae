/*
 * Draws a filled circle with an outline ring and animates a progress arc over it, starting at the
 * top and moving clockwise toward a target percent held in the instance field targetPercent. The
 * constructors read colors and a radius, and initPaints builds the paints from those fields.
 * onMeasure sizes a square view and may shrink the radius and resize the paints to fit. onDraw
 * paints the circle and arc, then advances the animation by 1% and 3.6 degrees per frame until the
 * target is reached.
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixronor.partner.R;

public class CircleProgressBar extends View {
	 private Paint outlinePaint;
	    private Paint fillPaint;
	    private Paint textPaint;
	    private Paint arcPaint;
	    private int centerX;                // View的X轴中点
	    private int centerY;                // View的Y轴中点
	    private float sweepAngle;           // 进度角度
	    private RectF arcRect;              // 外圆圆环的外接矩形
	    private float startAngle;           // 开始角度
	    private float currentPercent;       //当前进度百分比
	    private int textSize;               //百分比文字大小
	    private int fillColor;              // 填充颜色
	    private int outlineColor;           //外边框颜色
	    private int progressColor;          //圆环进度颜色
	    /**
	     * Starts from the attribute value, which defaults to 800, and is only ever lowered, in
	     * onMeasure. Later measure passes and paint sizes use the lowered value.
	     */
	    private int radius;                 // 半径
	    private int textColor;              //百分比文字颜色
	    private float targetPercent;        //目标百分比

    /**
     * 在Java代码中使用
     *
     * @param context
     */
    public CircleProgressBar(Context context) {
        super(context);
        // No attributes are read here, so every color and the radius keep Java's default of 0 when
        // initPaints builds the paints.
        initPaints(context);
    }

    /**
     * 在XML文件中使用该View时会用到此构造函数
     * AttributeSet
     *
     * @param context
     * @param attrs
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 带默认样式的构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by position 0 to 4, so which color or radius each index yields
        // depends on the order of entries in the PercentageRing styleable.
        TypedArray localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentageRing, defStyle, 0);

        fillColor = localTypedArray.getColor(2, Color.BLACK);        //默认黑色
        outlineColor = localTypedArray.getColor(0, 0xFFF5F5F5);   //默认白烟
        progressColor = localTypedArray.getColor(3, 0xFFF5F5F5); //默认白烟
        radius = localTypedArray.getInt(1, 800);                        //默认半径800
        textColor = localTypedArray.getColor(4, 0xFF999999);         //默认灰色

        localTypedArray.recycle();

        initPaints(context);
    }

    /**
     * 带默认样式和默认样式资源的构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     * @param defStyleRes
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initPaints(context);
    }

    /**
     * 初始化画笔相关参数
     *
     * @param context
     */
    private void initPaints(Context context) {
        // In Canvas angles 0 points right and angles grow clockwise, so -90 is straight up.
        startAngle = -90;   //从正上方开始旋转
        sweepAngle = 0;     //初始角度为0
        currentPercent =0;  //初始百分比为0

        //圆形区域画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        //文字画笔
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth((float) (0.025*radius));   //设置文字宽度为半径的2.5%
        textPaint.setTextSize(radius/2);                    //设置文字大小为半径的1/2
        textPaint.setTextAlign(Paint.Align.CENTER);         //设置文字居中对齐

        //外圆圆环画笔
        arcPaint = new Paint();
        // outlinePaint only gets its color here; onDraw sets its stroke style and width on every
        // frame from the current radius.
        outlinePaint = new Paint();
        outlinePaint.setColor(outlineColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(progressColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth((float) (0.075*radius));   //设置宽度为半径的7.5%

        //获取画笔设置的文字大小
        textSize=(int) textPaint.getTextSize();
    }

    /**
     * 测量view、确定centerX和centerY、确定样式、宽、高、arcRect
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获得View的测量宽度和测量高度（宽高相同）
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(widthMeasureSpec));

        // 获取圆心的x坐标
        centerX = getMeasuredWidth() / 2;
        //获取圆心的y坐标
        centerY = getMeasuredHeight() / 2;

        //当半径大于圆心时，自适应修改半径和外圆环宽度、颜色
        if(radius>centerX){
            // Runs only when the radius does not fit into half the measured width. Both measured
            // dimensions come from widthMeasureSpec, so the view is square. Example: a width of
            // 400 gives centerX 200, so a radius of 800 becomes 200 and then (int)(200 - 15) =
            // 185. The 13.875 px arc stroke then reaches about 192 px from the center, which is
            // inside the view. Text size becomes 92 and arcRect spans 15 to 385. The paints are
            // updated here because initPaints built them from the old radius.
            radius=centerX;  //当半径大于圆心时，半径设置为圆心距离

            /*
             * 半径减去半径*7.5%，这是由于绘制圆环的时候，圆环矩形范围是以画笔中线为准的，
             * 因此如果圆的半径设置过大，绘制不完整导致的，  所以这里要减小半径。
             */
            radius= (int) (centerX-radius*0.075);

            /* 单独重新绘制圆环画笔和文字画笔  */

            //重新设置文字宽度为半径的2.5%
            textPaint.setStrokeWidth((float) (0.025*radius));
            //重新设置文字大小为半径的1/2
            textPaint.setTextSize(radius/2);

			/*注意：圆环的宽度、半径和圆心点共同决定了，外圆环的外接矩形的顶点坐标。
			 * 同时，外圆环的外接矩形、开始角度、扫过的度数、画笔共同决定了最终绘制的多样性。
			 */
            //设置圆环宽度为半径的7.5%
            arcPaint.setStrokeWidth((float) (radius*0.075));


            //获取重新设置文字大小后，画笔设置的文字大小
            textSize=(int) textPaint.getTextSize();
        }

		/*
		 * 由于存在自适应的原因，合理的放置位置很关键。要在确保radius的值正确之后，再通过RectF设置arcRect弧形的边界
		 */
        // 初始化存放外圆弧的RectF
        arcRect = new RectF(centerX - radius, centerY - radius,	// 左上角x坐标、左上角y坐标
                centerX + radius, centerY + radius);				// 右下角x坐标、右下角y坐标、
    }

    /**
     * 根据View的实际大小来确定View最终的宽（高）
     * 非精确测量时使用按半径计算出的自适应大小；AT_MOST模式下取自适应大小和给定大小中的小值
     *
     * @param measureSpec
     * @return
     */
    private int measureSize(int measureSpec) {
        // 获取测量模式
        int mode = MeasureSpec.getMode(measureSpec);
        //获得测量的大小
        int size = MeasureSpec.getSize(measureSpec);

        // 如果不是精确测量，则自适应大小
        if (mode != MeasureSpec.EXACTLY) {

            // 计算所需的自适应大小（宽、高）
            int needSize = (int) (radius *(1+0.075) * 2);
            // needSize leaves 7.5% of the radius on each side for the stroke. A radius of 800
            // gives (int)(800*1.075*2) = 1720. AT_MOST with a limit of 1080 then yields 1080, and
            // UNSPECIFIED yields 1720.
            if (mode == MeasureSpec.AT_MOST){
                // 如果是AT_MOST模式，则取最小值
                size = Math.min(needSize, size);
            }else{
                //否则，使用自适应大小
                size = needSize;
            }
        }
        // Under EXACTLY the given size is returned unchanged, even when it is smaller than the
        // circle; onMeasure then shrinks the radius.
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX,centerY,radius,fillPaint);   //填充圆形
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth((float)(0.075*radius));
        canvas.drawCircle(centerX,centerY,radius,outlinePaint);   //外边框
        //绘制进度条
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
         //如果百分比小于设置的比例，实现画圆环动画

        if (currentPercent < targetPercent) {
            // The arc grows in whole percents. A target of 75 takes 75 frames to reach 270
            // degrees, and a target of 75.5 takes 76 frames and ends at 273.6 degrees. When the
            // target is at or below the current percent nothing runs, so a lower target leaves the
            // arc where it is.
            currentPercent +=1.0f;                          // 设置当前的百分比
            sweepAngle += 3.6;    // 每1%对应3.6度
            postInvalidateDelayed(10);               // 通过定时来延迟实现动画效果
        }
    }
    //设置目标百分比
    public void setTargetPercent(float targetPercent){
        // The target is kept per instance. The step below starts the animation and onDraw continues
        // it. Because the current percent is kept, a later, higher target resumes from where the arc
        // stopped.
        this.targetPercent=targetPercent;
        if (currentPercent < this.targetPercent) {
            currentPercent +=1.0f;                          // 设置当前的百分比
            sweepAngle += 3.6;    // 每1%对应3.6度
            postInvalidateDelayed(10);               // 通过定时来延迟实现动画效果
        }
    }

}
