package com.briritor.widget;

import android.content.Context;

/**
 * Shows one waiting dialog at a time (a progress wheel) while a long task runs.
 */
public class CustomLoadManage {
    private static NetworkDialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new NetworkDialog(context, 0, true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
