package com.ixtavan.tianxiao.dal.signup.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A refund of (part of) a signup course. Amounts are in cents.
 */
@Data
@Entity
@Table(name = "org_signup_refund", catalog = "yunying")
public class OrgSignupRefund {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "user_id")
    private Long userId;
    @Column(name = "signup_purchase_id")
    private Long signupPurchaseId;
    @Column(name = "course_id")
    private Long courseId;
    /** -1 until the real class is synced (syncRealCourseId) */
    @Column(name = "class_id")
    private Long classId;
    @Column(name = "cascade_id")
    private Integer cascadeId;
    /** SignupRefundType code */
    @Column(name = "refund_type")
    private Integer refundType;
    /** money paid back */
    @Column(name = "refund_price")
    private Long refundPrice = 0L;
    /** part kept by the org on refund (counted as kexiao money) */
    @Column(name = "refund_fee")
    private Long refundFee;
    @Column(name = "refund_lesson_count")
    private Long refundLessonCount;
    @Column(name = "charge_unit")
    private Integer chargeUnit;
    @Column(name = "remark")
    private String remark;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
    /** worked out by callers, not stored */
    private Long kexiaoMoney = 0L;
    /** worked out by callers, not stored */
    private Long kexiaoCount = 0L;
}
