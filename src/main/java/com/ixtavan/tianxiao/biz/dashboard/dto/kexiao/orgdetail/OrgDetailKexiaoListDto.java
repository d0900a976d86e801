/*
 * Holds one student's class-consumption row for an org detail list, with Excel column headers on
 * the exported fields. Raw code, time and amount fields feed the hand-written getters, which
 * derive display text and converted numbers through DashboadrKexiaoDtoHelper. Lombok supplies the
 * remaining accessors.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.excel.ExcelColumn;
import com.ixtavan.tianxiao.excel.ExcelExporterDto;

import java.util.Date;

import lombok.Data;

@ExcelExporterDto
@Data
public class OrgDetailKexiaoListDto {
	/**
	 * excel导出数据
	 */
	@ExcelColumn("学员")
	private String studentName;
	private Long studentUserId;
	@ExcelColumn("班级")
	private String className;
	private Long classId;
	@ExcelColumn("班级类型")
	private String courseTypeStr;
	private Integer courseType;
	@ExcelColumn("收费类型")
	private String chargeTypeStr;
	private Integer chargeType;
	@ExcelColumn("计费单位")
	private String chargeUnitStr;
	private Integer chargeUnit;
	@ExcelColumn("上课时间")
	private Double lessonTimeStr;
	private Date lessonStartTime;
	private Date lessonEndTime;
	@ExcelColumn("上课老师")
	private String teacherName;
	@ExcelColumn("上课小时数")
	private Double lessonHour;
	private Integer lessonMinute;
	@ExcelColumn("上课次数")
	private Integer lessonTimes;
	@ExcelColumn("课消金额")
	private Long kexiaoMoney;
	@ExcelColumn("退班手续费")
	private Long quitClassMoney;
	@ExcelColumn("课消总额")
	private Long totalKexiaoMoney;
	private Date quitClassTime;

	/**
	 * The text is always derived from courseType, so a value set through setCourseTypeStr is not
	 * what this getter returns.
	 */
	public String getCourseTypeStr() {
		return DashboadrKexiaoDtoHelper.getCourseTypeStr(courseType);
	}

	public String getChargeTypeStr() {
		return DashboadrKexiaoDtoHelper.getChargeTypeStr(chargeType);
	}

	public String getChargeUnitStr() {
		return DashboadrKexiaoDtoHelper.getChargeUnitStr(chargeUnit);
	}

	/**
	 * The label combines start, end and quit time through the helper, and the Double field of the
	 * same name is not read here.
	 */
	public String getLessonTimeStr() {
		return DashboadrKexiaoDtoHelper.getLessonTimeStr(lessonStartTime, lessonEndTime,quitClassTime);
	}

	/**
	 * A stored lessonHour wins over lessonMinute. If only minutes are set, the helper converts
	 * them, and if both are null the result is null.
	 */
	public Double getLessonHour() {
		if (lessonHour != null) {
			return DashboadrKexiaoDtoHelper.twoDecimal(lessonHour);
		} else if (lessonMinute != null) {
			return DashboadrKexiaoDtoHelper.durationM2H(lessonMinute);
		}
		return null;
	}

	/**
	 * A null amount stays null instead of being passed to the helper.
	 */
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

	public Double getKexiaoMoney() {
		if (kexiaoMoney != null) {
			return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoMoney);
		}
		return null;
	}

	/**
	 * These Long accessors give the stored amounts unconverted, while the same-named getters above
	 * return Doubles from moneyDividedBy100.
	 */
	public Long getTotalKexiaoMoneyLong() {
		return totalKexiaoMoney;
	}

	public Long getQuitClassMoneyLong() {
		return quitClassMoney;
	}

	public Long getKexiaoMoneyLong() {
		return kexiaoMoney;
	}

}
