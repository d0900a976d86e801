/*
 * Maps one row of tts.org_course_extra through ttsDataSource; it holds per-course settings kept
 * apart from the course row, keyed by orgId and courseId.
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
 * Extra settings of a course (e.g. how many days a video course stays valid).
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_course_extra", catalog = "tts")
public class OrgCourseExtra {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    /**
     * An Integer count of days. Null means no value is stored, and the class sets no default or
     * range.
     */
    @Column(name = "effect_days")
    private Integer effectDays;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
