package app.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Local format checks of account names: a mainland mobile number (11 digits starting with 1) or
 * an email address.
 */
public class AccountValidator {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    public static boolean isValidEmail(String email) {
        return isEmail(email);
    }

    /**
     * The data-rights request is sent to an email address.
     */
    public static boolean isValid(String email) {
        return isEmail(email);
    }
}
