/*
 * Maps a row of yunying.tx_sms_count. TxSmsCountDaoImpl keeps one row per org and changes the
 * counters only through SQL updates.
 */
package com.ixtavan.tianxiao.dal.msg.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An org's SMS quota: bought in total and still left.
 */
@Data
@Entity
@Table(name = "tx_sms_count", catalog = "yunying")
public class TxSmsCount {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * Only grows, by each purchase.
     */
    @Column(name = "total_count")
    private Integer totalCount;

    /**
     * Grows with purchases and drops through decreaseSmsCount, whose guard stops that update from
     * taking it below zero.
     */
    @Column(name = "left_count")
    private Integer leftCount;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
