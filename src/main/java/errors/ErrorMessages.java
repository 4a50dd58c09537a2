package errors;

import android.content.Context;

/**
 * Texts for the error codes of command replies, from string resources named after the code
 * ("x8_error_code_12", "x8_error_code_message_12"). A code without a text gives "".
 */
public class ErrorMessages {

    public static String getErrorMessage(Context context, int code) {
        return lookup(context, "x8_error_code_" + code);
    }

    public static String getCodeMessage(Context context, int code) {
        return lookup(context, "x8_error_code_message_" + code);
    }

    private static String lookup(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
