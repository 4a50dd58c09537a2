/*
 * Keeps the current dialog in a static field. show first dismisses any earlier dialog, then skips
 * a null or finishing activity. Back and outside taps cannot cancel the dialog, so only dismiss
 * closes it.
 */
package com.briritor.widget;

import android.app.Activity;

/**
 * Shows one network waiting dialog at a time over an activity.
 */
public class NetworkLoadManage {
    private static NetworkDialog dialog;

    public static void show(Activity activity) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new NetworkDialog(activity, 0, true);
        dialog.setCancelable(false);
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
