/*
 * Holds one purchase detail of a signup, with money amounts as Long and codes as Integer. Lombok
 * generates the accessors and toString, and an equality check that ignores BaseDto fields.
 */
package com.ixtavan.tianxiao.dal.signup.po;

import com.ixtavan.tianxiao.dto.BaseDto;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class PurchaseDetailDto extends BaseDto {

    private Long id;
    private Long orgId;
    private Long signupPurchaseId;
    private String studentName;
    private String studentMobile;
    private Long transferRefundMoney;
    private Integer transferClassOrder;
    private Integer payType;
    private Date payTime;
    private Integer signupType;
    private Date createTime;
    private Date updateTime;
    private Integer cascadeId;
    
    private Integer status;
    private Long orgCourseId;
    private Long classId;
    private Long originPrice;
    private Integer count;
    private Long preferential;
    private Integer realDiscount;
    private Long studentPayPrice;
    
    private Long transferPurchaseMoney;
    private Long payPrice;
    private Long allStudentPayPrice;
    private Long totalPrices;
    
    
	/**
	 * Sums payPrice, studentPayPrice, transferPurchaseMoney and preferential, e.g. 100 + 50 + 20 +
	 * 30 = 180. A null in any of them throws NullPointerException on unboxing.
	 */
	public Long getStandarPayPrice() {
		//应付
		return this.payPrice + this.getStudentPayPrice() + this.getTransferPurchaseMoney() + this.preferential;
	}
    
}
