package com.ixtavan.tianxiao.sal.marketing.groupclass;

/**
 * 报名
 */
public class ClassOrderService {
}
