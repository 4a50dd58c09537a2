package com.briritor.network;

import android.content.Context;
import android.text.TextUtils;

/**
 * Texts for the error codes of failed server answers.
 */
public class ErrorMessage {

    /**
     * An answer that failed without a code is a server fault, told as a network error (the
     * app's string "network_exception"); null for every coded error.
     */
    public static String getSystemErrorMessage(Context context, String errorCode) {
        if (TextUtils.isEmpty(errorCode)) {
            return context.getString(context.getResources().getIdentifier("network_exception", "string", context.getPackageName()));
        }
        return null;
    }

    /**
     * Account errors have no texts of their own, so the code itself is shown.
     */
    public static String getUserModeErrorMessage(Context context, String errorCode) {
        String msg = getSystemErrorMessage(context, errorCode);
        return msg != null ? msg : errorCode;
    }
}
