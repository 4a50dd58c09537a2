/*
 * Keeps two values: currentValue, which the slider and text show, and confirmedValue, the last
 * accepted one. OK is enabled only while they differ. A user drag sets currentValue to minValue
 * plus the bar's progress, and a header tap toggles the slider row. The caller accepts a value
 * with setImbConfirmEnable(false) or rolls it back with resetConfirmState. The unit, chosen from
 * the id or by the update methods, decides how refreshText formats the number, and the unlimited
 * flag replaces the number with a fixed glyph until a new value is set or dragged.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.R;

import com.briritor.widget.SwitchButton;

import app.flow.BooleanCallback;
import app.util.DistanceFormatter;

/**
 * A settings value with an expandable slider: the header row shows the value (and an optional
 * on/off switch); a tap on it opens the slider and an OK button. Moving the slider enables OK,
 * OK hands the value to the confirm listener. The range follows the bar's id (speed, distance,
 * height and battery limits), 0-100 otherwise.
 */
public class X8ValueSeakBarView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Unit codes only pick the refreshText branch; UNIT_NONE prints the plain rounded number.
     */
    private static final int UNIT_NONE = 0;
    private static final int UNIT_SPEED = 1;
    private static final int UNIT_LENGTH = 2;
    private static final int UNIT_PERCENT = 3;

    protected final TextView valueText;
    protected final TextView menuImage;
    protected final SwitchButton switchButton;
    protected final LinearLayout sliderLayout;
    protected final SeekBar seekBar;
    protected final Button confirmButton;
    /**
     * The SeekBar itself runs from 0 to maxValue - minValue, so every progress is offset by
     * minValue.
     */
    private float minValue = 0;
    private float maxValue = 100;
    /**
     * currentValue is what is shown, and confirmedValue is the baseline that OK's enabled state is
     * compared against.
     */
    private float currentValue;
    private float confirmedValue;
    private int unit = UNIT_NONE;
    /**
     * Gates header taps only; the view's own isEnabled() is checked separately.
     */
    private boolean enableClick = true;
    /**
     * Cleared by setProgress and by any user drag.
     */
    private boolean unlimited;
    /**
     * Receives true on every expand, including an expand of a row that is already open.
     */
    private BooleanCallback listener;
    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        void onConfirm(float value);
    }

    public X8ValueSeakBarView(Context context) {
        this(context, null);
    }

    public X8ValueSeakBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(8);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        valueText = new TextView(context);
        valueText.setTextColor(Color.WHITE);
        valueText.setGravity(Gravity.END);
        // Zero width with weight 1 lets the value text take all free header width, pushing the
        // menu glyph and switch to the right.
        header.addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        menuImage = new TextView(context);
        menuImage.setText("\u25BE");
        menuImage.setTextColor(Color.WHITE);
        menuImage.setPadding(pad, 0, pad, 0);
        header.addView(menuImage);
        switchButton = new SwitchButton(context);
        switchButton.setVisibility(GONE);
        header.addView(switchButton);
        header.setOnClickListener(v -> {
            // A tap does nothing while enableClick is false (novice mode, setViewEnable(false)) or
            // the view is disabled.
            if (enableClick && isEnabled()) {
                if (isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sliderLayout = new LinearLayout(context);
        sliderLayout.setGravity(Gravity.CENTER_VERTICAL);
        sliderLayout.setPadding(pad, 0, pad, pad);
        sliderLayout.setVisibility(GONE);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        sliderLayout.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                // OK neither updates confirmedValue nor disables itself; the caller does both
                // through setImbConfirmEnable(false).
                confirmListener.onConfirm(currentValue);
            }
        });
        sliderLayout.addView(confirmButton);
        addView(sliderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // An id from XML picks its range here; one set later in code goes through setId.
        if (getId() != NO_ID) {
            applyRangeOf(getId());
        }
        // For a view with no id, this call is what gives the SeekBar its 0-100 range.
        setRange(minValue, maxValue);
        refreshText();
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        applyRangeOf(id);
    }

    /** Ranges of the settings bars, found by the bar's id. */
    private void applyRangeOf(int id) {
        // Example: the distance bar gets 10-5000, so the SeekBar max is 4990. An unknown id resets
        // the range to 0-100 but keeps the unit already set.
        switch (id) {
            case R.id.vsb_speed_limit:
                unit = UNIT_SPEED;
                setRange(1, 16);
                break;
            case R.id.vsb_distance_limit:
                unit = UNIT_LENGTH;
                setRange(10, 5000);
                break;
            case R.id.vsb_height_limit:
            case R.id.vsb_return_height_limit:
                unit = UNIT_LENGTH;
                setRange(30, 500);
                break;
            case R.id.vsb_low_power_warning:
            case R.id.vsb_low_power_serious_warning:
                unit = UNIT_PERCENT;
                setRange(10, 50);
                break;
            case R.id.vsb_device_light:
                unit = UNIT_PERCENT;
                setRange(0, 100);
                break;
            default:
                setRange(0, 100);
                break;
        }
    }

    private void setRange(float min, float max) {
        this.minValue = min;
        this.maxValue = max;
        // The range is rounded to whole steps, and each step equals one unit of value.
        seekBar.setMax(Math.round(max - min));
        // Only the thumb is placed here; currentValue is left as it is. For example, on 30-500
        // with currentValue 0, the progress becomes 0.
        seekBar.setProgress(Math.round(Math.max(min, Math.min(max, currentValue)) - min));
    }

    public void setSliderMax(int max) {
        // Keeps the minimum. For example, min 10 and max 200 give a SeekBar max of 190.
        setRange(minValue, max);
    }

    public void setProgress(float value) {
        this.currentValue = value;
        // Both values become the given one, so OK compares later drags with it; the button's
        // enabled state itself is not touched.
        this.confirmedValue = value;
        this.unlimited = false;
        // Only the thumb is clamped: setProgress(600) on 30-500 puts the thumb at 470, but
        // currentValue and the text stay 600.
        seekBar.setProgress(Math.round(Math.max(minValue, Math.min(maxValue, value)) - minValue));
        refreshText();
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /** Shows the value and, with show true, the slider switched on. */
    public void setLimitValue(float value, boolean show) {
        setProgress(value);
        // With show false the slider is left as it is, not collapsed.
        if (show) {
            sliderLayout.setEnabled(true);
            seekBar.setEnabled(true);
            expand();
        }
    }

    public void showUnlimited() {
        // The stored values stay; the next setProgress or drag brings the number back.
        unlimited = true;
        collapse();
        refreshText();
    }

    /** Novice mode: the fixed novice value is shown and cannot be opened. */
    public void showNoviceLimit() {
        unlimited = false;
        // Header taps stay ignored until setEnableClick(true) or setViewEnable(true).
        enableClick = false;
        collapse();
        refreshText();
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    /** Told when the slider opens, so other bars can close. */
    public void setListener(BooleanCallback listener) {
        this.listener = listener;
    }

    public void setImbConfirmEnable(boolean enable) {
        confirmButton.setEnabled(enable);
        if (!enable) {
            // Turning OK off also takes the current value as confirmed, so the next drag is
            // compared with it.
            confirmedValue = currentValue;
        }
    }

    /** Drops an unconfirmed slider move: the last confirmed value comes back. */
    public void resetConfirmState() {
        // Moves both the thumb and the text back to the confirmed value.
        setProgress(confirmedValue);
        confirmButton.setEnabled(false);
    }

    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
    }

    public void setImgMenuVisiable(int visibility) {
        menuImage.setVisibility(visibility);
    }

    public void setViewEnable(boolean enable) {
        seekBar.setEnabled(enable);
        // Disabling turns OK off, while enabling keeps OK's earlier state and never switches it
        // on.
        confirmButton.setEnabled(enable && confirmButton.isEnabled());
        switchButton.setEnabled(enable);
        // Re-enabling also re-allows header taps, which lifts a block set by showNoviceLimit.
        enableClick = enable;
        setAlpha(enable ? 1f : 0.4f);
        if (!enable) {
            collapse();
        }
    }

    public void setViewEnableByMode(boolean enable) {
        setViewEnable(enable);
    }

    public void setSwitchButtonVisibility(int visibility) {
        switchButton.setVisibility(visibility);
    }

    public void setSwitchButtonState(boolean on) {
        switchButton.setSwitchState(on);
    }

    public void setOnSwitchListener(SwitchButton.OnSwitchListener listener) {
        switchButton.setOnSwitchListener(listener);
    }

    /** Shows or hides the switch; dark dims the header while the switch cannot be used. */
    public void setSwitchLayout(int visibility, boolean dark) {
        switchButton.setVisibility(visibility);
        // dark only changes the switch's alpha; its enabled state is untouched.
        switchButton.setAlpha(dark ? 0.4f : 1f);
    }

    /** The slider can be opened only while the switch is on. */
    public void refreshSwitchView() {
        boolean on = switchButton.getToggleOn();
        // INVISIBLE, not GONE, keeps the header's width so the value text does not shift.
        menuImage.setVisibility(on ? VISIBLE : INVISIBLE);
        if (!on) {
            showUnlimited();
        }
    }

    public void updateSpeedUnit() {
        // Speed is only a fallback when no unit is chosen, whereas updateLengthUnit overrides any
        // unit.
        if (unit == UNIT_NONE) {
            unit = UNIT_SPEED;
        }
        // DistanceFormatter is refreshed before the text is rebuilt with it.
        DistanceFormatter.refresh();
        refreshText();
    }

    public void updateLengthUnit() {
        unit = UNIT_LENGTH;
        DistanceFormatter.refresh();
        refreshText();
    }

    public boolean isExpanded() {
        // The expanded state comes from the row's visibility, with no separate flag.
        return sliderLayout.getVisibility() == VISIBLE;
    }

    public void collapse() {
        // Unlike expand, collapsing notifies no listener.
        sliderLayout.setVisibility(GONE);
        menuImage.setText("\u25BE");
    }

    private void expand() {
        sliderLayout.setVisibility(VISIBLE);
        menuImage.setText("\u25B4");
        if (listener != null) {
            listener.onResult(true);
        }
    }

    protected void refreshText() {
        // The unlimited glyph wins over every unit.
        if (unlimited) {
            valueText.setText("\u221E");
            return;
        }
        switch (unit) {
            case UNIT_SPEED:
                valueText.setText(DistanceFormatter.formatSpeed(currentValue, 0, true));
                break;
            case UNIT_LENGTH:
                valueText.setText(DistanceFormatter.format(currentValue, 0, true));
                break;
            case UNIT_PERCENT:
                // Example: 37.6 shows as "38%".
                valueText.setText(Math.round(currentValue) + "%");
                break;
            default:
                valueText.setText(String.valueOf(Math.round(currentValue)));
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags change values, so setProgress moving the thumb never touches currentValue or
        // OK.
        if (fromUser) {
            // Example: on the distance bar (min 10), progress 90 gives 100.
            currentValue = minValue + progress;
            unlimited = false;
            // Dragging back to the confirmed value disables OK again.
            confirmButton.setEnabled(currentValue != confirmedValue);
            refreshText();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
