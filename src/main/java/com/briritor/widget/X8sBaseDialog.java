package com.briritor.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Base of the small x8s dialogs: a themed Dialog that closes on an outside touch.
 */
public class X8sBaseDialog extends Dialog {
    public X8sBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
    }
}
