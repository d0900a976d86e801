/*
 * Maps one row of yunying.cw_drawcash_purchase through the sqlbuilder annotations. Lombok's @Data
 * supplies getters, setters, equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.dal.finance.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A withdrawal of an org's money to its bank card. status 2 done, 3 and 5 returned, others in progress.
 */
@Data
@Entity
@Table(name = "cw_drawcash_purchase", catalog = "yunying")
public class CWDrawcashPurchase {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    /** yuan */
    @Column(name = "amount")
    private Double amount;
    @Column(name = "status")
    private Integer status;
    @Column(name = "bank_name")
    private String bankName;
    /**
     * The card number is kept as a String, so leading zeros and long digit runs stay intact.
     */
    @Column(name = "card_num")
    private String cardNum;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
