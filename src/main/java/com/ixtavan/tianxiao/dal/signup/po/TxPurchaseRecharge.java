/*
 * Maps one row of yunying.tx_purchase_recharge through the sqlbuilder annotations, tying a
 * recharge to its signup purchase with a status and timestamps. Lombok's @Data generates the
 * accessors, equals and hashCode.
 */
package com.ixtavan.tianxiao.dal.signup.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A recharge purchase of a student's balance.
 */
@Data
@Entity
@Table(name = "tx_purchase_recharge", catalog = "yunying")
public class TxPurchaseRecharge {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "signup_purchase_id")
    private Long signupPurchaseId;
    /**
     * An Integer rather than an int, so a row can hold no status at all instead of a default 0.
     */
    @Column(name = "status")
    private Integer status;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
