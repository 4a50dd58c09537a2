package com.briritor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a knob. A click does not flip it: the listener gets
 * the current state and the caller sets the new one (onSwitch / setSwitchState) once the change
 * has been applied.
 */
public class SwitchButton extends View implements View.OnClickListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnSwitchListener onSwitchListener;

    public interface OnSwitchListener {
        void onSwitch(View view, boolean on);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.onSwitchListener = listener;
    }

    public boolean getToggleOn() {
        return toggleOn;
    }

    /** Sets the state and redraws. */
    public void onSwitch(boolean on) {
        setSwitchState(on);
    }

    public void setSwitchState(boolean on) {
        this.toggleOn = on;
        invalidate();
    }

    /** The second flag asks for an animated change; the switch is redrawn at once either way. */
    public void setSwitchState(boolean on, boolean animate) {
        setSwitchState(on);
    }

    @Override
    public void onClick(View v) {
        if (isEnabled() && onSwitchListener != null) {
            onSwitchListener.onSwitch(this, toggleOn);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * d), widthMeasureSpec), resolveSize((int) (24 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(toggleOn ? Color.rgb(0x3C, 0xB4, 0xFF) : Color.GRAY);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - 2;
        canvas.drawCircle(toggleOn ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
