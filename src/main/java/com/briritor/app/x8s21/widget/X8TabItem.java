/*
 * Reads the titles and the starting index from attributes in the app namespace. It then creates
 * one equal-width TextView per title, tagged with its index, and applies the starting selection.
 * setSelect only recolours: the selected tab gets a white background with blue text, and every
 * other tab gets the reverse. onClick reads the tag, ignores a tap on the current tab, and
 * otherwise selects that tab and notifies.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs with one selected. The titles come from the app:src string array and the first
 * selection from app:default_index (the attributes X8TabHost uses). A tap on another tab tells the
 * listener (index, title); setSelect only changes the selection.
 */
public class X8TabItem extends LinearLayout implements View.OnClickListener {
    private static final String NS = "http://schemas.android.com/apk/res-auto";
    private static final int SELECT_COLOR = Color.rgb(0x51, 0xB5, 0xEF);
    private CharSequence[] titles = new CharSequence[0];
    private int selectIndex;
    private OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(int index, String title);
    }

    public X8TabItem(Context context) {
        this(context, null);
    }

    public X8TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            // A result of 0 means the attribute is absent. The titles then stay empty and no tabs
            // are created.
            int arrayId = attrs.getAttributeResourceValue(NS, "src", 0);
            if (arrayId != 0) {
                titles = context.getResources().getTextArray(arrayId);
            }
            // The index is used as given. An index outside the titles leaves every tab drawn as
            // unselected.
            selectIndex = attrs.getAttributeIntValue(NS, "default_index", 0);
        }
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(16, 8, 16, 8);
            tab.setTag(i);
            tab.setOnClickListener(this);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelect(selectIndex);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setSelect(int index) {
        selectIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == index;
            tab.setBackgroundColor(selected ? Color.WHITE : SELECT_COLOR);
            tab.setTextColor(selected ? SELECT_COLOR : Color.WHITE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            // The tabs carry their own click listeners, so each one needs its own enabled flag to
            // stop taking taps.
            getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Tapping the tab that is already selected changes nothing and reports nothing.
        if (index == selectIndex) {
            return;
        }
        setSelect(index);
        if (listener != null) {
            listener.onSelect(index, titles[index].toString());
        }
    }
}
