/*
 * Draws a temperature gauge made of a 300-degree arc with its gap at the bottom. The arc is filled
 * one slice per progress unit, shifting from yellow-green through yellow to red, and the value is
 * shown with a ℃ sign in the centre. Sizes and colours come from XML attributes in the
 * constructor, and setProgress stores the value and requests a redraw. onDraw recomputes the
 * centre before drawing, and setArcPoint reuses that centre and the ring radius to place a marker
 * image on the arc.
 */
package com.valnolin.ikettle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melnovio.kettle.R;

public class MyCircleProgressView extends View {
    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint mTextPaint;
    private int mCircleColor;
    private int mRingColor;
    private int mTextColor;
    private float mRadius;
    private int mTotalProgress = 100;
    private float mTxtWidth;
    private float mTxtHeight;
    private int mProgress;
    private float mStrokeWidth;
    private int mXCenter;
    private int mYCenter;
    private float mRingRadius;
    /**
     * Degrees of arc per progress unit, set once in initVariable as 300 / 100 = 3.
     */
    private float scale;
    /**
     * Angles follow Canvas.drawArc, measured clockwise from the 3 o'clock direction. The arc
     * therefore runs from 120 to 420 degrees, leaving a 60-degree gap centred straight down.
     */
    private float startAngle = 120;
    private float sweepAngle = 300;
    Color circle1;
    Color circle2;
    Color circle3;
    /**
     * Bounds of the ring, refilled on every draw where progress is 0 or more and then reused by
     * drawFg.
     */
    RectF oval = new RectF();


    Bitmap bitmap;

    public MyCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //初始化自定义属性
        initAttrs(context, attrs);
        // initAttrs must run first, because the paints read the radius, stroke width and colours
        // that it sets.
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.MyCircleProgressView, 0,
                        0);
        // Both dimensions fall back to 80 and 10 pixels when the attribute is absent.
        mRadius = typeArray.getDimension(R.styleable.MyCircleProgressView_radius, 80);
        mStrokeWidth = typeArray.getDimension(R.styleable.MyCircleProgressView_strokeWidth, 10);
        mCircleColor = typeArray.getColor(R.styleable.MyCircleProgressView_circleColor, 0xFFBB0000);
        mRingColor = typeArray.getColor(R.styleable.MyCircleProgressView_ringColor, 0xFF0000EE);
        // Radius of the stroke's centre line, so the inner edge of the stroke lies on mRadius;
        // with the defaults this is 80 + 10 / 2 = 85.
        mRingRadius = mRadius + mStrokeWidth / 2;
    }

    /**
     * 初始化画笔
     */
    private void initVariable() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setARGB(200, 10, 34, 106);
        // Text size follows the radius, giving 40 with the default radius of 80. The
        // ascent-to-descent height is measured once here and later used to centre the text
        // vertically.
        mTextPaint.setTextSize(mRadius / 2);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
        scale = sweepAngle / mTotalProgress;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is taken from the current size on each draw, and setArcPoint also relies on
        // it.
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;
        if (mProgress >= 0) {
            oval.left = mXCenter - mRingRadius;
            oval.top = mYCenter - mRingRadius;
            oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
            oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);


            // Values above 100 are clamped and stored back, so drawFg never draws more than 100
            // slices. A negative value skips the text, and the loop in drawFg then draws nothing.
            if (mProgress > 100) {
                mProgress = 100;
            }
            String txt = mProgress + "℃";
            mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
            if (mProgress == 0) {
                mTextPaint.setColor(getResources().getColor(
                        R.color.text_blue_0A226A));
            } else {
                mTextPaint.setColor(getResources().getColor(
                        R.color.text_blue_0A226A));
            }
            // The x position centres the measured width. Adding a quarter of the text height to
            // the centre lowers the baseline so the glyphs sit around the middle.
            canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter
                    + mTxtHeight / 4, mTextPaint);
        }
        drawFg(canvas);
    }

    private void drawFg(Canvas canvas) {
        // Slice i covers scale degrees starting at startAngle + scale * i, and the extra 0.01
        // degree overlaps the next slice so no seams show. Below 50, green stays at 255 while red
        // rises from 185 at i = 0 to 253 at i = 49. From 50 on, red is 255 and green falls by 5
        // per step, from 255 at i = 50 to 10 at i = 99.
        for (int i = 0; i < mProgress; i++) {
            if (i >= 50) {
                mRingPaint.setColor(Color.rgb(255, 255 - (i - 50) * 5, 0));

                canvas.drawArc(oval, startAngle + scale * i, scale + (float) 0.01, false, mRingPaint);
            } else {
                mRingPaint.setColor(Color.rgb((int) (185 + 1.4*i), 255, 0));
                canvas.drawArc(oval, (startAngle + scale * i), scale + (float) 0.01, false, mRingPaint);
            }

        }
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // postInvalidate queues the redraw, so this can be called from a thread other than the UI
        // thread.
        this.mProgress = progress;
        postInvalidate();
    }

    /**
     * point is an angle in degrees past startAngle, and the marker is centred on the ring at that
     * angle. For example, point 0 with ring radius 85 lands about 42 pixels left of and 74 pixels
     * below the centre. The method uses mXCenter and mYCenter from the latest onDraw, and the
     * bitmap is decoded once and then cached.
     */
    public void setArcPoint(double point,Canvas canvas){


        double x = Math.cos(Math.toRadians(startAngle+point)) * mRingRadius;
        double y = Math.sin(Math.toRadians(startAngle+point)) * mRingRadius;

        int xx = (int)(mXCenter+x);
        int yy = (int)(mYCenter+y);

        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.img_green_point);
        }
        canvas.drawBitmap(bitmap,xx - bitmap.getWidth() / 2,yy - bitmap.getHeight()/2,mCirclePaint);
    }
}
