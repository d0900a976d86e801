/*
 * Shared integer codes for order-info type and sub-type values used in the data-access layer.
 */
package com.ixtavan.tianxiao.dal.constant;

public class DalConstant {
    public static final int ORDER_INFO_JIGOU_TYPE = 3;
    public static final int ORDER_INFO_JIGOU_HUIYUAN_SUB_TYPE = 1;
    public static final int ORDER_INFO_JIGOU_HUIYUAN_UPGRADE_SUB_TYPE = 3;
}
