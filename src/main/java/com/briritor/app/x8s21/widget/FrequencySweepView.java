/*
 * Draws a channel chart: a dBm scale from -60 at the top to -130 at the bottom, one equal column
 * per entry of samples, and a polyline through one level per column read from values. setData
 * supplies both arrays, and samples also fixes the column layout through updateChannelRects, which
 * onSizeChanged reruns for the new plot rectangle. onDraw rebuilds gridYs, draws the scale and
 * channel labels, builds the points list, colours each segment by band through
 * drawGradientSegments, and then highlights one column. In auto mode the highlight follows
 * setCurrentValue and taps are ignored; otherwise it follows setManualValue, and a tap reports the
 * tapped column's samples value to the listener.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.util.LogUtils;

import com.briritor.app.x8s21.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrequencySweepView extends View {
    /**
     * Drawn top to bottom at equal steps; eight labels leave seven gaps across the plot height.
     */
    private final String[] dbmLabels = {"-60", "-70", "-80", "-90", "-100", "-110", "-120", "-130"};
    /**
     * One entry per column; a tapped column reports its entry, and setCurrentValue and
     * setManualValue look up their values here.
     */
    private short[] samples = new short[0];
    /**
     * Column highlighted in auto mode; it stays -1 until setCurrentValue finds a match, and no
     * highlight is drawn while it is out of range.
     */
    private int selectedIndex = -1;
    private GestureDetector gestureDetector;
    /**
     * Pixel insets between the view edges and plotRect; the left and bottom insets also leave room
     * for the dBm and channel labels.
     */
    private final int topMargin = 70;
    private final int leftMargin = 85;
    private final int rightMargin = 130;
    private final int bottomMargin = 70;

    private String channelLabel;
    /**
     * Level data read with a stride of 8 starting at index 3, one reading per column; onDraw
     * clamps those entries in place to -130..-60.
     */
    private int[] values;
    /**
     * Column highlighted when autoMode is false; it stays 0 until setManualValue finds a match.
     */
    private int manualIndex = 0;
    private boolean autoMode = true;
    private Paint textPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint highlightPaint;
    private RectF plotRect;
    /**
     * Translucent fill over the highlighted column, running from the curve's point down to the
     * plot bottom; onMeasure sets its top and bottom, and onDraw then moves its top.
     */
    private RectF highlightRect;
    private OnFrequencySelectedListener listener;
    private int viewWidth, viewHeight;
    private List<PointF> points;
    /**
     * One column per samples entry, laid out across plotRect by updateChannelRects.
     */
    private List<RectF> channelRects;
    // 定义颜色数组
    private final int[] colors = new int[]{
            Color.parseColor("#00FF1E"),
            Color.parseColor("#86EE0E"),
            Color.parseColor("#FFDE00"),
            Color.parseColor("#FFA600"),
            Color.parseColor("#FF6C00"),
            Color.parseColor("#FF4C00"),
            Color.parseColor("#FF3000"),
            Color.parseColor("#FF0000"),
    };
    /**
     * Y of the scale's tick lines, rebuilt on each onDraw and sorted largest first, so index 0 is
     * the lowest line; drawGradientSegments uses that index as the colour band.
     */
    private final List<Float> gridYs = new ArrayList<>();

    public FrequencySweepView(Context context) {
        super(context);
        initPaints(context);
    }

    public FrequencySweepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }


    // 绘制两个点之间的渐变线
    private void drawGradientSegments(Canvas canvas, float x0, float y0, float x1, float y1) {
        // An endpoint's band is the first gridYs index whose line lies at or above it on screen,
        // so a point lower on screen gets a lower band, and a point above every line keeps 0.
        int index = 0;
        float ty = 0;
        for (int i = 0; i < gridYs.size(); i++) {
            if (y0 >= gridYs.get(i)) {
                index = i;
                break;
            }
        }

        int endIndex = 0;
        for (int i = 0; i < gridYs.size(); i++) {
            if (y1 >= gridYs.get(i)) {
                endIndex = i;
                break;
            }
        }

        // Rising segment: each piece takes its band's colour and ends where the segment crosses
        // that band's line, or at the end point once the line lies above it.
        if (index < endIndex) {
            float sx = x0;
            float sy = y0;
            while (index <= gridYs.size() - 1 && index <= endIndex) {
                int color = colorAt(index);
                float scy = gridYs.get(index);
                index++;

                ty = interpolateX(x0, y0, x1, y1, scy);

                if (y1 > scy) {
                    drawColoredLine(canvas, sx, sy, x1, y1, color);
                } else {
                    drawColoredLine(canvas, sx, sy, ty, scy, color);
                }

                sx = ty;
                sy = scy;
            }
        } else if (index > endIndex) {
            float sx = x0;
            float sy = y0;

            while (index > 0 && index >= endIndex) {
                int color = colorAt(index);
                index--;
                float scy = gridYs.get(index);

                ty = interpolateX(x0, y0, x1, y1, scy);
                if (y1 < scy) {
                    drawColoredLine(canvas, sx, sy, x1, y1, color);
                } else {
                    drawColoredLine(canvas, sx, sy, ty, scy, color);
                }
                sx = ty;
                sy = scy;
            }
            // When the end point lies on or below the lowest tick line, the walk stops at that
            // line, so this draws the remaining piece to the end point in band 0's colour.
            if (endIndex == 0) {
                drawColoredLine(canvas, sx, sy, x1, y1, colorAt(0));
            }
        } else {
            int color = colorAt(index);
            drawColoredLine(canvas, x0, y0, x1, y1, color);
        }
    }

    // 线性插值，求线段在 scy 处的 x 坐标
    private float interpolateX(float x0, float y0, float x1, float y1, float scy) {
        // Assumes x grows from the first point to the second: for (20,200) to (60,120) at scy 150,
        // the ratio 40/80 times 50 gives x = 45. y0 must differ from y1, which holds because it is
        // used only when the endpoints lie in different bands.
        return (Math.abs(x0 - x1) / Math.abs(y0 - y1)) * Math.abs(scy - y0) + x0;
    }

    // 获得颜色
    private int colorAt(int index) {
        // Maps a band index to its colours entry, from green for the lowest band to red for the
        // highest; indices outside 0..7 give colors[0].
        int startColor = colors[0];
        switch (index) {
            case 0:
                startColor = colors[0];
                break;
            case 1:
                startColor = colors[1];
                break;
            case 2:
                startColor = colors[2];
                break;
            case 3:
                startColor = colors[3];
                break;
            case 4:
                startColor = colors[4];
                break;
            case 5:
                startColor = colors[5];
                break;
            case 6:
                startColor = colors[6];
                break;
            case 7:
                startColor = colors[7];
                break;
        }
        return startColor;
    }

    private void initPaints(Context context) {
        // Caption drawn beside the plot's bottom-right corner for the channel axis.
        channelLabel = context.getString(R.string.x8_channel);
        plotRect = new RectF();
        channelRects = new ArrayList<>(7);
        highlightRect = new RectF();
        points = new ArrayList<>();
        textPaint = new Paint();
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.argb(30, 255, 255, 255));
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.argb(200, 255, 255, 255));
        textPaint.setTextSize(25);
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.argb(200, 255, 255, 255));
        gridPaint.setTextSize(25);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.RED);
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture, so the detector keeps receiving the events
                // that follow, which onSingleTapUp depends on.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps are ignored in auto mode and reported back to the detector as unhandled.
                if (autoMode) {
                    return false;
                }
                float x = e.getX();
                float y = e.getY();
                // channelRects is rebuilt whenever samples changes, so a column index is also a
                // samples index; each column that contains the tap reports its value.
                int count = channelRects.size();
                for (int i = 0; i < count; i++) {
                    RectF rect = channelRects.get(i);
                    if (rect.contains(x, y)) {
                        short value = samples[i];
                        LogUtils.logVerbose("frequency", "选择信道:" + i);
                        if (listener != null) {
                            listener.onFrequencySelected(value);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    private void updateChannelRects() {
        channelRects.clear();
        int length = samples.length;
        // One equal column per sample: 700 px and 7 samples give 100 px each. Columns use plotRect
        // as sized at this call; onSizeChanged rebuilds them when the view is resized.
        float chartWidth = plotRect.width() / length;
        for (int i = 0; i < length; i++) {
            RectF rect = new RectF();
            rect.left = plotRect.left + i * chartWidth;
            rect.right = plotRect.left + (i + 1) * chartWidth;
            rect.top = plotRect.top;
            rect.bottom = plotRect.bottom;
            channelRects.add(rect);
        }
    }

    private void drawColoredLine(Canvas canvas, float x0, float y0, float x1, float y1, int color) {
        // Reuses the shared linePaint and changes only its colour, so every piece is 2 px wide
        // with round joins.
        linePaint.setColor(color);
        Path path = new Path();
        path.moveTo(x0, y0); // 移动到起点
        path.lineTo(x1, y1); // 画线到终点
        canvas.drawPath(path, linePaint);
    }


    /**
     * Picks the first column whose samples entry equals value; with no match manualIndex keeps its
     * old value. It does not trigger a redraw.
     */
    public void setManualValue(int value) {
        int length = samples.length;
        for (int i = 0; i < length; i++) {
            if (samples[i] == value) {
                manualIndex = i;
                break;
            }
        }
    }

    /**
     * values is always replaced and may be null, which leaves the curve empty. samples is swapped
     * and the columns rebuilt only for a different non-null array, so refilling the same array
     * keeps the old layout.
     */
    public void setData(int[] values, short[] samples) {
        this.values = values;
        if (this.samples !=samples&&samples!=null) {
            this.samples=samples;
            updateChannelRects();
        }
        postInvalidate();
    }

    /**
     * Picks the first matching column for the auto-mode highlight; with no match selectedIndex is
     * left as it was, and no redraw is triggered.
     */
    public void setCurrentValue(int value) {
        int length = samples.length;
        for (int i = 0; i < length; i++) {
            if (samples[i] == value) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        gridYs.clear();
        canvas.drawRect(plotRect, gridPaint);
        // Seven gaps for eight labels: a 350 px plot gives 50 px per step.
        float deltaValue = plotRect.height() / (dbmLabels.length - 1);
        int count = dbmLabels.length - 1;
        float y;
        // Ticks are drawn at the first seven label positions only, so the -130 position at the
        // plot bottom has no entry in gridYs; the plot rectangle's edge stands there.
        for (int i = 0; i < count; i++) {
            //划线
            y = topMargin + i * deltaValue;
            canvas.drawLine(leftMargin, y, leftMargin + 16, y, gridPaint);
            gridYs.add(y);
        }
        // Largest y first, so gridYs[0] is the -120 tick and gridYs[6] is the top edge at -60.
        Collections.sort(gridYs);
        Collections.reverse(gridYs);

        //绘制标签
        int size = (int) (textPaint.getFontMetrics().descent);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        int labelSize = dbmLabels.length;
        for (int i = 0; i < labelSize; i++) {
            canvas.drawText(
                    dbmLabels[i],
                    leftMargin - 20,
                    topMargin + i * deltaValue + size + 5,
                    textPaint);
        }
        //绘制信道标签
        textPaint.setTextAlign(Paint.Align.CENTER);
        int rectSize = channelRects.size();
        for (int i = 0; i < rectSize; i++) {
            RectF rect = channelRects.get(i);
            float x = rect.centerX();
            canvas.drawText("CH" + i, x, plotRect.bottom + 30, textPaint);
            canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - 16, gridPaint);
        }
        points.clear();
        // The curve starts and ends at the plot's top corners with one point per column between
        // them, so points.get(j + 1) belongs to column j.
        if (values != null && values.length > 0) {
            PointF pt = new PointF();
            pt.x = plotRect.left;
            pt.y = plotRect.top;
            points.add(pt);
            int valueLength = values.length;
            int j = 0;
            int value;
            // Readings sit at indices 3, 11, 19 and so on; the loop stops as soon as it runs out
            // of either values or columns.
            for (int i = 3; i < valueLength; ) {
                if (j >= rectSize) {
                    break;
                }
                // Clamped to -130..-60 and written back into the caller's array.
                value = values[i];
                if (value > -60) {
                    values[i] = -60;
                } else if (value < -130) {
                    values[i] = -130;
                }
                value = values[i];
                pt = new PointF();
                pt.x = channelRects.get(j).centerX();
                // Maps -60 to the top and -130 to the bottom across a 70 dB span: with a 350 px
                // plot, -95 lands 175 px below the top.
                pt.y = plotRect.top + plotRect.height() * (-60 - value) / 70;
                points.add(pt);
                i += 8;
                j++;
            }
            pt = new PointF();
            pt.x = plotRect.right;
            pt.y = plotRect.top;
            points.add(pt);
        }
        count = points.size();
        for (int i = 0; i < count - 1; i++) {
            drawGradientSegments(canvas,
                    points.get(i).x,
                    points.get(i).y,
                    points.get(i + 1).x,
                    points.get(i + 1).y);
        }


        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("dBm", 20, 50, textPaint);
        canvas.drawText(channelLabel, plotRect.right + 10, plotRect.bottom, textPaint);
        // The guard checks selectedIndex in both modes, so in manual mode a highlight is drawn
        // only after setCurrentValue has matched some column.
        if (selectedIndex >= 0 && selectedIndex < rectSize && !points.isEmpty()) {
            RectF rect;
            if (autoMode) {
                rect = channelRects.get(selectedIndex);
                // The +1 skips the starting corner point; index selectedIndex*8+3 in values holds
                // that column's reading.
                highlightRect.top = points.get(selectedIndex + 1).y;
                if (values != null) {
                    canvas.drawText(
                            String.valueOf(values[selectedIndex * 8 + 3]),
                            rect.centerX(),
                            rect.top,
                            textPaint);
                }
            } else {
                rect = channelRects.get(manualIndex);
                highlightRect.top = points.get(manualIndex + 1).y;
                if (values != null) {
                    canvas.drawText(
                            String.valueOf(values[manualIndex * 8 + 3]),
                            rect.centerX(),
                            rect.top,
                            textPaint);
                }
            }
            // Outlines the column, then fills it from the curve's point down to the plot bottom
            // set in onMeasure.
            canvas.drawRect(rect, gridPaint);
            highlightRect.left = rect.left;
            highlightRect.right = rect.right;
            canvas.drawRect(highlightRect, highlightPaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The plot area is the view inset by the four margins, and the highlight's vertical extent
        // starts out equal to the plot's.
        plotRect.left = leftMargin;
        plotRect.top = topMargin;
        plotRect.right = viewWidth - rightMargin;
        plotRect.bottom = viewHeight - bottomMargin;
        highlightRect.top = topMargin;
        highlightRect.bottom = plotRect.bottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        plotRect.left = leftMargin;
        plotRect.top = topMargin;
        plotRect.right = w - rightMargin;
        plotRect.bottom = h - bottomMargin;
        // Column widths depend on plotRect, so the columns are rebuilt for the new size.
        updateChannelRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go through the detector, whose return value decides whether this view keeps
        // receiving the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Switches which index is highlighted and whether taps are reported; it does not trigger a
     * redraw.
     */
    public void setAuto(boolean auto) {
        this.autoMode = auto;
    }

    public void setOnFrequencyChoosedListener(OnFrequencySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the samples entry of the tapped column, widened to int.
     */
    public interface OnFrequencySelectedListener {
        public void onFrequencySelected(int value);
    }

}
