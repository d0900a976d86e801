/*
 * Entity that the sqlbuilder annotations map to the tx_signup_record_day table in the yunying
 * catalog. Each row holds an org id, a date, an op type and an op direction, along with a price, a
 * poundage and a count. Lombok supplies the accessors.
 */
package com.ixtavan.tianxiao.dal.statistic.po;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * 机构的收入Day表
 *
 */
@Slf4j
@Data
@Entity(name = "tx_signup_record_day")
@Table(catalog = "yunying")
public class TxSignupRecordDay extends BaseDto {

    @Id
    @GeneratedValue
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "mdate")
    private Date mdate;

    /**
     * Price, poundage and count start at zero. An instance that is never filled from a row
     * therefore reads zero here, not null.
     */
    @Column(name = "op_price")
    private Double opPrice = 0.0;
    @Column(name = "poundage")
    private Double poundage = 0.0;
    @Column(name = "op_count")
    private Integer opCount = 0;

    @Column(name = "op_type")
    private Integer opType;

    @Column(name = "op_to")
    private Integer opTo;
}
