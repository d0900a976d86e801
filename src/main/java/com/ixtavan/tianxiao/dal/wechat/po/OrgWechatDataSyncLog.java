/*
 * Lombok @Data record of one row of the org_wechat_data_sync_log table in the yunying catalog.
 * Each field is bound by @Column to its column, and the id is generated on insert. No logic.
 */
package com.ixtavan.tianxiao.dal.wechat.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * One data sync run (WechatDataSyncType) of an official account, with its status (WechatDataSyncStatus) and progress.
 */
@Data
@Entity
@Table(name = "org_wechat_data_sync_log", catalog = "yunying")
public class OrgWechatDataSyncLog {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    /**
     * syncType and status are plain Integers; this class does not check them against their
     * constants.
     */
    @Column(name = "sync_type")
    private Integer syncType;

    @Column(name = "status")
    private Integer status;

    /**
     * Progress reads as amountCompleted of amountExpected, for example 40 of 200. This class does
     * not keep completed at or below expected.
     */
    @Column(name = "amount_expected")
    private Integer amountExpected;

    @Column(name = "amount_completed")
    private Integer amountCompleted;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "end_time")
    private Date endTime;

    /**
     * expireTime is stored next to startTime and endTime; nothing in this class reads it.
     */
    @Column(name = "expire_time")
    private Date expireTime;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
