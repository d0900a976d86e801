/*
 * Maps one row of yunying.org_account through the sqlbuilder annotations. Unlike most entities
 * here, its id is an Integer, matching the Integer orgId of AccountRoleType and OrgAppLogin.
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
 * The login account of an org (campus); its id is the org id used across the system.
 */
@Data
@Entity
@Table(name = "org_account", catalog = "yunying")
public class OrgAccount {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "number")
    private Integer number;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "country_code")
    private String countryCode;

    @Column(name = "password")
    private String password;

    /**
     * isDel is an Integer flag like the isDel that the daos above compare with
     * DeleteStatus.NORMAL; this class does not filter on it.
     */
    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
