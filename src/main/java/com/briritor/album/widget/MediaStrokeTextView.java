/*
 * Draws outlined text by painting an inner TextView, whose paint strokes glyph edges in
 * translucent black, underneath this view's own normal text. The inner view gets its text copied
 * during measurement, and mirrors this view's measure specs, layout bounds, layout params and
 * gravity so both renderings line up. Each constructor creates the inner view before calling
 * applyStroke, which needs it to exist.
 */
package com.briritor.album.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.FontUtils;

@SuppressLint("AppCompatCustomView")
public class MediaStrokeTextView extends TextView {
  private TextView strokeView;

  public MediaStrokeTextView(Context context) {
    super(context);
    strokeView = new TextView(context);
    FontUtils.applyFont(context.getAssets(), strokeView, this);
    applyStroke();
  }

  public void applyStroke() {
    TextPaint paint = strokeView.getPaint();
    paint.setStrokeWidth(1.0F);//设置描边宽度
    paint.setStyle(Paint.Style.STROKE);
    strokeView.setTextColor(0x4C000000);//描边颜色
    // Gravity is copied when this runs, so the outline aligns like the fill text set up at
    // construction.
    strokeView.setGravity(getGravity());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The outline is drawn first so the normal fill text lands on top of it and only the stroke
    // edge stays visible.
    strokeView.draw(canvas);
    super.onDraw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Same bounds as this view, so the stroked glyphs sit exactly under the filled ones.
    strokeView.layout(left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    CharSequence tvt = strokeView.getText();
    // A text change reaches here through the layout pass it triggers, so syncing here keeps the
    // outline text current; postInvalidate then repaints with it.
    if (tvt == null || !tvt.equals(getText())) {
      strokeView.setText(getText());
      postInvalidate();
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Measured with the same specs so the outline wraps and sizes like the fill text.
    strokeView.measure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    super.setLayoutParams(params);
    strokeView.setLayoutParams(params);
  }

  public MediaStrokeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    strokeView = new TextView(context, attrs);
    FontUtils.applyFont(context.getAssets(), strokeView, this);
    applyStroke();
  }

  public MediaStrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    strokeView = new TextView(context, attrs, defStyleAttr);
    FontUtils.applyFont(context.getAssets(), strokeView, this);
    applyStroke();
  }
}
