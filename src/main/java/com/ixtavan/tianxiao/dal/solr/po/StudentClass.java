package com.ixtavan.tianxiao.dal.solr.po;

import lombok.Data;

/**
 * A student's enrolment in a class as the student index holds it (e_ documents): status 0 while it runs, and
 * the contracted lesson count.
 */
@Data
public class StudentClass {
    private Long userId;
    private Long courseId;
    private Integer status;
    private int contractCount;
    private Integer chargeUnit;
}
