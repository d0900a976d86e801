/*
 * Maps one row of org_signup_fee in catalog yunying: a single fee item within a signup purchase,
 * with its prices, discount, preferential value and count. Lombok @Data generates the accessors on
 * top of the inherited BaseDto.
 */
package com.ixtavan.tianxiao.dal.signup.po;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(name = "org_signup_fee", catalog = "yunying")
public class OrgSignupFee extends BaseDto {
    
    /**
     * Primitive int, unlike the Long keys below, so an unsaved fee reads 0.
     */
    @Id
    @GeneratedValue
    private int id;
    
    @Column(name = "org_id")
    private Long orgId;
    
    @Column(name = "user_id")
    private Long userId;

    @Column(name = "signup_purchase_id")
    private Long signupPurchaseId;
    
    @Column(name = "fee_item_id")
    private Long feeItemId;
    
    @Column(name = "fee_item_name")
    private String feeItemName;
    
    @Column(name = "origin_price")
    private Integer originPrice;
    
    @Column(name = "fee_item_discount")
    private Integer feeItemDiscount;
    
    @Column(name = "preferential")
    private Integer preferential;
    
    @Column
    private Integer count;
    
    @Column(name = "create_time")
    private Date createTime;
    
    /**
     * The only monetary field typed Long; the others are Integer.
     */
    @Column(name = "pay_price")
    private Long payPrice;

}
