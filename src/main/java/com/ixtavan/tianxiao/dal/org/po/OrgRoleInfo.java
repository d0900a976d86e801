/*
 * Maps one row of yunying.org_role_info onto a Lombok bean: a generated Integer key, the owning
 * org id and the two timestamps. No other columns are mapped.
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
 * Role data of an org.
 */
@Data
@Entity
@Table(name = "org_role_info", catalog = "yunying")
public class OrgRoleInfo {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    /**
     * The org id is a Long here even though the row key is an Integer.
     */
    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
