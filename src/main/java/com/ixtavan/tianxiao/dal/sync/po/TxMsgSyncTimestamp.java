/*
 * Maps one row of yunying.tx_msg_sync_timestamp to a mutable Lombok @Data bean with a sync type,
 * an id and a time; it has no logic of its own.
 */
package com.ixtavan.tianxiao.dal.sync.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * The cursor (last id and time) of one sync job.
 */
@Data
@Entity
@Table(name = "tx_msg_sync_timestamp", catalog = "yunying")
public class TxMsgSyncTimestamp {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "sync_type")
    private Integer syncType;

    @Column(name = "sync_id")
    private Long syncId;

    @Column(name = "sync_time")
    private Date syncTime;
}
