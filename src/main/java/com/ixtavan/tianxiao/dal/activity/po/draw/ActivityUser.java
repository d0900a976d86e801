/*
 * Maps a participant row of yunying.tx_activity_user onto a Lombok @Data bean: activity, category
 * code, WeChat open id, day, counter, chosen option and user info.
 */
package com.ixtavan.tianxiao.dal.activity.po.draw;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A participant of a draw or vote: one row per user and day (draw, doneCount counts the draws) or per vote (optionsId).
 */
@Data
@Entity
@Table(name = "tx_activity_user", catalog = "yunying")
public class ActivityUser {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "category")
    private Integer category;

    @Column(name = "wechat_open_id")
    private String wechatOpenId;

    /**
     * doneDate is a String rather than a Date, so per-day matches compare text and work only if
     * every writer uses one format.
     */
    @Column(name = "done_date")
    private String doneDate;

    @Column(name = "done_count")
    private Integer doneCount;

    @Column(name = "options_id")
    private Long optionsId;

    /**
     * userInfo is free text; this class defines no structure for it.
     */
    @Column(name = "user_info")
    private String userInfo;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
