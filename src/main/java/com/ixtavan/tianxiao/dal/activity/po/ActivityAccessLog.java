/*
 * Maps a daily page-view row of yunying.tx_activity_access_log for the sqlbuilder DAO support,
 * keyed by a generated id.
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
 * Page views of an activity, one row per activity and day (daySpan) holding that day's count.
 */
@Data
@Entity
@Table(name = "tx_activity_access_log", catalog = "yunying")
public class ActivityAccessLog {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "category")
    private Integer category;

    /**
     * daySpan names the day a row covers. activityId and daySpan together select the row whose
     * count holds that day's views.
     */
    @Column(name = "day_span")
    private Long daySpan;

    @Column(name = "count")
    private Integer count;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
