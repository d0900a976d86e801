/*
 * Maps a row of yunying.tx_account onto a Lombok bean. It carries the org's id, number and mobile,
 * account type and vip level, status and delete flag, the start and end of the service period, the
 * student, campus and cascade-account quotas, the module grant text and the SMS gate. The class
 * holds no logic.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * The tianxiao service account of an org: version (vip level), service period, quotas, module grants.
 */
@Data
@Entity
@Table(name = "tx_account", catalog = "yunying")
public class TXAccount {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "org_number")
    private Integer orgNumber;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "account_type")
    private Integer accountType;

    @Column(name = "vip_level")
    private Integer vipLevel;

    @Column(name = "status")
    private Integer status;

    @Column(name = "isdel")
    private Integer isdel;

    @Column(name = "start_time")
    private Date startTime;

    /**
     * This class does not compare startTime and endTime with each other or with the current time.
     */
    @Column(name = "end_time")
    private Date endTime;

    @Column(name = "student_count")
    private Integer studentCount;

    @Column(name = "campus_count")
    private Integer campusCount;

    @Column(name = "cascade_account_count")
    private Integer cascadeAccountCount;

    /**
     * moduleAuth is stored as plain text, and nothing here parses it.
     */
    @Column(name = "module_auth")
    private String moduleAuth;

    @Column(name = "sms_gate")
    private Integer smsGate;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
