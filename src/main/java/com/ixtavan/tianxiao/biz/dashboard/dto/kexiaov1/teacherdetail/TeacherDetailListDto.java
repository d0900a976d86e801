/*
 * One per-class row of a teacher's figures: money, lesson count and minutes, and sign-in counts.
 * The money is kept as a Long, but its getter returns a Double from the helper instead.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.DashboadrKexiaoDtoHelper;

import lombok.Data;

/**
 * @Description
 *		老师列表 数据
 */
@Data
public class TeacherDetailListDto {
	private Long classId; // 班级
	private String className;
	private Long kexiaoMoney;
	private Integer lessonTimes;
	private Long lessonMinute;
	private Integer originalSigninCount; 	// 原始签到次数
	private Integer signinCount; 			// 签到次数
	private Integer askForLeaveCount; 		// 请假次数
	private Integer absenteeismcCount; 		// 旷课次数
	private Integer notSigninCount; 		// 未签到次数
	
	/**
	 * Returns null when unset, so the helper is never called with null.
	 */
	public Double getKexiaoMoney() {
		if(kexiaoMoney != null) {
			return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoMoney);
		}
		return null;
	}
	
	/**
	 * Passes lessonMinute to the helper even when it is null, unlike the money getter.
	 */
	public String getLessonDurationStr() {
		return DashboadrKexiaoDtoHelper.getTimeStr(lessonMinute);
	}
	
	/**
	 * Gives the raw stored amount, since getKexiaoMoney no longer returns the Long.
	 */
	public Long getKexiaoMoneyLong() {
		return kexiaoMoney;
	}
}
