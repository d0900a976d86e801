/*
 * Reports an organization's account figures: balance, expected income, transferred income, frozen
 * student money and recent earnings for the past week and month. Its accessors are written by hand
 * without checks, so any figure may be null.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

public class OrgAccountDetailDto {
	/**
	 * 余额
	 */
	private Double balance;
	/**
	 * 预收账户的钱,预期收入
	 */
	private Double expected;
	/**
	 * 从其它的账户转过来的钱
	 */
	private Double income;
    /**
	 * 学生冻结的钱
	 */
	 private Double FreezeMoney;
	/**
	 * 最近一周的分成
	 */
	private Double incomeWeek;
	/**
	 * 最近一个月的分成
	 */
	private Double incomeMonth;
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
	public Double getIncomeWeek() {
		return incomeWeek;
	}
	public void setIncomeWeek(Double incomeWeek) {
		this.incomeWeek = incomeWeek;
	}
	public Double getIncomeMonth() {
		return incomeMonth;
	}
	public void setIncomeMonth(Double incomeMonth) {
		this.incomeMonth = incomeMonth;
	}

	public Double getFreezeMoney() {
		return FreezeMoney;
	}

	/**
	 * The parameter is lower-case, so this assigns the capitalized field with no this qualifier
	 * needed.
	 */
	public void setFreezeMoney(Double freezeMoney) {
		FreezeMoney = freezeMoney;
	}



	/**
	 * Lists all six fields in declaration order, and unset ones print as null.
	 */
	@Override
	public String toString() {
		return "OrgAccountDetailDto [balance=" + balance + ", expected="
				+ expected + ", income=" + income + ", FreezeMoney="
				+ FreezeMoney + ", incomeWeek=" + incomeWeek + ", incomeMonth="
				+ incomeMonth + "]";
	}
}
