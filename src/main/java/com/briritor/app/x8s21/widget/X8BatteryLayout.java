/*
 * Shows one battery cell as a graphic plus a text line with the cell name, the voltage and, for a
 * problem state, a coloured warning. updateBattery takes full and empty voltages and low-voltage
 * limits from the aircraft model. A large gap between the two voltages then overrides that state.
 * The state drives both the text and the graphic, and the voltage maps linearly onto 0 to 100
 * power. While no version is known, updateBattery does nothing.
 */
package com.briritor.app.x8s21.widget;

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

import com.briritor.app.x8s21.R;

import app.model3.AckVersion;

import app.aircraft.DroneManager;

public class X8BatteryLayout extends RelativeLayout {
    private String coreName;
    private String defaultValue;
    private TextView stateText;
    private X8BatteryView batteryView;

    public X8BatteryLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_view_battery_layout, null);
        addView(view);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.batteryLayout);
        this.coreName = ta.getString(R.styleable.batteryLayout_coreName);
        this.defaultValue = ta.getString(R.styleable.batteryLayout_defaultValue);
        ta.recycle();
        this.batteryView = (X8BatteryView) view.findViewById(R.id.img_battery_core_view);
        this.stateText = (TextView) view.findViewById(R.id.img_battery_core_state);
        this.stateText.setText(this.coreName + "\n" + this.defaultValue);
    }

    /**
     * voltageA is displayed and used for the limits and for power; voltageB only enters the
     * difference.
     */
    public void updateBattery(double voltageA, double voltageB) {
        double diff = Math.abs(voltageA - voltageB);
        AckVersion ack = DroneManager.getInstance().getVersionManager().getAckVersion();
        if (null != ack) {
            double full = 0.0D;
            double empty = 0.0D;
            // 0 = normal, 1 = over pressure, 2 = corrupted, 3 = over release, 4 = serious over release
            int state = 0;
            // Each model code sets its own range and limits; for model 3, 3.0 V gives state 3 and
            // 2.7 V gives state 4. An unlisted model keeps full, empty and state at 0.
            switch (ack.getModel()) {
                case 3:
                    full = 4.25D;
                    empty = 3.4D;
                    if (voltageA < 2.8D) {
                        state = 4;
                        break;
                    } else if (voltageA < 3.1D) {
                        state = 3;
                        break;
                    }
                    break;
                case 9:
                case 11:
                    full = 4.3D;
                    empty = 3.35D;
                    if (voltageA < 2.8D) {
                        state = 4;
                        break;
                    } else if (voltageA < 3.1D) {
                        state = 3;
                        break;
                    }
                    break;
                case 10:
                    full = 4.1D;
                    empty = 2.95D;
                    if (voltageA < 2.3D) {
                        state = 4;
                        break;
                    } else if (voltageA < 2.5D) {
                        state = 3;
                        break;
                    }
                    break;
            }
            // Example: 3.8 V against 3.5 V differ by 0.3 V, giving state 1 even when voltageA
            // alone gave 3 or 4.
            if (diff > 0.4D) {
                state = 2;
            } else if (diff > 0.2D) {
                state = 1;
            }
            String info;
            // Each warning feeds a colour from X8BatteryView as text and a label string into one
            // format resource. State 0 adds nothing.
            switch (state) {
                case 1:
                    info = String.format(getContext().getString(R.string.x8_battery_setting_format), new Object[]{String.valueOf(X8BatteryView.warningColor), getContext().getString(R.string.x8_battery_setting_over_pressure)});
                    break;
                case 2:
                    info = String.format(getContext().getString(R.string.x8_battery_setting_format), new Object[]{String.valueOf(X8BatteryView.errorColor), getContext().getString(R.string.x8_battery_setting_corrupted)});
                    break;
                case 3:
                    info = String.format(getContext().getString(R.string.x8_battery_setting_format), new Object[]{String.valueOf(X8BatteryView.warningColor), getContext().getString(R.string.x8_battery_setting_over_release)});
                    break;
                case 4:
                    info = String.format(getContext().getString(R.string.x8_battery_setting_format), new Object[]{String.valueOf(X8BatteryView.errorColor), getContext().getString(R.string.x8_battery_setting_over_release_serious)});
                    break;
                default:
                    info = "";
                    break;
            }
            // Parsed as HTML, so the <br/> moves the two-decimal voltage onto a second line.
            String tvStr = this.coreName + "<br/>" + NumberFormatter.format(voltageA, 2) + "V" + info;
            this.stateText.setText(Html.fromHtml(tvStr));
            this.batteryView.setState(state);
            int power = 0;
            // Above full gives 100 and below empty stays 0. Between them, model 3 at 3.8 V gives
            // (3.8 - 3.4) / (4.25 - 3.4) * 100, about 47.06, which truncates to 47.
            if (voltageA > full) {
                power = 100;
            } else if (!(voltageA < empty)) {
                power = (int) ((voltageA - empty) / (full - empty) * 100.0D);
            }
            this.batteryView.setPower(power);
        }
    }
}
