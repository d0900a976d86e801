/*
 * Maps one row of yunying.tx_fee_income_day, an income summary per org, course group and pay day,
 * through the sqlbuilder annotations, with Lombok generating the accessors.
 */
package com.ixtavan.tianxiao.dal.fee.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

/**
 * 天校收费收入日统计
 * 
 */

@Entity
@Table(name = "tx_fee_income_day", catalog = "yunying")
@Data
public class TxFeeIncomeDay {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;					// 主键

    @Column(name = "org_id")
    private Long orgId;					// 机构id

    @Column(name = "course_group_id")
    private Integer courseGroupId;		// 课程组id

    @Column(name = "course_group_name")
    private String courseGroupName;		// 课程组名称

    /**
     * The amount fields default to 0 rather than null, so a newly built object starts with zero
     * totals.
     */
    @Column(name = "signup_income")
    private Long signupIncome = 0L;		// 报名收入

    @Column(name = "signup_fee")
    private Long signupFee = 0L;		// 收费

    @Column(name = "signup_amount")
    private Long signupAmount = 0L;

    @Column(name = "signup_preferential")
    private Long signupPreferential = 0L; // 优惠

    @Column(name = "signup_refund")
    private Long signupRefund = 0L;		// 退费

    @Column(name = "pay_day")
    private String payDay;				// 收费日期

    private String orgName;				// 机构名称
}
