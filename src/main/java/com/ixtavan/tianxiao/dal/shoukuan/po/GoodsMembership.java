/*
 * One membership sold through a purchase, mapped to shoukuan.goods_membership with Lombok
 * accessors. It is tied to its order through purchaseId, which the success order rows also hold.
 */
package com.ixtavan.tianxiao.dal.shoukuan.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * The club membership an org bought with a purchase: its grade (VIP level), period and price.
 */
@Data
@Entity
@Table(name = "goods_membership", catalog = "shoukuan")
public class GoodsMembership {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "purchase_id")
    private Long purchaseId;

    @Column(name = "org_number")
    private Integer orgNumber;

    @Column(name = "grade")
    private Integer grade;

    /**
     * price and payMoney are Doubles, so amounts are binary floating point. The two are stored
     * independently and never compared here.
     */
    @Column(name = "price")
    private Double price;

    @Column(name = "pay_money")
    private Double payMoney;

    /**
     * beginTime and endTime bound the period. No check here keeps begin before end.
     */
    @Column(name = "begin_time")
    private Date beginTime;

    @Column(name = "end_time")
    private Date endTime;
}
