package com.ixtavan.tianxiao.constants.org;

/**
 * Shared flag values and limits of the org business.
 */
public class BizConf {

    public static final Integer TRUE = 1;

    public static final Integer FALSE = 0;

    /** most recommended courses an org keeps */
    public static final Integer MAX_RECOMMEND_COURSE_COUNT = 10;
}
