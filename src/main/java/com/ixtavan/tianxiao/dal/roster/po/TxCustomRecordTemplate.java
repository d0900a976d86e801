/*
 * A custom follow-up record template of an org, mapped to yunying.tx_custom_record_template with
 * Lombok accessors. Its keys refer back to it through templateId.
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
 * A template of custom follow-up records.
 */
@Data
@Entity
@Table(name = "tx_custom_record_template", catalog = "yunying")
public class TxCustomRecordTemplate {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "name")
    private String name;

    /**
     * bizType is a raw Integer. No enum or range check limits it in this class.
     */
    @Column(name = "biz_type")
    private Integer bizType;

    @Column(name = "sort")
    private Integer sort;

    @Column(name = "disable")
    private Integer disable;

    @Column(name = "isdel")
    private Integer isdel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
