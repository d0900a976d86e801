/*
 * Shared constants: a batch size and the VIP level properties file name.
 */
package com.ixtavan.tianxiao.biz.club.constant;

public class BizConstant {
    public static final int QUERY_BATCH = 1000;
    public final static String ORG_VIP_LEVEL_FILE_NAME = "org_vip_level";
}
