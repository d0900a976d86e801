/*
 * Maps a general activity row for the sqlbuilder DAO support. @Table names yunying.tx_activity,
 * each @Column names a column, and @Id with @GeneratedValue marks id as the key.
 */
package com.ixtavan.tianxiao.dal.activity.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * A general (blackboard) activity; its template and start/end times are in ActivityConf. Times are kept as "yyyy-MM-dd HH:mm:ss" strings.
 */
@Data
@Entity
@Table(name = "tx_activity", catalog = "yunying")
public class Activity {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "title")
    private String title;

    @Column(name = "type")
    private Integer type;

    @Column(name = "switcher")
    private Integer switcher;

    @Column(name = "isdel")
    private Integer isdel;

    /**
     * As strings, these times compare as text. Because the layout is fixed and zero-padded, text
     * order matches time order.
     */
    @Column(name = "create_time")
    private String createTime;

    @Column(name = "update_time")
    private String updateTime;
}
