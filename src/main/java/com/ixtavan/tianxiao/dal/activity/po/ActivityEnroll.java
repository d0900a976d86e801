/*
 * Maps a row of yunying.tx_activity_enroll for the sqlbuilder DAO support. Each row belongs to the
 * Activity its activityId names.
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
 * An enrollment (name, mobile and filled-in info) to a general activity.
 */
@Data
@Entity
@Table(name = "tx_activity_enroll", catalog = "yunying")
public class ActivityEnroll {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "name")
    private String name;

    @Column(name = "mobile")
    private String mobile;

    /**
     * content holds the filled-in info as one string, and its layout is left to the code that
     * writes it.
     */
    @Column(name = "content")
    private String content;

    @Column(name = "create_time")
    private Date createTime;
}
