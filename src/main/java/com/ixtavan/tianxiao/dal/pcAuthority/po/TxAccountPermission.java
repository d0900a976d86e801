/*
 * Maps one row of tx_account_permission in the yunying catalog: an account's own entry for one
 * permission. The row carries the permission's id, code, type, name and url for one device type.
 * Lombok's @Data generates accessors and equality over all fields.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A permission setting of one account (uType/uId) on one permission (pId) for one device.
 */
@Data
@Entity
@Table(name = "tx_account_permission", catalog = "yunying")
public class TxAccountPermission {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "u_id")
    private Integer uId;

    @Column(name = "u_type")
    private Integer uType;

    @Column(name = "p_id")
    private Integer pId;

    /**
     * pCode has the same Long type as the code of TXPermission, so the two compare without
     * conversion.
     */
    @Column(name = "p_code")
    private Long pCode;

    @Column(name = "p_type")
    private Integer pType;

    @Column(name = "device_type")
    private Integer deviceType;

    @Column(name = "name")
    private String name;

    @Column(name = "url")
    private String url;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
