/*
 * Creates its three TextViews in code and places them with RelativeLayout rules. The back view is
 * pinned left and the title is centred in the whole bar. The right view is pinned right and stays
 * hidden until setTvRightVisible shows it. The public setters only forward to these children, so
 * sizes, colours and paddings are fixed at construction.
 */
package com.briritor.libperson.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar of the person screens: a back button on the left (finishes the activity unless a
 * listener is set), the title in the middle and an optional text button on the right.
 */
public class TitleView extends RelativeLayout {
    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp converted to pixels for the screen density. For example, at density 2.0 this is
        // 24px, which gives vertical padding of 12px on the side views.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        leftView = new TextView(context);
        leftView.setText("<");
        leftView.setTextSize(20);
        leftView.setTextColor(Color.WHITE);
        leftView.setPadding(pad, pad / 2, pad, pad / 2);
        // Finishes only when the view's context is an Activity; in any other context the default
        // tap does nothing.
        leftView.setOnClickListener(v -> {
            if (getContext() instanceof android.app.Activity) {
                ((android.app.Activity) getContext()).finish();
            }
        });
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftView, leftParams);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar, not between the side views, so its position does not depend on
        // their widths.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightView = new TextView(context);
        rightView.setTextSize(15);
        rightView.setTextColor(Color.WHITE);
        rightView.setPadding(pad, pad / 2, pad, pad / 2);
        // Starts GONE, so right text set with setTvRightText shows only after
        // setTvRightVisible(VISIBLE).
        rightView.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightView, rightParams);
    }

    public void setTvTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Replaces the default finish listener entirely, so a custom listener must finish the activity
     * itself if that is still wanted.
     */
    public void setIvLeftListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setTvRightText(String text) {
        rightView.setText(text);
    }

    public void setTvRightListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void setTvRightVisible(int visibility) {
        rightView.setVisibility(visibility);
    }
}
