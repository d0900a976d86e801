/*
 * Maps one row of yunying.org_signup_purchase onto a Lombok bean: a purchase id and the org it
 * belongs to, plus the amount, pay type, status code and pay time. It has no logic of its own
 * beyond the generated accessors.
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
 * An org sign-up purchase as the pay service reports it (status, pay type, total in yuan).
 */
@Data
@Entity
@Table(name = "org_signup_purchase", catalog = "yunying")
public class OrgSinupPurchase {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * This is a separate column from the generated row key id, so do not use one in place of the
     * other.
     */
    @Column(name = "purchase_id")
    private Long purchaseId;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "org_number")
    private Long orgNumber;

    /**
     * The total is a Double, and the org is identified both by orgId and by orgNumber.
     */
    @Column(name = "total_prices")
    private Double totalPrices;

    @Column(name = "pay_type")
    private String payType;

    @Column(name = "status")
    private Integer status;

    @Column(name = "pay_time")
    private Date payTime;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
