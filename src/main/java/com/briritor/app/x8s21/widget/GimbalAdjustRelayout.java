/*
 * Builds one horizontal row in code: a name text, a minus button, a signed decimal number field
 * that starts at 0, and a plus button. Each child is exposed through a getter. The row wires no
 * clicks or text handling itself, so callers must hook up the buttons and read or write the value.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One gimbal axis row of the gimbal-tuning overlay: the axis name, its value and the minus and
 * plus buttons that step it.
 */
public class GimbalAdjustRelayout extends RelativeLayout {

    private final TextView tvGimbalModel;
    private final EditText etxValue;
    private final Button btnSub;
    private final Button btnAdd;

    public GimbalAdjustRelayout(Context context) {
        this(context, null);
    }

    public GimbalAdjustRelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are added in the order they appear from left to right in the row.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        tvGimbalModel = new TextView(context);
        btnSub = new Button(context);
        btnSub.setText("-");
        etxValue = new EditText(context);
        // The input type allows a sign and a decimal point, so negative and fractional values can
        // be typed.
        etxValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        etxValue.setText("0");
        btnAdd = new Button(context);
        btnAdd.setText("+");
        row.addView(tvGimbalModel);
        row.addView(btnSub);
        row.addView(etxValue);
        row.addView(btnAdd);
        addView(row);
    }

    public TextView getTvGimbalModel() {
        return tvGimbalModel;
    }

    /**
     * The value is held as text, so any parsing or range check is up to the caller.
     */
    public EditText getEtxValue() {
        return etxValue;
    }

    public Button getBtnSub() {
        return btnSub;
    }

    public Button getBtnAdd() {
        return btnAdd;
    }
}
