/*
 * Maps one row of yunying.tx_purchase_timescard, a times card bought with a signup purchase,
 * through the sqlbuilder annotations with Lombok accessors. It records the card's lesson allowance
 * and sign-ins, price, validity window, and how often and for how long it has been deferred.
 * OrgSignupInfo carries one of these as txPurchaseTimescard.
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
 * A bought times card (contract). Prices in cents; lessonCount below 0 = unlimited.
 */
@Data
@Entity
@Table(name = "tx_purchase_timescard", catalog = "yunying")
public class TxPurchaseTimescard {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "user_id")
    private Long userId;
    @Column(name = "student_id")
    private Long studentId;
    @Column(name = "signup_purchase_id")
    private Long signupPurchaseId;
    @Column(name = "card_number")
    private String cardNumber;
    /**
     * A negative lessonCount means unlimited, so comparing signInCount against it only makes sense
     * once the sign is checked. Both counts are Integer and can be null.
     */
    @Column(name = "lesson_count")
    private Integer lessonCount;
    @Column(name = "sign_in_count")
    private Integer signInCount;
    @Column(name = "pay_price")
    private Long payPrice;
    @Column(name = "start_time")
    private Date startTime;
    @Column(name = "end_time")
    private Date endTime;
    @Column(name = "delay_count")
    private Integer delayCount;
    @Column(name = "defer_days")
    private Integer deferDays;
    /** PurchaseTimescardStatus code */
    @Column(name = "status")
    private Integer status;
    @Column(name = "remark")
    private String remark;
    @Column(name = "is_del")
    private Integer isDel;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
