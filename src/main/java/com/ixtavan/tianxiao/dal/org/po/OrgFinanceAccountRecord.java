/*
 * Maps one row of the org_finance_account_record table in the yunying catalog to a plain object.
 * Lombok's @Data generates its accessors, equals, hashCode and toString. Amounts are held as
 * Double, and the money fields come in pre_ and curr_ column pairs for balance, freeze money,
 * income and expected earning.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.sql.Timestamp;

import lombok.Data;

@Data
@Entity
@Table(name = "org_finance_account_record", catalog = "yunying")
public class OrgFinanceAccountRecord {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "org_name")
    private String orgName;
    /**
     * Each pre_ column here has a curr_ twin below that holds the same kind of amount.
     */
    @Column(name = "pre_balance")
    private Double preBalance;
    @Column(name = "curr_balance")
    private Double currBalance;
    @Column(name = "pre_freeze_money")
    private Double preFreezeMoney;
    @Column(name = "curr_freeze_money")
    private Double currFreezeMoney;
    @Column(name = "pre_income")
    private Double preIncome;
    @Column(name = "curr_income")
    private Double currIncome;
    @Column(name = "pre_expected_earning")
    private Double preExpectedEarning;
    @Column(name = "curr_expected_earning")
    private Double currExpectedEarning;
    @Column(name = "op_type")
    private Integer opType;
    @Column(name = "op_info")
    private String opInfo;
    @Column(name = "create_time")
    private Timestamp createTime;
    @Column(name = "purchase_id")
    private Long purchaseId;
    @Column(name = "op_money")
    private Double opMoney;
    @Column(name = "teacher_id")
    private Long teacherId;
    private String businessInfo;
    private Timestamp businessTime;
    @Column(name = "pay_type")
    private String payType;
    @Column(name = "op_status")
    private Integer opStatus;
    @Column(name = "note")
    private String note;
    @Column(name = "order_lesson_id")
    private Long orderLessonId;
    @Column(name = "op_money_type")
    private Integer opMoneyType;
    @Column(name = "curr_pay_type")
    private String currPayType;
    @Column(name = "activity_source_user_role")
    private Integer activitySourceUserRole;
    /**
     * New instances start with isShow at 1 unless a setter or mapper overwrites it.
     */
    @Column(name = "is_show")
    private Integer isShow = 1;
    private Integer activityAccountId;
    @Column(name = "dest_id")
    private Long destId;
    @Column(name = "op_desc")
    private String opDesc;
}
