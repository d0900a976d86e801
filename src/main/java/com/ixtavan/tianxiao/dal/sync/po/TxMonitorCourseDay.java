/*
 * Maps tx_monitor_course_day in the yunying catalog; group2CourseDay builds these rows from
 * today's page views, filling orgId, courseId, pv, uv and mdate and leaving id and createTime
 * unset.
 */
package com.ixtavan.tianxiao.dal.sync.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Daily page views and visitors of a course of an org.
 */
@Data
@Entity
@Table(name = "tx_monitor_course_day", catalog = "yunying")
public class TxMonitorCourseDay {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "pv")
    private Integer pv;

    @Column(name = "uv")
    private Integer uv;

    /**
     * Midnight of the counted day, taken from the start of today.
     */
    @Column(name = "mdate")
    private Date mdate;

    @Column(name = "create_time")
    private Date createTime;
}
