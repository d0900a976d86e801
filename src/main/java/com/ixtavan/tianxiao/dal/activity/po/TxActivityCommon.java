/*
 * Maps yunying.tx_activity_common onto a Lombok @Data bean holding an activity's summary: org,
 * title, template, time window, status flags and access count.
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
 * One row per activity of any kind (draw, vote, referral, general), for the merged activity list.
 */
@Data
@Entity
@Table(name = "tx_activity_common", catalog = "yunying")
public class TxActivityCommon {

    /**
     * This generated id is the summary row's own key. The activity it describes is held separately
     * in activityId, so the two ids must not be mixed up.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "title")
    private String title;

    @Column(name = "template_id")
    private Integer templateId;

    /**
     * templateTypeId sits beside templateId, so filtering by template type needs no join with the
     * template table.
     */
    @Column(name = "template_type_id")
    private Integer templateTypeId;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "end_time")
    private Date endTime;

    @Column(name = "status")
    private Integer status;

    /**
     * delStatus is a column separate from status, so a row can be marked deleted and still keep
     * its last status value.
     */
    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "access_count")
    private Integer accessCount;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
