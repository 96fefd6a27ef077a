/*
 * Subtracts doubles through BigDecimal, rounding half up to the given number of places, and
 * formats values with at most two decimals.
 */
package app.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MathUtils {
    public static double subtract(double a, double b, int number) {
        // Double.toString keeps the short decimal form, so subtract(0.3, 0.1, 2) gives 0.2 rather
        // than 0.19999999999999998.
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(a));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(b));
        return bigDecimal1.subtract(bigDecimal2).setScale(number, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String format(double cost) {
        return new DecimalFormat("#.##").format(cost);
    }

    public static String subtractPlain(double a, double b, int number) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(a));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(b));
        return bigDecimal1.subtract(bigDecimal2).setScale(number, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
