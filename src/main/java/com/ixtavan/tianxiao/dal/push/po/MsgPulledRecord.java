/*
 * Maps one row of tx_msg_pulled_record in the yunying catalog: for a user id, cascade id and
 * device id, the id of the last pulled message. MsgPulledRecordDaoImpl reads a row by those three
 * keys and sets msgId and update_time with a direct SQL update.
 */
package com.ixtavan.tianxiao.dal.push.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * How far an org user (number, cascade, device) has pulled consult messages.
 */
@Data
@Entity
@Table(name = "tx_msg_pulled_record", catalog = "yunying")
public class MsgPulledRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "cascade_id")
    private Integer cascadeId;

    @Column(name = "device_id")
    private String deviceId;

    @Column(name = "msg_id")
    private Long msgId;

    @Column(name = "update_time")
    private Date updateTime;
}
