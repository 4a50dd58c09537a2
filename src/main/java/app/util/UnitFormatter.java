package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats a quantity in a larger unit: value / unit with the given decimals, e.g. 1536 KB over
 * 1024 with one decimal gives "1.5".
 */
public class UnitFormatter {

    public static String format(double value, double unit, int decimals) {
        return BigDecimal.valueOf(value / unit).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
