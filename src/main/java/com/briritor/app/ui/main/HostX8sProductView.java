package com.briritor.app.ui.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Product card of the x8s version. That version is not built, so HostNewMainActivity lists no
 * page for it.
 */
public class HostX8sProductView extends FrameLayout {
    public HostX8sProductView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
