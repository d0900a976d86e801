/*
 * Maps one row of tx_role_permission in the yunying catalog: a role's default entry for one
 * permission at one vip level and device type. TxRolePermissionDaoImpl filters these rows by the
 * field names vipLevel, roleType, deviceType and pCode, so renaming a field changes those queries.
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
 * The default permission setting of a role at a vip level for one device.
 */
@Data
@Entity
@Table(name = "tx_role_permission", catalog = "yunying")
public class TxRolePermission {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "role_type")
    private Integer roleType;

    @Column(name = "vip_level")
    private Integer vipLevel;

    @Column(name = "p_id")
    private Integer pId;

    /**
     * pCode is the value matched by the code lookup of TxRolePermissionDaoImpl.
     */
    @Column(name = "p_code")
    private Long pCode;

    @Column(name = "p_type")
    private Integer pType;

    @Column(name = "device_type")
    private Integer deviceType;

    @Column(name = "name")
    private String name;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
