/*
 * Maps one row of tts.org_course_consume_rule, read through ttsDataSource, which stores a course's
 * kexiao rule as a single integer value keyed by orgId and courseId.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * The class-hour consumption (kexiao) rule of a course.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_course_consume_rule", catalog = "tts")
public class OrgCourseConsumeRule {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * courseId is a Long, the same type as OrgCourse.id, so the rule joins its course without
     * conversion.
     */
    @Column(name = "course_id")
    private Long courseId;

    /**
     * An Integer, so a row without a value reads as null, and callers must pick their own
     * fallback.
     */
    @Column(name = "rule_value")
    private Integer ruleValue;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
