package com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.sql.Timestamp;

import lombok.Data;

/**
 * Group-SMS quota of an org for one month (sendMonth).
 */
@Data
@Entity
@Table(name = "tx_sms_account", catalog = "yunying")
public class SmsAccount {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "send_month")
    private Timestamp sendMonth;

    @Column(name = "count_limit")
    private Integer countLimit;

    @Column(name = "total_count")
    private Integer totalCount;
}
