/*
 * Maps a row of yunying.tx_activity_conf for the sqlbuilder DAO support. It joins to Activity
 * through activityId.
 */
package com.ixtavan.tianxiao.dal.activity.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Template and start/end times of a general Activity (one row per activity).
 */
@Data
@Entity
@Table(name = "tx_activity_conf", catalog = "yunying")
public class ActivityConf {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "activity_id")
    private Long activityId;

    /**
     * templateId is an Integer, the type that TemplateDaoImpl.selectTemplateById takes.
     */
    @Column(name = "template_id")
    private Integer templateId;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "end_time")
    private Date endTime;
}
