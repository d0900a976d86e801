/*
 * Maps a tx_kefu_rule row of the yunying catalog, holding two integer rule codes for the org named
 * by orgId; Lombok @Data supplies accessors and value equality.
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
 * Customer-service rules of an org: how consults are assigned, who sees bespeaks.
 */
@Data
@Entity
@Table(name = "tx_kefu_rule", catalog = "yunying")
public class TXKefuRule {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    /**
     * An Integer code with no range kept here; it and bespeakRule may be null.
     */
    @Column(name = "consult_rule")
    private Integer consultRule;

    @Column(name = "bespeak_rule")
    private Integer bespeakRule;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
