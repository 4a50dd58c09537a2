package utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal formatting and lenient parsing of numbers.
 */
public class NumberUtil {

    /** Rounds half up to the given decimals, e.g. (2.345, 1) gives "2.3" and (2.35, 1) "2.4". */
    public static String formatDecimal(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** The number in text, or the fallback when text is not a number. */
    public static double parseDouble(String text, double fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
