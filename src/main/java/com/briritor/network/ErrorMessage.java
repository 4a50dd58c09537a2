package com.briritor.network;

import android.content.Context;
import android.text.TextUtils;

import com.briritor.app.R;

/**
 * Texts for the error codes of failed server answers.
 */
public class ErrorMessage {

    /**
     * An answer that failed without a code is a server fault, told as a network error; null for every coded error.
     */
    public static String getSystemErrorMessage(Context context, String errorCode) {
        if (TextUtils.isEmpty(errorCode)) {
            return context.getString(R.string.network_exception);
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
