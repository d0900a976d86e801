/*
 * Maps one row of yunying.org_finance_account, which holds an org's money amounts as Doubles
 * alongside its name and times.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An org's finance account: balance, frozen money, expected earning and income.
 */
@Data
@Entity
@Table(name = "org_finance_account", catalog = "yunying")
public class OrgFinanceAccount {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    /**
     * A Long, while OrgInfo.orgId and OrgPayPassword.orgId are Integer, so lookups across these
     * entities need a conversion.
     */
    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "org_name")
    private String orgName;

    @Column(name = "balance")
    private Double balance;

    @Column(name = "freeze_money")
    private Double freezeMoney;

    @Column(name = "expected_earning")
    private Double expectedEarning;

    @Column(name = "income")
    private Double income;

    /**
     * The field is creatTime, so Lombok generates getCreatTime and setCreatTime. The column is
     * still create_time.
     */
    @Column(name = "create_time")
    private Date creatTime;

    @Column(name = "update_time")
    private Date updateTime;
}
