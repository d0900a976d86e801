/*
 * Maps one row of yunying.course_purchase through the sqlbuilder annotations: each field names its
 * column, and id is the key marked as generated.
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
 * One course of a paid purchase (purchase_id; a split purchase points at its parent), with the pay service's fee (poundage).
 */
@Data
@Entity
@Table(name = "course_purchase", catalog = "yunying")
public class CoursePurchase {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * purchaseId and parentPurchaseId are plain Long links to other purchases, with no constraint
     * kept by this class.
     */
    @Column(name = "purchase_id")
    private Long purchaseId;

    @Column(name = "parent_purchase_id")
    private Long parentPurchaseId;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "course_number")
    private Long courseNumber;

    @Column(name = "course_type")
    private Integer courseType;

    /**
     * Both amounts are Double values; this class holds poundage next to payMoney and does not
     * subtract it.
     */
    @Column(name = "pay_money")
    private Double payMoney;

    @Column(name = "poundage")
    private Double poundage;

    @Column(name = "status")
    private Integer status;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
