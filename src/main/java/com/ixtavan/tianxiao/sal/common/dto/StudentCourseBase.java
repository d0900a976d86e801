package com.ixtavan.tianxiao.sal.common.dto;

import com.ixtavan.tianxiao.dal.constant.ChargeUnit;

import lombok.Data;

/**
 * 学员课程基本统计数据
 */
@Data
public class StudentCourseBase {

	private int buyCount; // 总购买节数
	private int finishCount; // 已上节数
	private int lessonCount; // 已上课节数 含试听
	private int buyTime; // 总购买时长
	private int finishTime; // 消耗时长
	private int lessonTime; // 已上课时长 含试听
	/**
	 * Excludes trial lessons, unlike lessonCount; the two differ by trial lessons taken.
	 */
	private int lessonNormalCount; // 已上正式课节数
	private int lessonNormalTime; // 已上正式课时长
	private ChargeUnit chargeUnit; // 收费单位
}
