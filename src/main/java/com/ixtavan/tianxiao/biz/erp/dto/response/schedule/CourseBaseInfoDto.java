/*
 * Plain course summary with Lombok-generated accessors, equals and hashCode, and no logic of its
 * own. Room and teacher are nested CommonInfoTipsDto values and times are Date objects. When
 * unset, the int counters default to 0, while the Integer, Long, Double and object fields default
 * to null.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import java.util.Date;

import lombok.Data;

@Data
public class CourseBaseInfoDto {

	/**
	 * 课程名称
	 */
	private String courseName;

	/**
	 * 课程单价
	 */
	private Double coursePrice;

	/**
	 * 课程教室
	 */
	private CommonInfoTipsDto roomInfo;

	/**
	 * 排课地址
	 */
	private String address;

	/**
	 * 开始时间
	 */
	private Date startTime;

	/**
	 * 结束时间
	 */
	private Date endTime;

	/**
	 * 班主任
	 */
	private String classMaster;

	/**
	 * 老师
	 */
	private CommonInfoTipsDto teacherInfo;

	/**
	 * 上课课时
	 */
	private int finishedLessons;

	/**
	 * 总课时
	 */
	private int totalLessons;

	/**
	 * 收费类型
	 */
	private Integer chargeType;

	/**
	 * 时间单位
	 */
	private Integer chargeUnit;

	/**
	 * 上课人数
	 */
	private int studentCount;
	
	private Long courseId;

	private Long courseNumber;

	/**
	 * 规则ID
	 */
	private Long consumRuleId;

	/**
	 * 规则名
	 */
	private String consumeRuleName;
	
	private Integer courseType;
	
	private Integer maxStudent;
	
	
}
