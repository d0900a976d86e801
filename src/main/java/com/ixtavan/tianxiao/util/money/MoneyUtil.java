/*
 * Converts a Long count of hundredths into a Double rounded to two decimals.
 */
package com.ixtavan.tianxiao.util.money;

import java.math.BigDecimal;

public class MoneyUtil {

    public static Double dividedBy100With2Decimals(Long money) {
        if (money == null) {
            return null;
        }
        double d = money.longValue();
        d = d / 100d;
        BigDecimal bValue = new BigDecimal(d);
        // Half-up rounding at scale 2, so 12345 becomes 123.45.
        return bValue.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
