/*
 * Shared constants for activity code: the platform line separator, activity page addresses and a
 * draw activity type id.
 */
package com.ixtavan.tianxiao.dal.activity.common;

public class CommonConstant {
    
    public final static String LINE_SEPARATOR = System.getProperty("line.separator");
    
    public final static String ACTIVITY_BASE_URL = "http://promo.test.example/activity/marketing/" ;
    public final static String ACTIVITY_H5_URL = "http://promo.test.example/activity.html" ;
    /**
     * Derived from the base address, so changing ACTIVITY_BASE_URL moves this too.
     */
    public final static String ACTIVITY_RENDER_URL = ACTIVITY_BASE_URL + "renderActivity.json";
    
    public final static int DRAW_ACTIVITY_TYPE_ID = 99;

}
