/*
 * Maps yunying.tx_student_finance_account rows, one account per row keyed by org and student, with
 * Lombok accessors. TxStudentFinanceAccountDaoImpl reads it by orgId and studentId.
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
 * A student's stored-value account in an org. Money in cents.
 */
@Data
@Entity
@Table(name = "tx_student_finance_account", catalog = "yunying")
public class TxStudentFinanceAccount {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "student_id")
    private Long studentId;
    /**
     * balance and freezeMoney start at 0, so a freshly built account never carries null money
     * before it is saved.
     */
    @Column(name = "balance")
    private Long balance = 0L;
    /**
     * Frozen money is held in its own column, apart from balance.
     */
    @Column(name = "freeze_money")
    private Long freezeMoney = 0L;
    @Column(name = "account_type")
    private Integer accountType;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
