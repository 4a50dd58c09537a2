/*
 * Draws a dBm-per-MHz spectrum chart: a left scale of dBm labels with horizontal guide lines,
 * frequency captions along the bottom, and a polyline through the samples given to setData. onDraw
 * first runs drawAxes, which records each guide line's y in lineYs. It then runs drawSpectrum,
 * which maps each sample to a point and passes every pair of neighbouring points to
 * drawGradientSegments. That method splits a segment wherever it crosses a guide line and colours
 * each piece by the band it starts in, so the curve shifts from green toward red as it rises.
 * viewWidth and viewHeight come from onMeasure and onSizeChanged, and a single-thread executor is
 * used only to schedule redraws.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class FimiSpectrumView extends View {

    /**
     * Latest levels in dBm, one per point across the chart; setData stores the caller's array
     * reference, so later changes to that array show on the next draw.
     */
    private short[] samples;
    private Paint linePaint;
    private Paint textPaint;

    /**
     * Size of the text "-1300" at the label text size; its width is the left column reserved for
     * scale labels and the x where the chart starts, and half its height shifts the middle guide
     * lines.
     */
    private Rect labelBounds;
    private Rect textBounds;
    private Rect unitBounds;
    /**
     * Size of "2470MHZ"; the vertical layout is built from multiples of its height: the bottom
     * axis line sits two heights above the view bottom, and the chart height is the view height
     * minus three.
     */
    private Rect freqBounds;
    /**
     * Single thread that only posts invalidations; shut down in onDetachedFromWindow and replaced
     * in onAttachedToWindow.
     */
    private ExecutorService executor;
    private String[] labels;
    private int viewWidth, viewHeight;
    /**
     * Width of "MHz"; multiplied by scale, it sets the right margin where the chart, the right
     * axis and the long guide lines end.
     */
    private int unitWidth;
    private final Random random = new Random();
    private String[] dbmLabels = {"-130", "-120", "-110", "-100", "-90",  "-80", "-70", "-60"};
    private String[] shortDbmLabels = {"-110", "-100", "-90",  "-80", "-70", "-60"};
    /**
     * Y of each guide line from the last drawAxes call, sorted largest first, so index 0 is the
     * bottom line and the index grows upward; drawGradientSegments uses that index as the colour
     * band.
     */
    private ArrayList<Float> lineYs;
    private ArrayList<String> unusedLabels = new ArrayList<>();

    /**
     * Applied to unitWidth for the right margin and to the label column width for the end of the
     * short ticks.
     */
    private float scale = 1.2f;

    /**
     * Displayed range in dBm: samples are clamped to minLevel..maxLevel, a 50 dB span stretched
     * between the bottom and top axis lines.
     */
    private int maxLevel =-60;
    private int minLevel =-110;

    // 定义颜色数组
    private int[] colors = new int[]{
            Color.parseColor("#00FF1E"),
            Color.parseColor("#86EE0E"),
            Color.parseColor("#FFDE00"),
            Color.parseColor("#FFA600"),
            Color.parseColor("#FF6C00"),
            Color.parseColor("#FF4C00"),
            Color.parseColor("#FF3000"),
            Color.parseColor("#FF0000"),
    };


    public FimiSpectrumView(Context context) {
        this(context, null);
    }

    public FimiSpectrumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FimiSpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    /**
     * 绘制x、y轴，并存储每条刻度线的y坐标位置
     *
     * @param canvas 画布
     */
    private void drawAxes(Canvas canvas) {
        int chartHeight = viewHeight - freqBounds.height() * 3;
        /**标记频率*/
        canvas.drawText("2406MHZ", 30, viewHeight, textPaint);
        canvas.drawText("2470MHZ", viewWidth - freqBounds.width(), viewHeight, textPaint);
        canvas.drawText("dBm/MHz", 0, freqBounds.height(), textPaint);
        canvas.drawText("MHz", viewWidth - unitWidth, viewHeight - freqBounds.height() * 2, textPaint);

        // 刻度标签的间隔（整数除法）
        float labelStep = chartHeight / labels.length;

        // 绘制刻度标签
        lineYs.clear();
        // Label i sits i steps above the bottom line, so labels[0] ("-110") is the lowest. Index 0
        // draws the full-width top line, the last index draws the full-width bottom line, and
        // index (length-1)/2 (2 for six labels) draws a full-width middle line. Every other index
        // draws only a short tick, from the label column out to scale times its width.
        for (int i = 0; i < labels.length; i++) {
            textBounds = new Rect();
            textPaint.getTextBounds(labels[i], 0, labels[i].length(), textBounds);
            canvas.drawText(labels[i], labelBounds.width() - textBounds.width() - 10, viewHeight - freqBounds.height() * 2 - labelStep * i, textPaint);
            if (i == 0) {
                canvas.drawLine(labelBounds.width(), viewHeight - freqBounds.height() * 3 - labelStep * (labels.length - 1), viewWidth - unitWidth * scale, viewHeight - freqBounds.height() * 3 - labelStep * (labels.length - 1), textPaint);
                lineYs.add(viewHeight - freqBounds.height() * 3 - labelStep * (labels.length - 1));
            } else if (i == labels.length - 1) {
                canvas.drawLine(labelBounds.width(), viewHeight - freqBounds.height() * 2, viewWidth - unitWidth * scale, viewHeight - freqBounds.height() * 2, textPaint);
                lineYs.add((float) (viewHeight - freqBounds.height() * 2));
            } else if (i == (labels.length - 1) / 2) {
                canvas.drawLine(labelBounds.width(), viewHeight - freqBounds.height() * 3 - labelStep * ((labels.length - 1) / 2) + (labelBounds.height() >> 1), viewWidth - unitWidth * scale, viewHeight - freqBounds.height() * 3 - labelStep * ((labels.length - 1) / 2) + (labelBounds.height() >> 1), textPaint);
                lineYs.add(viewHeight - freqBounds.height() * 3 - labelStep * ((labels.length - 1) / 2) + (labelBounds.height() >> 1));
            } else {
                canvas.drawLine(labelBounds.width(), viewHeight - freqBounds.height() * 3 - labelStep * i + (labelBounds.height() >> 1), labelBounds.width() * scale, viewHeight - freqBounds.height() * 3 - labelStep * i + (labelBounds.height() >> 1), textPaint);
                lineYs.add(viewHeight - freqBounds.height() * 3 - labelStep * i + (labelBounds.height() >> 1));
            }
        }
        // Lines are added out of order (the top line first, the bottom line last), so sorting and
        // then reversing puts the bottom line at index 0.
        Collections.sort(lineYs);
        Collections.reverse(lineYs);
        /**绘制单轴线*/
        canvas.drawLine(labelBounds.width(), viewHeight - freqBounds.height() * 2, labelBounds.width(), viewHeight - freqBounds.height() * 3 - labelStep * (labels.length - 1), textPaint);

        canvas.drawLine(viewWidth - unitWidth * scale, viewHeight - freqBounds.height() * 2, viewWidth - unitWidth * scale, viewHeight - freqBounds.height() * 3 - labelStep * (labels.length - 1), textPaint);
    }


    // 绘制两个点之间的渐变线
    private void drawGradientSegments(Canvas canvas, float x1, float y1, float x2, float y2) {
        // An endpoint's band is the first lineYs index whose line lies at or above it on screen. A
        // point on or below the bottom line gets 0; a point above the bottom line but at or below
        // the next one gets 1. A point above every line also keeps 0.
        int index =0;
        float ty =0;
        for(int i=0;i<lineYs.size();i++){
            if(y1>=lineYs.get(i)){
                 index = i;
                break;
            }
        }

        int index2 =0;
        for(int i=0;i<lineYs.size();i++){
            if(y2>=lineYs.get(i)){
                index2 = i;
                break;
            }
        }

        // Rising segment: walk the lines from the start band up to the end band, drawing each
        // piece in its band colour up to where the segment crosses that line. Once a line lies
        // above the end point, the piece runs to the end point instead, and each later piece
        // starts at the last crossing.
        if(index<index2){
            float sx = x1;
            float sy = y1;
            while (index<=lineYs.size()-1&&index<=index2){
                int color = colorAt(index);
                float scy = lineYs.get(index);
                index++;

                ty =interpolateX(x1,y1,x2,y2,scy);

                if(y2>scy){
                    drawColoredLine(canvas,sx,sy,x2,y2,color);
                }else{
                    drawColoredLine(canvas,sx,sy,ty,scy,color);
                }

                sx = ty;
                sy = scy;
            }
        }else if(index>index2){
            float sx = x1;
            float sy = y1;

            while (index>0&&index>=index2){
                int color = colorAt(index);
                index--;
                float scy = lineYs.get(index);

                ty =interpolateX(x1,y1,x2,y2,scy);
                if(y2<scy){
                    drawColoredLine(canvas,sx,sy,x2,y2,color);
                }else{
                    drawColoredLine(canvas,sx,sy,ty,scy,color);
                }
                sx = ty;
                sy = scy;
            }
        }else {
            int color = colorAt(index);
            drawColoredLine(canvas,x1,y1,x2,y2,color);
        }
    }

    // 绘制频谱
    private void drawSpectrum(Canvas canvas) {
        // Vertical distance between the top and bottom axis lines as drawAxes places them: one
        // frequency-text height plus (length-1) integer steps, e.g. 20 + 40*5 = 220 px.
        int chartHeight = freqBounds.height() + (viewHeight - freqBounds.height() * 3) / labels.length * (labels.length - 1);
        float chartWidth = viewWidth - unitWidth * scale - labelBounds.width();


        // 计算缩放比例
        float ratio = (float) chartHeight / Math.abs((maxLevel - minLevel));
        // Spreads the samples so the first one sits on the left axis and the last one on the right
        // axis at viewWidth - unitWidth*scale.
        float labelStep = chartWidth / ((samples.length - 1) * 1.0f);

        // 刻度标签的间隔（整数除法）
        float axisStep = (viewHeight - freqBounds.height() * 3) / labels.length;
        // Same y as the top axis line from drawAxes. A sample at or above maxLevel is placed here,
        // and y grows by ratio per dB below that.
        float spectrumTop = viewHeight - freqBounds.height() * 3 - axisStep * (labels.length - 1);

        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < samples.length; i++) {
            // Level above minLevel, clamped to 0..50: -85 gives 25, anything above -60 gives 50,
            // and anything below -110 gives 0. With a 220 px span the ratio is 4.4, so -85 lands
            // 110 px below spectrumTop.
            float level = samples[i] - minLevel;
            if (level > (maxLevel - minLevel)) {
                level = maxLevel - minLevel;
            } else if (level < 0) {
                level = 0;
            }
            float x = labelBounds.width() + i * labelStep;
            float y = spectrumTop + (maxLevel - minLevel - level) * ratio;
            // Keeps a point from falling below the bottom line; this depends on lineYs already
            // holding this draw's lines, which is why onDraw calls drawAxes first.
            if(y>lineYs.get(0)){
                y = lineYs.get(0);
            }
            // The first sample only seeds the previous point; each later sample draws the segment
            // from its neighbour, and a sample that maps to the same x as the previous one is
            // skipped.
            if (i == 0) {
                lastX = x;
                lastY = y;
            }

            if (lastX != x) {
                drawGradientSegments(canvas, lastX, lastY, x, y);
                lastX = x;
                lastY = y;
            }
        }
    }

    // 线性插值，求线段在 scy 处的 x 坐标
    private float interpolateX(float x0, float y0, float x1, float y1, float scy) {
        // Assumes x grows from the first point to the second: for (0,100) to (10,50) at scy 80,
        // the ratio 10/50 times the 20 px climb gives x = 4. y0 must differ from y1, which holds
        // because callers use this only when the endpoints lie in different bands.
        return (Math.abs(x0 - x1) / Math.abs(y0 - y1)) * Math.abs(scy - y0) + x0;
    }

    // 获得颜色
    private int colorAt(int index) {
        // Maps band 0..7 to the matching colours entry, from green at the bottom to red at the
        // top; any other index falls back to colors[0].
        int startColor = colors[0];
        switch (index){
            case 0:
                startColor =colors[0];
                break;
            case 1:
                startColor =colors[1];
                break;
            case 2:
                startColor =colors[2];
                break;
            case 3:
                startColor =colors[3];
                break;
            case 4:
                startColor =colors[4];
                break;
            case 5:
                startColor =colors[5];
                break;
            case 6:
                startColor =colors[6];
                break;
            case 7:
                startColor =colors[7];
                break;
        }
        return startColor;
    }

    private void initPaints(Context context, AttributeSet attrs) {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(200, 255, 255, 255));
        linePaint.setTextSize(15);


        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.argb(200, 255, 255, 255));
        textPaint.setTextSize(25);
        labelBounds = new Rect();
        // Measured once with the 25 px text size set just above, so every label shares one column
        // width.
        textPaint.getTextBounds("-1300", 0, 5, labelBounds);
        unitBounds = new Rect();
        textPaint.getTextBounds("MHz", 0, 3, unitBounds);
        unitWidth = unitBounds.width();
        freqBounds = new Rect();
        textPaint.getTextBounds("2470MHZ", 0, 7, freqBounds);
        // Starts empty so that drawSpectrum's loop draws no curve until setData is called.
        samples = new short[0];

        executor = Executors.newFixedThreadPool(1);
        lineYs = new ArrayList<>();
        // The six-label scale matches the -110 to -60 range of minLevel and maxLevel.
        labels = shortDbmLabels;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the executor after a detach has shut it down, so a reattached view can still
        // schedule redraws.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After shutdown, setData's execute call is rejected and it falls back to posting the
        // invalidation directly.
        executor.shutdown();
        super.onDetachedFromWindow();
    }

    /**
     * Builds a new 2 px, round-joined Paint and Path for every piece drawn.
     */
    private void drawColoredLine(Canvas canvas, float x0, float y0, float x1, float y1, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 去除锯齿
        paint.setColor(color); // 设置线条颜色
        paint.setStyle(Paint.Style.STROKE); // 设置为描边样式
        paint.setStrokeJoin(Paint.Join.ROUND); // 设置拐角样式为圆角
        paint.setStrokeWidth(2); // 设置线宽
        Path path = new Path();
        path.moveTo(x0, y0); // 移动到起点
        path.lineTo(x1, y1); // 画线到终点
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears to transparent before drawing; the axes are drawn before the spectrum because the
        // spectrum reads lineYs.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawAxes(canvas);
        drawSpectrum(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }


    /**
     * The redraw is requested with postInvalidate, which may be called off the UI thread, either
     * from the executor or directly when the executor rejects the task.
     */
    public void setData(short[] values) {
        this.samples = values;
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    postInvalidate();
                }
            });
        } catch (RejectedExecutionException e) {
            postInvalidate();
        }
    }
}
