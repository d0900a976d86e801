/*
 * Holds three default contract limits as public, static, non-final fields.
 */
package com.ixtavan.tianxiao.sal.wx.constant;

public class WangxiaoConstant {
    public static Long wx_contract_monthflow = 5L;
    public static Long wx_contract_cloudsize = 5L;
    public static Integer wx_contract_concurrency = 10;//课程最大并发量
}
