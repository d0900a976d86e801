/*
 * Maps one row of tx_cascade_credential in the yunying catalog to an object through the sqlbuilder
 * annotations, with Lombok @Data supplying getters, setters, equals and hashCode over every field.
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
 * The login credential of a staff (cascade) account: mobile, name, password hash, avatar.
 */
@Data
@Entity
@Table(name = "tx_cascade_credential", catalog = "yunying")
public class TXCascadeCredential {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "name")
    private String name;

    /**
     * Holds whatever the column stores; the class itself does no hashing or checking of the value.
     */
    @Column(name = "password")
    private String password;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
