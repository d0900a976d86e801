/*
 * Maps one row of yunying.tx_timescard_rule, an org's limits on deferring times cards, through the
 * sqlbuilder annotations with Lombok accessors. The limits are how many deferrals are allowed, how
 * many days in total, and the fewest days per deferral.
 */
package com.ixtavan.tianxiao.dal.signup.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An org's delay rule for times cards.
 */
@Data
@Entity
@Table(name = "tx_timescard_rule", catalog = "yunying")
public class TxTimescardRule {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    /**
     * Each limit is an Integer, so a row can leave any of them null.
     */
    @Column(name = "max_defer_times")
    private Integer maxDeferTimes;
    @Column(name = "max_total_defer_days")
    private Integer maxTotalDeferDays;
    @Column(name = "min_defer_days_eachtime")
    private Integer minDeferDaysEachtime;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
