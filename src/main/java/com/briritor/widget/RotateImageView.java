/*
 * Draws an optional bitmap on top of the normal text drawing, rotated about the view's measured
 * center, and animates it by advancing an angle on each frame. init loads the bitmap from the
 * styled attribute and sets the start angle. onDraw draws the bitmap at the current angle, then
 * steps the angle by mStep in the chosen direction and posts another invalidate, so frames keep
 * coming while the animation flag is on. The setters only change fields that the next draw reads;
 * showRotateAnimation also posts the redraw that starts the loop.
 */
package com.briritor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.feimi.common.R;

/**
 * 通过它可以实现圆环旋转
 */

public class RotateImageView extends TextView{

    private Paint mPaint;

    private Matrix mMatrix;

    private int mStartAngle = 0;

    private int mStep = 2; //为了达到流畅旋转效果（值一般越小,旋转越流畅）

    private boolean mClockwise = true;

    private Bitmap mRingBmp;

    private boolean mIsRotateVisible;//中间图片是否显示
    private boolean mShowRotateAnimation;//旋转动画

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        // A resource id of 0 means the attribute is absent, so no bitmap is loaded and onDraw
        // draws nothing extra.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateImageView);
        int bmp_resId = a.getResourceId(R.styleable.RotateImageView_rotate_drawable, 0);
        if(bmp_resId != 0)
            mRingBmp = BitmapFactory.decodeResource(context.getResources(),bmp_resId);
        a.recycle();
        mMatrix = new Matrix();
        // This runs during construction, before setRotateOrientation can be called, so the start
        // angle here follows the field's initial value.
        if (mClockwise) {
            mStartAngle = 0;
        } else {
            mStartAngle = 360;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mRingBmp!=null && mIsRotateVisible){//中间图片
            // setRotate replaces the previous matrix rather than adding to it, so the angle field
            // alone decides the pose for each frame.
            mMatrix.setRotate(mStartAngle,getMeasuredWidth()/2,getMeasuredHeight()/2);
            canvas.drawBitmap(mRingBmp,mMatrix,mPaint);
        }
        // The angle advances after the frame that used it, so the first frame drawn shows the
        // start angle.
        if(mShowRotateAnimation) {
            if (mClockwise) {
                mStartAngle += mStep;
                // The angle is kept within [0, 360) for any step. The default step of 2 completes
                // a turn after 180 frames.
                mStartAngle %= 360;
                if (mStartAngle < 0) mStartAngle += 360;
            } else {
                // Counterclockwise example: with step 2, the angle goes 360, 358, …, 2; the next
                // step gives 0, which is turned back into 360.
                mStartAngle -= mStep;
                mStartAngle %= 360;
                if (mStartAngle <= 0) mStartAngle += 360;
            }
            // Posting the invalidate from onDraw schedules the next frame; once the flag is false,
            // no further frame is requested and the bitmap stays at its last angle.
            postInvalidate();
        }
    }

    public RotateImageView(Context context) {
        super(context);
        if (isInEditMode()) return;
        init(context,null);
    }

    public RotateImageView(Context context,AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        init(context,attrs);
    }

    /***
     * 设置移动的delta角度
     * @param step
     */
    public void setDeltaStep(int step) {
        this.mStep = step;
    }

    /**
     * 设置转动顺逆
     * @param clockwise
     */
    public void setRotateOrientation(boolean clockwise) {
        this.mClockwise = clockwise;
    }

    //控制中间是否显示
    public void setRotateVisible(boolean visible) {
        this.mIsRotateVisible = visible;
    }
    //控制是否旋转
    public void showRotateAnimation(boolean showAnimation) {
        // Only a real change posts a redraw. Turning the flag on starts the loop in onDraw;
        // turning it off lets the loop stop after the next frame.
        if(mShowRotateAnimation != showAnimation) {
            mShowRotateAnimation = showAnimation;
            postInvalidate();
        }
    }
}
