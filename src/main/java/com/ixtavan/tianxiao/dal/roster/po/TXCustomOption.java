/*
 * One choice of a choice-type custom field, mapped to yunying.tx_custom_option with Lombok
 * accessors. Unlike the other roster rows, it carries no org id, so it reaches its org only
 * through the field that parentId names.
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
 * A choice of a choice-type custom field (parentId = field id).
 */
@Data
@Entity
@Table(name = "tx_custom_option", catalog = "yunying")
public class TXCustomOption {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "parent_id")
    private Long parentId;

    @Column(name = "label")
    private String label;

    @Column(name = "sort")
    private Integer sort;

    /**
     * is_default, is_paused and is_used are plain Integers, and no rule here limits how many
     * options of one field are marked default.
     */
    @Column(name = "is_default")
    private Integer isDefault;

    @Column(name = "is_paused")
    private Integer isPaused;

    @Column(name = "is_used")
    private Integer isUsed;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
