/*
 * Maps a draw activity row of yunying.tx_activity_draw onto a Lombok @Data bean: org, name,
 * template, time window, status flags, per-day limit and introduction.
 */
package com.ixtavan.tianxiao.dal.activity.po.draw;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_activity_draw", catalog = "yunying")
public class DrawInfo {

    /**
     * The generated key is activityId itself. It has the same name and Long type as the activityId
     * columns of the prize, winner and participant classes.
     */
    @Id
    @GeneratedValue
    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "name")
    private String name;

    @Column(name = "template_id")
    private Integer templateId;

    @Column(name = "template_type_id")
    private Integer templateTypeId;

    /**
     * startTime and endTime bound the draw; this class enforces no ordering between them.
     */
    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "end_time")
    private Date endTime;

    /**
     * infoFillStatus, status and delStatus are separate integer flags, and this class defines none
     * of their values.
     */
    @Column(name = "info_fill_status")
    private Integer infoFillStatus;

    @Column(name = "status")
    private Integer status;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /** Draws one user may make per day. */
    @Column(name = "count_limit")
    private Integer countLimit;

    @Column(name = "introduction")
    private String introduction;
}
