/*
 * A teacher's profile and teaching totals for a detail view. The total in fen is returned as a
 * Double from the helper, or null when unset, and the minute total is turned into a string by the
 * helper.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.DashboadrKexiaoDtoHelper;

import lombok.Data;

/**
 * @Description
 *		老师详情统计数据
 */
@Data
public class TeacherDetailStatisticsDto {
	private String headImgUrl; 			// 老师头像
	private String teacherName;			// 老师名
	private String orgName;				// 机构名
	private Integer gender;				// 性别
	private Long kexiaoTotalMoney;		// 合计课消 单位是分
	private Integer lessonTimes;		// 上课总次数
	private Long lessonMinute;			// 上课总时长 单位是分钟
	
	public Double getKexiaoTotalMoney() {
		if(kexiaoTotalMoney != null) {
			return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoTotalMoney);
		}
		return null;
	}
	
	public String getLessonDurationStr() {
		return DashboadrKexiaoDtoHelper.getTimeStr(lessonMinute);
	}
}
