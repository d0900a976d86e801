/*
 * Maps a row of yunying.tx_visitor to a bean whose fields are bound to columns by the sqlbuilder
 * annotations, while Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.dal.index.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A trial (visitor) account; status 0 normal, 1 about to expire, 2 released; sendMail 1 once the notice mail went out.
 */
@Data
@Entity
@Table(name = "tx_visitor", catalog = "yunying")
public class TxVisitor {

    /**
     * An Integer key, while the other entities shown here use Long keys.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "password")
    private String password;

    /**
     * The status and sendMail codes are plain Integers, so nothing in this class checks them
     * against the values listed above.
     */
    @Column(name = "status")
    private Integer status;

    @Column(name = "send_mail")
    private Integer sendMail;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
