package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * X8ValueSeakBarView whose slider is always open: the value is the tip above it.
 */
public class X8ValueSeakBarWithTip extends X8ValueSeakBarView {

    public interface OnConfirmListener extends ConfirmListener {
    }

    public X8ValueSeakBarWithTip(Context context) {
        this(context, null);
    }

    public X8ValueSeakBarWithTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        sliderLayout.setVisibility(VISIBLE);
        menuImage.setVisibility(GONE);
        setEnableClick(false);
    }

    @Override
    public void collapse() {
        // The slider stays open.
    }
}
