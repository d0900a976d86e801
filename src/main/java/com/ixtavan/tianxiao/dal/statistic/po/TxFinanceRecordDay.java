/*
 * Maps one row of yunying.tx_finance_record_day through the sqlbuilder annotations, with Lombok
 * generating accessors; opPrice and opCount start at zero, so a new row can be added to without
 * null checks.
 */
package com.ixtavan.tianxiao.dal.statistic.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Finance totals of an org per day, pay type (opType) and direction (opTo).
 */
@Data
@Entity
@Table(name = "tx_finance_record_day", catalog = "yunying")
public class TxFinanceRecordDay {

    /**
     * Generated by the database on insert.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "mdate")
    private Date mdate;
    /** yuan */
    @Column(name = "op_price")
    private Double opPrice = 0.0;
    @Column(name = "op_count")
    private Integer opCount = 0;
    @Column(name = "op_type")
    private Integer opType;
    @Column(name = "op_to")
    private Integer opTo;
}
