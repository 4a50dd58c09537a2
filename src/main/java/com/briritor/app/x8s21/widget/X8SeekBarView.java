/*
 * A horizontal slider view that draws a rounded track, a filled part up to the thumb, and a white
 * circle thumb. onMeasure converts fixed dp sizes to pixels and gives the view a constant height.
 * onDraw then works out the track bounds and places the thumb from progress/maxProgress. Touch
 * handling maps a drag's x position back to an integer progress between 0 and maxProgress. An
 * OnSlideChangeListener is told when a drag starts, when progress changes, and when the drag ends.
 * Programmatic setProgress calls reach the same progress callback.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.DensityUtils;

import com.briritor.app.x8s21.R;

public class X8SeekBarView extends View {
    private Paint paint;

    private boolean dragging;//判断是否处于拖动状态

    private int maxProgress = 100;//最大进度
    private int progress; // 当前进度
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Both bounds are set only in onDraw, so touch mapping uses the values from the last draw.
     */
    private float leftBound;        //关键点范围的左边界点
    private float rightBound;        //关键点范围的右边界点
    private float trackTop,trackBottom;//轨道顶部Y值，底部Y值
    private float thumbX, thumbY;//关键点X,Y值
    private float touchX;
    private float lastY, lastX;

    private int trackHeight;//高度
    private float thumbRadius;

    /**
     * These dp sizes are converted to pixels in each onMeasure call; the height is fixed at 40dp
     * whatever the layout asks for.
     */
    private float heightDp=40;
    private float trackWidthDp=30;
    private float thumbSizeDp=15.33f;
    private float lineHeightDp=1.33f;
    private float cornerDp=0.667f;

    private float cornerRadius=1.33f;
    private float trackWidth;
    private int trackColor;
    private int progressColor;

    private OnSlideChangeListener listener;

    /**
     * Keeps the finger position within the track so that the computed progress stays between 0 and
     * maxProgress.
     */
    private void clampTouchX() {
        if (touchX < leftBound) {
            touchX = leftBound;
        } else if (touchX > rightBound) {
            touchX = rightBound;
        }
    }

    public X8SeekBarView(Context context) {
        super(context);
        init();
    }

    public X8SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public X8SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Under UNSPECIFIED it keeps the given size; under both AT_MOST and EXACTLY it takes the full
     * spec size, so wrap_content also fills the width on offer.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        return result;
    }


    /**
     * 初始化
     */
    public void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        trackColor=getContext().getResources().getColor(R.color.white_15);
        progressColor=getContext().getResources().getColor(R.color.white_60);
    }


    /**
     * 使用画笔工具将控件图形绘制在屏幕上
     * @param canvas 画布
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Width is read on every draw. Nothing is drawn until onMeasure has set viewHeight.
        viewWidth = getMeasuredWidth();
        if(viewHeight==0){
            return;
        }
        // 画该组件的轨道
        paint.setColor(trackColor);
        // The track is inset by half of trackWidth on each side, so half the 30dp value is left at
        // each end for the thumb.
        leftBound=trackWidth/2;
        rightBound=viewWidth-trackWidth/2;
        trackTop = viewHeight/ 2f - trackHeight/2f;
        trackBottom = viewHeight/ 2f +trackHeight/2f ;
        RectF bg=new RectF(leftBound,trackTop,rightBound,trackBottom);
        canvas.drawRoundRect(bg,cornerRadius,cornerRadius,paint);

        // -----当前节点值---------------
        thumbX = leftBound+(viewWidth -trackWidth) * progress / maxProgress;
        // Casting to int drops the fraction of the vertical centre.
        thumbY = (int) (viewHeight / 2f);

        // Worked example: with viewWidth 300px and trackWidth 60px, the bounds are 30 and 270, and
        // progress 45 of 90 puts thumbX at 30 + 240*45/90 = 150.
        paint.setColor(progressColor);
        RectF progressBg=new RectF(leftBound,trackTop,thumbX,trackBottom);
        canvas.drawRoundRect(progressBg,cornerRadius,cornerRadius,paint);

        paint.setColor(Color.WHITE);
        canvas.drawCircle( thumbX, thumbY, thumbRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured height ignores heightMeasureSpec and is always the converted heightDp.
        viewHeight= DensityUtils.dip2px(getContext(),heightDp);
        trackWidth=DensityUtils.dip2px(getContext(),trackWidthDp);
        trackHeight=DensityUtils.dip2px(getContext(),lineHeightDp);
        cornerRadius=DensityUtils.dip2px(getContext(),cornerDp);
        thumbRadius=DensityUtils.dip2px(getContext(),thumbSizeDp)/2f;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), viewHeight);
    }

    /**
     * 在手对控件进行任意的触摸动作时，表示当前触屏点的屏幕坐标（x, y）
     * @param event 触屏点的屏幕坐标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so a parent can handle the touch instead.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag; released again on ACTION_UP or
                // ACTION_CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A press outside the view's bounds starts no drag, so later MOVE events are
                // ignored until the next press. The press itself does not move the thumb.
                dragging = isTouchInside(event);
                if (dragging&&listener!=null){
                    listener.onSlideStart(this,progress);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (dragging) {
                    if(listener!=null){
                        listener.onSlideEnd(this,progress);
                    }
                    dragging = false;

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    touchX = event.getX();
                    clampTouchX();
                    // This inverts the draw formula: with the 300px/60px example above, touchX 150
                    // gives round(120/240*90) = 45.
                    progress = Math.round((touchX -leftBound) / (viewWidth-trackWidth) * maxProgress);
                    if(listener!=null){
                        listener.onProgressChanged(this,progress);
                    }
                    lastY = event.getY();
                    lastX = event.getX();
                    invalidate();
                }
                break;
        }
        // Every event is consumed while the view is enabled, even when no drag is active.
        return true;

    }

    private boolean isTouchInside(MotionEvent event) {
        return 0 <= event.getX() && event.getX() <= viewWidth && 0 <= event.getY() && event.getY() <= viewHeight;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * This neither redraws nor clamps the current progress; the new maximum takes effect on the
     * next draw or drag.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * The value is stored as given and the listener is notified before the redraw is queued.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        OnSlideChangeListener listener=this.listener;
        if(listener!=null){
            listener.onProgressChanged(this,progress);
        }
        invalidate();
    }


    public interface OnSlideChangeListener{

        public void onSlideEnd(X8SeekBarView seekBar,int progress);

        public void onSlideStart(X8SeekBarView seekBar,int progress);

        public void onProgressChanged(X8SeekBarView seekBar,int progress);

    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener){
        this.listener=listener;
    }
}
