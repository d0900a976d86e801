/*
 * Shared static settings: an app identifier and key, a service path, a date-time pattern, HTML
 * paragraph tags and numeric codes.
 */
package com.ixtavan.tianxiao.sal.organization.tx.constant;

public class TXAccountConstant {
    public static String APP_ID = "YOUR_APP_ID";
    public static String SECURE_KEY = "YOUR_SECURE_KEY";
    public static String METHOD = "/services/listOrderInfoByCustomerId.do";
    /**
     * Minute-precision pattern with dot-separated date parts and a 24-hour clock.
     */
    public static String FORMAT = "yyyy.MM.dd HH:mm";
    public static Long AREA = 1099494850560L;
    public static String P_START = "<p>";
    public static String P_END = "</p>";
    public static Integer WANGXIAO = 1;
}
