/*
 * Maps tx_monitor_today_min in the yunying catalog; TxMonitorTodayMinDaoImpl counts and groups
 * only rows created since the start of today, and looks one row up by org, opFrom, staffId,
 * utmKeyword and userId.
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
 * One page view of the app-usage monitor today.
 */
@Data
@Entity
@Table(name = "tx_monitor_today_min", catalog = "yunying")
public class TxMonitorTodayMin {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "staff_id")
    private Long staffId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "user_type")
    private Integer userType;

    @Column(name = "op_from")
    private Integer opFrom;

    @Column(name = "utm_keyword")
    private String utmKeyword;

    /**
     * Only positive values enter the course grouping.
     */
    @Column(name = "course_id")
    private Long courseId;

    /**
     * Summed rather than counted by every aggregate, so one row can stand for several views.
     */
    @Column(name = "pv")
    private Integer pv;

    @Column(name = "create_time")
    private Date createTime;
}
