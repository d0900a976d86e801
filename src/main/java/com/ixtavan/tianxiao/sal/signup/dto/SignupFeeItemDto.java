/*
 * Holds one fee item line of a signup: its id and name, original and actually charged price,
 * discount, preferential amount and count, all reached through plain getters and setters. Lombok
 * adds equals, hashCode and toString, and equals and hashCode ignore BaseDto's fields.
 */
package com.ixtavan.tianxiao.sal.signup.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=false)
public class SignupFeeItemDto extends BaseDto{

	private Long feeItemId; //收费项目id
	private String feeItemName;//收费项目名称
	/**
	 * The boxed prices start as null, unlike discount, preferential and count, which start at 100,
	 * 0.0 and 0.
	 */
	private Double originPrice;//原价
	private Double payPrice;//实际发生价格
	/**
	 * Keeps 100 unless setDiscount is called.
	 */
	private int discount = 100;//折扣
	private double preferential;//优惠金额
	private int count;
	
	
	public Long getFeeItemId() {
		return feeItemId;
	}
	public String getFeeItemName() {
		return feeItemName;
	}
	public Double getOriginPrice() {
		return originPrice;
	}
	public Double getPayPrice() {
		return payPrice;
	}
	public int getDiscount() {
		return discount;
	}
	public double getPreferential() {
		return preferential;
	}
	public int getCount() {
		return count;
	}
	public void setFeeItemId(Long feeItemId) {
		this.feeItemId = feeItemId;
	}
	public void setFeeItemName(String feeItemName) {
		this.feeItemName = feeItemName;
	}
	public void setOriginPrice(Double originPrice) {
		this.originPrice = originPrice;
	}
	public void setPayPrice(Double payPrice) {
		this.payPrice = payPrice;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public void setPreferential(double preferential) {
		this.preferential = preferential;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
	
}
