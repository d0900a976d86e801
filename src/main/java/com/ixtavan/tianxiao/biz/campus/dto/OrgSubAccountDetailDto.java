/*
 * Carries one organization's account amounts, tagged by orgId, as plain properties with no checks;
 * each field is a nullable wrapper, so an unset value reads as null.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

public class OrgSubAccountDetailDto {
	private Double balance;
	private Double expected;
	private Double income;
	private Double earn;
	/**
	 * Nothing here ties this id to the amounts; the caller must fill both together.
	 */
	private Integer orgId;
	public Double getBalance() {
		return balance;
	}
	public void setBalance(Double balance) {
		this.balance = balance;
	}
	public Double getExpected() {
		return expected;
	}
	public void setExpected(Double expected) {
		this.expected = expected;
	}
	public Double getIncome() {
		return income;
	}
	public void setIncome(Double income) {
		this.income = income;
	}
	public Double getEarn() {
		return earn;
	}
	public void setEarn(Double earn) {
		this.earn = earn;
	}
	public Integer getOrgId() {
		return orgId;
	}
	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}
}
