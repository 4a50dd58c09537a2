/*
 * Builds three white text labels in code and adds them in the order relay, signal, battery, which
 * sets their left-to-right order. Each setter replaces one label's text from its model object.
 * reset puts every label back to N/A, and the constructor calls it so the view starts in that
 * state. A click anywhere on the row goes to the listener's onDroneStateClick, but only when a
 * listener is set.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.flow.AircraftState;
import app.model3.AckGetSignalQuality;
import app.model3.AutoFcBattery;
import app.model3.AutoRelayHeart;

/**
 * Top-right status of the main screen: aircraft battery (percent and voltage), remote/relay signal
 * grade and the video link's signal status. A tap opens the drone info through the listener.
 */
public class X8MainTopRightView extends LinearLayout {
    private static final String NA = "N/A";
    private final TextView batteryText;
    private final TextView relayText;
    private final TextView signalText;
    private AircraftState listener;

    public X8MainTopRightView(Context context) {
        this(context, null);
    }

    public X8MainTopRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The labels are created in a different order from the addView calls below; only the
        // addView order decides what is shown where.
        batteryText = label(context);
        relayText = label(context);
        signalText = label(context);
        addView(relayText);
        addView(signalText);
        addView(batteryText);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onDroneStateClick();
            }
        });
        // Without this call the labels would stay blank until the first data arrives.
        reset();
    }

    private static TextView label(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setPadding(12, 0, 12, 0);
        return view;
    }

    public void setListener(AircraftState listener) {
        this.listener = listener;
    }

    /** Disconnected: every value shows N/A. */
    public void reset() {
        batteryText.setText(NA);
        relayText.setText("RC " + NA);
        signalText.setText("HD " + NA);
    }

    public void setFcBattey(AutoFcBattery battery) {
        // The text is the remaining percent with %, a space, then the voltage text followed by V.
        batteryText.setText(battery.getRemainPercentage() + "% " + battery.getTotalVoltageText() + "V");
    }

    public void setRelayHeart(AutoRelayHeart relayHeart) {
        relayText.setText("RC " + relayHeart.getSignalLevel());
    }

    public void setFcSingal(AckGetSignalQuality signal) {
        signalText.setText("HD " + signal.getSignalStatus());
    }
}
