/*
 * How one field shows in an org's list of one show type, mapped to yunying.tx_field_show_info with
 * Lombok accessors. FieldShowInfoDaoImpl filters rows by org and show type, orders them by sort
 * and then id, and uses updateTime and lockType to detect changes and locks.
 */
package com.ixtavan.tianxiao.dal.show.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * How one field (system field or custom field) shows in an org's list of one show type.
 */
@Data
@Entity
@Table(name = "tx_field_show_info", catalog = "yunying")
public class FieldShowInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "show_type")
    private Integer showType;

    /**
     * fieldId is an Integer and customId a Long. The DAO filters fieldId with an IN list and
     * customId by equality.
     */
    @Column(name = "field_id")
    private Integer fieldId;

    @Column(name = "custom_id")
    private Long customId;

    @Column(name = "show_name")
    private String showName;

    @Column(name = "show_status")
    private Integer showStatus;

    /**
     * The DAO treats any lockType above 0 as locked when it looks for the last locked change.
     */
    @Column(name = "lock_type")
    private Integer lockType;

    @Column(name = "sort")
    private Integer sort;

    @Column(name = "create_time")
    private Date createTime;

    /**
     * updateTime drives consistencyCheck. Any row updated after the given start time makes the
     * check fail.
     */
    @Column(name = "update_time")
    private Date updateTime;
}
