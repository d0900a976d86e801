package com.ixtavan.tianxiao.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Money and number helpers: amounts are stored in fen (1/100 yuan) as long and shown in yuan.
 */
public class NumberUtil {

    public static final BigDecimal HUNDRED = new BigDecimal(100);

    /** Two decimals, no grouping, '.' as separator. */
    public static final DecimalFormat DOUBLE_FMT = new DecimalFormat("0.00");

    /** Fen to yuan, e.g. 12345 gives 123.45. */
    public static double longToDouble(Long fen) {
        if (fen == null) {
            return 0D;
        }
        return BigDecimal.valueOf(fen).divide(HUNDRED, 2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Yuan to fen, rounded half up, e.g. 123.455 gives 12346. */
    public static long doubleToLong(Double yuan) {
        if (yuan == null) {
            return 0L;
        }
        return BigDecimal.valueOf(yuan).multiply(HUNDRED).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /** Fen to a yuan string with two decimals, e.g. 12345 gives "123.45". */
    public static String convertFenToYuan(long fen) {
        return BigDecimal.valueOf(fen).divide(HUNDRED, 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Rounded half up to two decimals. */
    public static double get2Double(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Two decimals as text, e.g. 3 gives "3.00". */
    public static String get2FromDouble(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** value * factor rounded half up to the given scale. */
    public static BigDecimal multiply(double value, BigDecimal factor, int scale) {
        return BigDecimal.valueOf(value).multiply(factor).setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * Signed, grouped, two decimals: 1234.5 gives "+1,234.50" and -3 gives "-3.00" (callers drop the sign of a
     * positive amount with substring(1)).
     */
    public static String numberWithDelimiter(double value) {
        return new DecimalFormat("+#,##0.00;-#,##0.00").format(value);
    }

    /** A purchase id for imported data: the time in milliseconds followed by four random digits. */
    public static Long randomSignupPurchaseId4Excel(Date time) {
        long millis = time == null ? System.currentTimeMillis() : time.getTime();
        return millis * 10000 + ThreadLocalRandom.current().nextInt(10000);
    }
}
