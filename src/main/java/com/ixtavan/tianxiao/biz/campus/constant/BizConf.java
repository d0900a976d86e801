/*
 * Holds constants for the campus module: three integer codes for how a mobile-number change
 * resolves, a default type of zero, three string resource keys and an integer cap of five.
 */
package com.ixtavan.tianxiao.biz.campus.constant;

public class BizConf {

    public static final Integer MOBILE_NOT_CHANGE = 1;  //手机号不变
    public static final Integer MOBILE_VALID = 2;       //手机号改变，但是有效
    public static final Integer MOBILE_IS_ORG = 3;      //手机号属于机构

    public static final int DEFAULT_TYPE = 0;
    
    public static final String HAG_RESOURCE_PYXIS_ORG_NUMBER = "jigou_3810_orgNumber";
    public static final String HAG_RESOURSE_ORG_TIXIAN_NUMBER = "jigou_tixian_orgNumber";
    public static final String HAG_RESOURSE_ORG_TIANXIAO_NUMBER = "jigou_tianxiao_orgNumber";
    public static final Integer MAX_KEFU_MOBILE_COUNT = 5;

}
