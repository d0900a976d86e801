package com.ixtavan.tianxiao.dal.finance.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * One lesson moved by a class transfer (transferNumber), from the out purchase to the in purchase. Money in cents.
 */
@Data
@Entity
@Table(name = "tx_transfer_class_record", catalog = "yunying")
public class TxTransferClassRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "transfer_number")
    private Long transferNumber;
    @Column(name = "transfer_out_class_id")
    private Long transferOutClassId;
    @Column(name = "transfer_out_user_id")
    private Long transferOutUserId;
    @Column(name = "out_purchase_id")
    private Long outPurchaseId;
    @Column(name = "in_purchase_id")
    private Long inPurchaseId;
    @Column(name = "lesson_id")
    private Long lessonId;
    @Column(name = "charge_unit")
    private Integer chargeUnit;
    @Column(name = "free_lesson_count")
    private Integer freeLessonCount = 0;
    @Column(name = "real_lesson_count")
    private Integer realLessonCount = 0;
    @Column(name = "lesson_money")
    private Integer lessonMoney = 0;
    /** SignupRefundType code */
    @Column(name = "refund_type")
    private Integer refundType;
    @Column(name = "refund_money")
    private Integer refundMoney = 0;
    /** TransferClassStatus code */
    @Column(name = "status")
    private Integer status;
    /** 1 once counted by the fee statistics */
    @Column(name = "sync_fee")
    private Integer syncFee = 0;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;

    /**
     * Lessons moved that count as paid: the real (not free) lessons.
     */
    public Integer getTransferLessonCount() {
        return realLessonCount == null ? 0 : realLessonCount;
    }
}
