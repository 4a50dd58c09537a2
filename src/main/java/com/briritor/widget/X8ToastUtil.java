/*
 * Shows toasts with a custom inflated layout. The toast currently on screen is kept in a static
 * field and cancelled before each new one, so repeated calls replace the previous toast rather
 * than queue behind it. The two overloads follow the same steps: one sets a string, the other a
 * string resource. A null context returns before anything is cancelled.
 */
package com.briritor.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.sdk.R;

/**
 * <strong>X8自定义Toast，避免重复提示</strong>
 */
public class X8ToastUtil {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private static Toast mToast;
    public static void showToast(Context context, String text, int duration) {

        if(context == null){
            return;
        }
        if(mToast != null){
            mToast.cancel();
        }
        Toast toast = null;
        // Any duration other than the two constants leaves toast null. mToast then becomes null
        // after the old toast was cancelled, so nothing is shown.
        if(LENGTH_SHORT == duration){
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }else if(LENGTH_LONG == duration){
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        }
        if(toast != null){
            // setView replaces the view that makeText created, so the text reaches the screen only
            // through the layout's tv_text.
            View toastView = LayoutInflater.from(context).inflate(R.layout.fimisdk_toast_layout, null);
            toast.setView(toastView);
            TextView tv_text =  toastView.findViewById(R.id.tv_text);
            tv_text.setText(text);
        }
        mToast = toast;
        if(mToast != null) {
            mToast.show();
        }
    }
    public static void showToast(Context context,@StringRes int resId, int duration) {
        if(context == null){
            return;
        }
        if(mToast != null){
            mToast.cancel();
        }
        Toast toast = null;
        if(LENGTH_SHORT == duration){
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        }else if(LENGTH_LONG == duration){
            toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        }
        if(toast != null){
            View toastView = LayoutInflater.from(context).inflate(R.layout.fimisdk_toast_layout, null);
            toast.setView(toastView);
            TextView tv_text =  toastView.findViewById(R.id.tv_text);
            // The resource id is resolved by the TextView itself, the same way makeText resolved
            // it for the discarded default view.
            tv_text.setText(resId);
        }
        mToast = toast;
        if(mToast != null) {
            mToast.show();
        }

    }


}
