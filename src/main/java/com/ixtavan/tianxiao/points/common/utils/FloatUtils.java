/*
 * Static BigDecimal helpers for money arithmetic and formatting; the methods share no state and
 * each rounds in its own way, so results differ between helpers.
 */
package com.ixtavan.tianxiao.points.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

public class FloatUtils {
	
	public static final int FLOAT_SCALE = 2;
	public static final int ONE_YUAN_TO_FEN = 100; 
	
	/**
	 * Default-locale percent with up to two decimals, so 0.5 gives 50%.
	 */
	public static String doubleToPercent(Double args) {
	    NumberFormat fmt = NumberFormat.getPercentInstance();
	    fmt.setMaximumFractionDigits(2);
	    return fmt.format(args);
	}
	
	public static Double doubleFormat(Double target, Integer digit) {
		BigDecimal bg = BigDecimal.valueOf(target);
		// Half-up at the given digits on the double's string form, so 1.005 at 2 gives 1.01.
		return bg.setScale(digit,  BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static Double divided(Long dividend, Integer divisor, int scale){
		BigDecimal o1, o2;  
	    o1 = new BigDecimal(dividend + "");
	    o2 = new BigDecimal(divisor + "");
	    // Rounds up at the given scale: 10 / 3 at scale 2 gives 3.34; a zero divisor throws
	    // ArithmeticException.
	    return o1.divide(o2, scale, RoundingMode.CEILING).doubleValue();
	}
	
	/**
	 * 
	 * @param multiplicand 被乘元素，一般为  费率 金额
	 * @param multiplier
	 */
	public static Long multiply(Double multiplicand, int multiplier){
		BigDecimal o1, o2;  
	    o1 = new BigDecimal(multiplicand + "");
	    // Rounds up to two decimals before multiplying: 1.231 * 100 becomes 1.24 * 100 = 124, with
	    // any fraction then truncated.
	    o1 = o1.setScale(FLOAT_SCALE, RoundingMode.CEILING);
	    o2 = new BigDecimal(multiplier + "");
	    return o2.multiply(o1).longValue();
	}
	/**
	 * 
	 * @param multiplicand 被乘元素，一般为  费率 金额
	 * @param multiplier
	 */
	public static Double multiply(String multiplicand, String multiplier){
		BigDecimal o1, o2;  
	    o1 = new BigDecimal(multiplicand);
	    o1 = o1.setScale(FLOAT_SCALE, RoundingMode.CEILING);
	    o2 = new BigDecimal(multiplier);
	    return o2.multiply(o1).doubleValue();
	}
	
	/**
	 * v1 - v2
	 * @param v1 被减数
	 * @param  v2 减数
	 */
	public static Double sub(String v1, String v2) {
		BigDecimal bd1 = new BigDecimal(v1);
	    BigDecimal bd2 = new BigDecimal(v2);
        return bd1.subtract(bd2).doubleValue();
	}
	
	/**
	 * v1 + v2
	 * @param v1 加数
	 * @param  v2 加数
	 */
	public static Double add(String v1, String v2) {
		BigDecimal bd1 = new BigDecimal(v1);
	    BigDecimal bd2 = new BigDecimal(v2);
        return bd1.add(bd2).doubleValue();
	}

	public static  Long doubleToLong(Double source){
		BigDecimal bd1 = new BigDecimal(source);
		// longValue drops the fraction toward zero, so 2.99 gives 2.
		return bd1.longValue();
	}


}
