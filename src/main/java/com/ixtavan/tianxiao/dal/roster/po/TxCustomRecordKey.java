/*
 * One key of a custom record template, mapped to yunying.tx_custom_record_key with Lombok
 * accessors. Keys point to their template through templateId, and values point to a key through
 * keyId.
 */
package com.ixtavan.tianxiao.dal.roster.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A key (item) of a custom record template.
 */
@Data
@Entity
@Table(name = "tx_custom_record_key", catalog = "yunying")
public class TxCustomRecordKey {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "template_id")
    private Long templateId;

    @Column(name = "name")
    private String name;

    @Column(name = "type")
    private Integer type;

    @Column(name = "sort")
    private Integer sort;

    /**
     * disable and isdel are separate Integer flags. Neither is checked or defaulted here.
     */
    @Column(name = "disable")
    private Integer disable;

    @Column(name = "isdel")
    private Integer isdel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
