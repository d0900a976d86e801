/*
 * Maps a row of cas.account_role with Lombok accessors; AccountRoleDaoImpl reads rows by accountId
 * and rewrites status by id.
 */
package com.ixtavan.tianxiao.dal.cas.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Grants a CAS role to an account within an app; status pauses or removes the grant.
 */
@Data
@Entity
@Table(name = "account_role", catalog = "cas")
public class AccountRole {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "account_id")
    private Integer accountId;

    @Column(name = "role_id")
    private Integer roleId;

    @Column(name = "app_id")
    private Integer appId;

    @Column(name = "status")
    private Integer status;

    /**
     * The column is createtime, with no underscore, unlike create_time in the yunying tables.
     */
    @Column(name = "createtime")
    private Date createtime;
}
