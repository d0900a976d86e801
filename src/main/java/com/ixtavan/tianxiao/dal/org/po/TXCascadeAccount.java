/*
 * Maps a row of yunying.tx_cascade_account onto a Lombok bean: a sub-account of an org pointing at
 * a credential row, with an account type, title, status, delete flag, version and timestamps. The
 * class holds no logic.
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
 * A staff sub-account of an org, bound to a login credential (tx_cascade_credential).
 */
@Data
@Entity
@Table(name = "tx_cascade_account", catalog = "yunying")
public class TXCascadeAccount {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    /**
     * credentialId holds the id of the linked credential row and is an Integer like the row key.
     */
    @Column(name = "credential_id")
    private Integer credentialId;

    @Column(name = "account_type")
    private Integer accountType;

    @Column(name = "title")
    private String title;

    @Column(name = "status")
    private Integer status;

    /**
     * isdel is a boxed Integer, so check it for null before comparing it as an int.
     */
    @Column(name = "isdel")
    private Integer isdel;

    @Column(name = "account_version")
    private Integer accountVersion;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
