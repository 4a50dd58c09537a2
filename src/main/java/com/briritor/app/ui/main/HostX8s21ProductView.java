/*
 * FrameLayout that, on construction, inflates item_main_x8s2022_product into itself and adds no
 * state or behavior of its own.
 */
package com.briritor.app.ui.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.briritor.app.R;

public class HostX8s21ProductView extends FrameLayout {
    public HostX8s21ProductView(@NonNull Context context) {
        // Delegates with null attributes so both constructors inflate the layout.
        this(context, null);
    }

    public HostX8s21ProductView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_main_x8s2022_product, this);

    }


}
