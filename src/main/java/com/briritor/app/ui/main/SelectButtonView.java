/*
 * Row of small indicator buttons reflecting the carousel position: createIndicators builds the
 * buttons for a given count, and setProductPositon then marks one of them selected.
 */
package com.briritor.app.ui.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.util.DensityUtils;

import com.briritor.app.R;

public class SelectButtonView extends FrameLayout {

    Context context;
    Button[] indicators;
    int indicatorCount;

    public SelectButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    /**
     * Wraps the buttons in a horizontal LinearLayout filling this view; for count 3 the row spans
     * 3 × (6 dp margin + 13 dp width) = 57 dp.
     */
    public void createIndicators(int count) {
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(viewParams);
        container.setOrientation(LinearLayout.HORIZONTAL);

        indicators = new Button[count];
        // Kept alongside the array so setProductPositon loops over exactly the created buttons.
        indicatorCount = count;
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 13.0F), DensityUtils.dp2px(context, 3.0F));

            Button indicator = new Button(context);
            indicator.setBackgroundResource(R.drawable.host_main_btn_selected);
            indicatorParams.leftMargin = DensityUtils.dp2px(context, 6.0F);
            indicator.setLayoutParams(indicatorParams);
            indicators[i] = indicator;
            container.addView(indicators[i]);
        }
        addView(container);
    }

    /**
     * Before createIndicators runs, indicatorCount is 0 and the loop does nothing; a position
     * outside 0..count-1 leaves every button unselected.
     */
    public void setProductPositon(int positon) {
        for (int i = 0; i < indicatorCount; i++) {
            indicators[i].setSelected(i == positon);
        }
    }
}
