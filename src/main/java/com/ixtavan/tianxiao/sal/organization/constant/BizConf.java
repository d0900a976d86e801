/*
 * Holds shared constants for the organization module: numeric result flags, a Redis database
 * index, account-type values, default image addresses, a course count, and site addresses and
 * settings read from the "tianxiao" properties through PropertiesReader. Because every field is
 * static final, each property lookup runs once, when the class is first initialized, and later
 * changes to the properties are not seen until the class is loaded again.
 */
package com.ixtavan.tianxiao.sal.organization.constant;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

public class BizConf {
    public static final int SUCC_CODE = 0;// 请求、处理成功
    public static final int ERRO_CODE = 1;// 请求、处理失败
    
    public static final int ACCESS_CTRL_REDIS_DB = 1;
    
    public static final String HAG_RESOURSE_TIANXIAO_TRIAL_ACCOUNT = "tianxiao_trial_account";
    
    /**
     * Account-type values: 0 marks a normal account and 1 an experience account.
     */
    public static final int NORMAL_ACCOUNT = 0;
    
    public static final int EXPERIENCE_ACCOUNT = 1;
	
    /**
     * Read once during class initialization; this and the other property-backed fields hold
     * whatever PropertiesReader returned at that moment.
     */
    public static final String TIANXIAO_WWW = PropertiesReader.getValue("tianxiao", "TIANXIAO_WWW");
    public static final String TIANXIAO_M = PropertiesReader.getValue("tianxiao", "TIANXIAO_M");
    public static final String WANGXIAO_INDEX = PropertiesReader.getValue("tianxiao", "WANGXIAO_INDEX");
    public static final String JIGOU_M = PropertiesReader.getValue("tianxiao", "JIGOU_M");

    public static final String M_SERVER_DOMAIN = PropertiesReader.getValue("tianxiao", "M_SERVER_DOMAIN");
    public static final String WS_SERVER = PropertiesReader.getValue("tianxiao", "WS_SERVER");

    public static final String COURSE_DEFAULT_IMG = "http://img.static-host.example/6290654_a9dw9gma.jpg";
    public static final String TEACHER_DEFAULT_IMG = "http://img.static-host.example/6290654_a9dw9gma.jpg";
    
    /**
     * Boxed Integer rather than int, so callers comparing it with == against another Integer
     * depend on the small-integer cache.
     */
    public static final Integer LATEST_COURSE_NUM = 5;

    public static final String TX_EXPERIENCE_GUIDE_URL = PropertiesReader.getValue("tianxiao", "TIANXIAO_EXPERIENCE_GUIDE_URL");

    public static final String DISPLAY_CODE = PropertiesReader.getValue("tianxiao", "apply_display");
}
