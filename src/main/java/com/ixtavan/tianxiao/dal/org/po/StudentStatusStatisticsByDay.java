/*
 * Maps one row of yunying.tx_student_status_statistics_by_day: an org's student counts split into
 * studying, past and to-charge, plus an overall count, dated by createTime.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * Daily count of an org's students by lesson status.
 */
@Data
@Entity
@Table(name = "tx_student_status_statistics_by_day", catalog = "yunying")
public class StudentStatusStatisticsByDay {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "studying_count")
    private Integer studyingCount;

    @Column(name = "past_count")
    private Integer pastCount;

    @Column(name = "tocharge_count")
    private Integer tochargeCount;

    /**
     * allCount is a stored column, not derived from the other three counts in this class.
     */
    @Column(name = "all_count")
    private Integer allCount;

    /**
     * The row has only a create time, which is what places it on a day.
     */
    @Column(name = "create_time")
    private Date createTime;
}
