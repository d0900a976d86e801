/*
 * Lombok @Data holder for one course's time window, lesson count, and separate SMS and view counts
 * for students and teachers, with no logic of its own.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import java.util.Date;

import lombok.Data;

@Data
public class CourseSmsListDto {
	private Long orgCourseId;
	private Long orgCourseNumber;
	private String courseUrl;
	private String courseName;
	private String color;
	private Date startTime;
	private Date endTime;
	private Integer lessonCount;
	private Integer smsStudent;
	private Integer smsTeacher;
	private Integer viewStudent;
	private Integer viewTeacher;
}
