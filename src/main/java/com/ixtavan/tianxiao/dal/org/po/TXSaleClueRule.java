/*
 * Maps a tx_sale_clue_rule row in the yunying catalog: per-org integer switches and limits plus
 * one text field. Lombok @Data generates getters, setters, equals, hashCode and toString.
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
 * The sales-clue rules of an org: clue allotment, return and transfer, quotas, notices, and the order of the consult sources.
 */
@Data
@Entity
@Table(name = "tx_sale_clue_rule", catalog = "yunying")
public class TXSaleClueRule {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "clue_allot")
    private Integer clueAllot;

    @Column(name = "return_clue")
    private Integer returnClue;

    @Column(name = "clue_trans_valid")
    private Integer clueTransValid;

    /**
     * These are boxed Integers, so a missing value reads as null rather than zero, and the class
     * enforces no lower or upper bound.
     */
    @Column(name = "max_clue_count")
    private Integer maxClueCount;

    @Column(name = "max_clue_delay")
    private Integer maxClueDelay;

    @Column(name = "attend_class_msg")
    private Integer attendClassMsg;

    @Column(name = "signup_msg")
    private Integer signupMsg;

    @Column(name = "signin_msg")
    private Integer signinMsg;

    @Column(name = "evaluate_msg")
    private Integer evaluateMsg;

    /**
     * Kept as a single String, unlike the Integer fields around it; any encoding of the order is
     * left to the code that reads and writes it.
     */
    @Column(name = "consult_source_sort")
    private String consultSourceSort;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
