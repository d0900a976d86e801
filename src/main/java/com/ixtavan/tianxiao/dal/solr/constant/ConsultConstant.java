/*
 * Numeric codes for the consult views (all, public pool, not followed up, subordinate, invalid),
 * plus default values for unset ids, the cascade id and the consult user validity flag.
 */
package com.ixtavan.tianxiao.dal.solr.constant;

public class ConsultConstant {
    /**
     * 全部意向
     */
    public static Integer MINE = 1;
    /**
     * 公海
     */
    public static Integer PUBLISH = 2;
    /**
     * 未跟进意向
     */
    public static Integer NOT_FOLLOW_UP = 3;
    /**
     * 下属意向
     */
    public static Integer SUBORDINATE = 4;
    /**
     * 无效意向
     */
    public static Integer INVALID = 5;
    
    /**
     * Zero marks an unset consult user or student id.
     */
    public static final Long CONSULT_USER_ID_DEFAULT_VALUE = 0L;
    public static final Long CONSULT_STUDENT_ID_DEFAULT_VALUE = 0L;
    
    /**
     * Negative one is the cascade id used for a public-pool consult.
     */
    public static final Integer CASCADE_ID_PUBLISH_DEFAULT = -1;
    
    public static final Integer CONSULT_USER_NOT_INVALID = 1;  // 默认意向顾问未无效
}
