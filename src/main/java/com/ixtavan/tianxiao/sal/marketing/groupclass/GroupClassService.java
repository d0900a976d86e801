package com.ixtavan.tianxiao.sal.marketing.groupclass;

/**
 * 班级
 */
public class GroupClassService {
}
