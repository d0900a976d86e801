/*
 * Maps a row of yunying.tx_400_phone, with Lombok accessors; TX400PhoneDaoImpl looks rows up by
 * phone400, transPhone or orgId.
 */
package com.ixtavan.tianxiao.dal.callservice.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A 400 number of an org and the phone it transfers to.
 */
@Data
@Entity
@Table(name = "tx_400_phone", catalog = "yunying")
public class TX400Phone {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * orgId is an Integer here, while ConsultCallRecord keeps org ids as Long.
     */
    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "phone_400")
    private String phone400;

    @Column(name = "trans_phone")
    private String transPhone;

    /**
     * TX400PhoneDaoImpl returns only rows where this equals the value of DeleteStatus.NORMAL; any
     * other value hides the row from its look-ups.
     */
    @Column(name = "isdel")
    private Integer isdel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
