/*
 * Draws text with an outline by keeping a second, stroke-styled TextView built from the same
 * constructor arguments and drawing it beneath this view's own text. onMeasure copies this view's
 * text into the outline view, while onLayout and setLayoutParams mirror bounds and params onto it,
 * so the two glyph runs line up. The outline uses a 4-pixel stroke and a color resource.
 */
package com.briritor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.sdk.R;

/**
 * @ClassName: StrokeTextView
 * @Description: 内存文字描边
 */
@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends TextView {


	private TextView borderText;

	public StrokeTextView(Context context) {
		super(context);
		borderText = new TextView(context);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderText = new TextView(context, attrs);
		init();

	}

	public void init() {

		// The stroke style makes the copy draw only glyph edges. Because it is drawn first, the
		// filled text from super.onDraw covers the inner half of the stroke.
		TextPaint tp = borderText.getPaint();
		tp.setStrokeWidth(4);// 描边宽度
		tp.setStyle(Paint.Style.STROKE);// 描边种类
		borderText.setTextColor(getResources().getColor(R.color.black_70));// 描边颜色
		borderText.setGravity(this.getGravity());

	}

	@Override
	protected void onDraw(Canvas canvas) {
		borderText.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The outline view gets the same bounds as this view, so its text is placed at the same
		// offsets.
		borderText.layout(left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		CharSequence cs = borderText.getText();
		// Text is synced here because a text change leads to a new measure; postInvalidate then
		// redraws with the updated outline text.
		if (cs == null || !cs.equals(this.getText())) {
			borderText.setText(this.getText());
			postInvalidate();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		borderText.measure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		borderText.setLayoutParams(params);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderText = new TextView(context, attrs, defStyle);
		init();
	}
}
