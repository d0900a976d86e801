/*
 * Maps one row of yunying.tx_purchase_timescard_refund, a refund of a times card bought under a
 * signup purchase, through the sqlbuilder annotations with Lombok accessors. refundType is a plain
 * integer code.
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
 * A refund of a times card. Amounts in cents.
 */
@Data
@Entity
@Table(name = "tx_purchase_timescard_refund", catalog = "yunying")
public class TxPurchaseTimescardRefund {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "cascade_id")
    private Integer cascadeId;
    @Column(name = "student_id")
    private Long studentId;
    @Column(name = "user_id")
    private Long userId;
    @Column(name = "signup_purchase_id")
    private Long signupPurchaseId;
    /**
     * Whole cents in a Long, so 12.50 is stored as 1250; refundFee uses the same unit, so the two
     * can be added directly.
     */
    @Column(name = "refund_money")
    private Long refundMoney;
    @Column(name = "refund_fee")
    private Long refundFee;
    @Column(name = "refund_type")
    private Integer refundType;
    @Column(name = "remark")
    private String remark;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
