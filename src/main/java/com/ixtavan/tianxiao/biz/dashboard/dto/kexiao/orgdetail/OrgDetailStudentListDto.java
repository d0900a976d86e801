/*
 * Describes one student's row in an organisation detail list, with the columns marked by
 * @ExcelColumn headers. Money and duration are set as raw Long and Integer values. The Double
 * getters convert each non-null value through DashboadrKexiaoDtoHelper, and the *Long getters give
 * the stored amounts back unchanged. Because the explicit getters and setters cover every field,
 * Lombok @Data adds nothing to them here.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.excel.ExcelColumn;
import com.ixtavan.tianxiao.excel.ExcelExporterDto;

import lombok.Data;

@Data
@ExcelExporterDto
public class OrgDetailStudentListDto {
	@ExcelColumn("学员")
	private String studentName;// 学员姓名
	private Long studentUserId;

	@ExcelColumn("课消小时")
	private Double kexiaoHour;// 课消小时

	/**
	 * Has no column of its own; it feeds getKexiaoHour as a fallback when kexiaoHour is null.
	 */
	private Integer kexiaoMinute;// 课消分钟

	@ExcelColumn("课消次数")
	private Integer kexiaoTimes; // 课消次数

	@ExcelColumn("按小时课消金额")
	private Long kexiaoHourMoney;// 按小时课消金额

	@ExcelColumn("按次课消金额")
	private Long kexiaoTimesMoney;// 按次课消金额

	@ExcelColumn("退班手续费")
	private Long quitClassMoney; // 退班手续费

	@ExcelColumn("课消总额")
	private Long totalKexiaoMoney; // 总课消

	/**
	 * Precedence: a set kexiaoHour is passed through twoDecimal, otherwise kexiaoMinute goes
	 * through durationM2H, and null results when both are null.
	 */
	public Double getKexiaoHour() {
		if (kexiaoHour != null) {
			return DashboadrKexiaoDtoHelper.twoDecimal(kexiaoHour);
		}
		if (kexiaoMinute != null) {
			return DashboadrKexiaoDtoHelper.durationM2H(kexiaoMinute);
		}

		return null;
	}

	public Double getKexiaoHourMoney() {
		if (kexiaoHourMoney != null) {
			return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoHourMoney);
		}

		return null;
	}

	public Double getKexiaoTimesMoney() {
		if (kexiaoTimesMoney != null) {
			return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoTimesMoney);
		}

		return null;
	}

	public Double getQuitClassMoney() {
		if (quitClassMoney != null) {
			return DashboadrKexiaoDtoHelper.moneyDividedBy100(quitClassMoney);
		}

		return null;
	}

	public Double getTotalKexiaoMoney() {
		if (totalKexiaoMoney != null) {
			return DashboadrKexiaoDtoHelper.moneyDividedBy100(totalKexiaoMoney);
		}
		return null;
	}

	/**
	 * Returns the raw stored amount without the helper conversion, for callers that need the Long
	 * rather than the Double that getTotalKexiaoMoney returns.
	 */
	public Long getTotalKexiaoMoneyLong(){
		return this.totalKexiaoMoney;
	}

	public Long getQuitClassMoneyLong(){
		return this.quitClassMoney;
	}

	public Long getKexiaoHourMoneyLong(){
		return this.kexiaoHourMoney;
	}

	public Long getKexiaoTimesMoneyLong(){
		return this.kexiaoTimesMoney;
	}

	public String getStudentName() {
		return studentName;
	}

	public Long getStudentUserId() {
		return studentUserId;
	}

	public Integer getKexiaoMinute() {
		return kexiaoMinute;
	}

	public Integer getKexiaoTimes() {
		return kexiaoTimes;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public void setStudentUserId(Long studentUserId) {
		this.studentUserId = studentUserId;
	}

	public void setKexiaoHour(Double kexiaoHour) {
		this.kexiaoHour = kexiaoHour;
	}

	public void setKexiaoMinute(Integer kexiaoMinute) {
		this.kexiaoMinute = kexiaoMinute;
	}

	public void setKexiaoTimes(Integer kexiaoTimes) {
		this.kexiaoTimes = kexiaoTimes;
	}

	/**
	 * Money setters take the raw Long. Reading the value back goes through the converting Double
	 * getter or its *Long counterpart.
	 */
	public void setKexiaoHourMoney(Long kexiaoHourMoney) {
		this.kexiaoHourMoney = kexiaoHourMoney;
	}

	public void setKexiaoTimesMoney(Long kexiaoTimesMoney) {
		this.kexiaoTimesMoney = kexiaoTimesMoney;
	}

	public void setQuitClassMoney(Long quitClassMoney) {
		this.quitClassMoney = quitClassMoney;
	}

	public void setTotalKexiaoMoney(Long totalKexiaoMoney) {
		this.totalKexiaoMoney = totalKexiaoMoney;
	}

}
