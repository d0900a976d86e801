/*
 * Maps a group SMS row of yunying.tx_sms_group_send_record for the sqlbuilder DAO support. Its
 * times are java.sql.Timestamp values, as in SmsAccount.
 */
package com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.sql.Timestamp;

import lombok.Data;

/**
 * One group SMS: content, receivers (student ids joined by ",") and send status (SendStatus).
 */
@Data
@Entity
@Table(name = "tx_sms_group_send_record", catalog = "yunying")
public class SmsGroupSendRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "create_cascade_id")
    private Long createCascadeId;

    @Column(name = "content")
    private String content;

    /**
     * Being one joined string, the receivers are split on "," to get their ids back. For example,
     * "101,102" gives 101 and 102.
     */
    @Column(name = "all_receiver")
    private String allReceiver;

    @Column(name = "total_count")
    private Integer totalCount;

    /**
     * Holds a SendStatus value; the class reads no other codes into it.
     */
    @Column(name = "send_status")
    private Integer sendStatus;

    @Column(name = "send_time")
    private Timestamp sendTime;

    @Column(name = "create_time")
    private Timestamp createTime;

    @Column(name = "update_time")
    private Timestamp updateTime;
}
