/*
 * Shows one battery cell with a label read from XML attributes, then updates it from a pair of
 * voltages. updateBattery picks a state from the cell's own voltage and from the gap between the
 * two voltages. It builds an HTML label with a coloured warning message and passes the state and a
 * 0–100 power level to the X8BatteryView. Voltage limits are only set when the flight controller
 * version reports model 3.
 */
package com.briritor.app.x8s.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.NumberFormatter;

import com.briritor.app.x8s.R;

import app.model3.AckVersion;

import app.aircraft.DroneManager;

public class X8BatteryLayout extends RelativeLayout {
    private String coreName;
    private String defaultValue;
    private X8BatteryView batteryView;
    private TextView stateText;

    public X8BatteryLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8_view_battery_layout, null);
        addView(view);
        // coreName and defaultValue come from the batteryLayout styleable. The TypedArray is
        // recycled only after both reads.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.batteryLayout);

        coreName = typedArray.getString(R.styleable.batteryLayout_coreName);
        defaultValue = typedArray.getString(R.styleable.batteryLayout_defaultValue);

        typedArray.recycle();
        batteryView = (X8BatteryView) view.findViewById(R.id.img_battery_core_view);
        stateText = (TextView) view.findViewById(R.id.img_battery_core_state);
        // This placeholder text stays until the first updateBattery call that gets past the
        // version check.
        stateText.setText(coreName + "\n" + defaultValue);
    }

    /**
     * Worked example for model 3 with currentVottage 3.0 and secondVottage 3.5. The low-voltage
     * check sets state 3, then the 0.5 V gap overrides it to state 2 and the error message is
     * shown.
     */
    public void updateBattery(double currentVottage, double secondVottage) {
        double offsetVoltage = Math.abs(currentVottage - secondVottage);
        int state = 0;
        double fullVoltage = 0;
        double voltageRate = 0;
        AckVersion version = DroneManager.getInstance().getVersionState().getFcVersion();
        // With no version available, the method returns before touching the text or the battery
        // view, so they keep whatever they last showed.
        if (version==null){
            return;
        }
        // Below 2.8 V is state 4 and from 2.8 up to 3.1 V is state 3. The power scale runs from
        // 3.4 V (0%) to 4.25 V (100%).
        if (version.getModel() == 3) {
            fullVoltage = 4.25;
            voltageRate = 3.4;
            if (currentVottage < 2.8) {
                state = 4;
            } else if (currentVottage < 3.1) {
                state = 3;
            }
        }


        // These checks run after the low-voltage ones, so a gap above 0.2 V (state 1) or above 0.4
        // V (state 2) replaces state 3 or 4.
        if (offsetVoltage > 0.4) {
            state = 2;
        } else if (offsetVoltage > 0.2) {
            state = 1;
        }
        // State 0 leaves this empty, so the label shows only the name and the voltage.
        String s = "";
        switch (state) {
            case 1:
                // The format is filled with a colour constant from X8BatteryView and a message
                // string. The result is appended after the voltage and parsed as HTML below.
                s = String.format(getContext().getString(R.string.x8_battery_setting_format), String.valueOf(X8BatteryView.COLOR_WARNING), getContext().getString(R.string.x8_battery_setting_over_pressure));
                break;
            case 2:
                s = String.format(getContext().getString(R.string.x8_battery_setting_format), String.valueOf(X8BatteryView.COLOR_ERROR), getContext().getString(R.string.x8_battery_setting_corrupted));
                break;
            case 3:
                s = String.format(getContext().getString(R.string.x8_battery_setting_format), String.valueOf(X8BatteryView.COLOR_WARNING), getContext().getString(R.string.x8_battery_setting_over_release));
                break;
            case 4:
                s = String.format(getContext().getString(R.string.x8_battery_setting_format), String.valueOf(X8BatteryView.COLOR_ERROR), getContext().getString(R.string.x8_battery_setting_over_release_serious));
                break;

        }

        // The line break is written as <br/> rather than \n because the whole string goes through
        // Html.fromHtml.
        String content = coreName + "<br/>" + NumberFormatter.format(currentVottage, 2) + "V" + s;
        stateText.setText(Html.fromHtml(content));
        batteryView.setState(state);
        // Example for model 3 at 3.8 V: (3.8 − 3.4) / 0.85 × 100 = 47.06, which is cast down to
        // 47. For other models both limits stay 0, so any positive voltage gives 100.
        if (currentVottage > fullVoltage) {
            batteryView.setPower(100);
        } else if (currentVottage < voltageRate) {
            batteryView.setPower(0);
        } else {
            int power = (int) ((currentVottage - voltageRate) / (fullVoltage - voltageRate) * 100.0);
            batteryView.setPower(power);
        }
    }
}
