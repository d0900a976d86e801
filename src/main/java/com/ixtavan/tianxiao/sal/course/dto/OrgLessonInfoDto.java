/*
 * Lombok data holder for one lesson's room and student, sign and leave counts.
 */
package com.ixtavan.tianxiao.sal.course.dto;

import lombok.Data;

@Data
public class OrgLessonInfoDto {
	private Long lessonId;
	private String roomName;
	private Integer studentCount;
	private Integer signCount;
	private Integer leaveCount;
}
