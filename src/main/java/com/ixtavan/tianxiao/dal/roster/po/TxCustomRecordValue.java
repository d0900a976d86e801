/*
 * One filled-in value of a custom record, mapped to yunying.tx_custom_record_value with Lombok
 * accessors. Each row joins a comment to a template key.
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
 * The value of one key of a custom record, attached to a comment.
 */
@Data
@Entity
@Table(name = "tx_custom_record_value", catalog = "yunying")
public class TxCustomRecordValue {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * commentId and keyId together place the value. Nothing here keeps a comment from holding two
     * values for the same key.
     */
    @Column(name = "comment_id")
    private Long commentId;

    @Column(name = "key_id")
    private Long keyId;

    @Column(name = "value")
    private String value;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
