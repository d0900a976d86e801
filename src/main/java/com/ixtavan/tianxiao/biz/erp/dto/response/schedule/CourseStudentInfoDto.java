package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import lombok.Data;

/**
 * 课程详情页 课程的学生信息
 */
@Data
public class CourseStudentInfoDto {

	/**
	 * 学生ID
	 */
	private Long studentId;

	/**
	 * 学生姓名
	 */
	private String studentName;

	/**
	 * 总课时数
	 */
	private int totalLessons;
	/**
	 * 消课课时数
	 */
	private int signLessons;
	/**
	 * 剩余课时数
	 */
	private int leftLessons;

	/**
	 * 头像
	 */
	private String headImg;

}
