/*
 * Lombok bean carrying one student's homework or exam record together with its teacher, class,
 * timing and score; every field stays null until it is set.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.dto;

import java.util.Date;

import lombok.Data;

@Data
public class HomeworkTeacherStudentDto {
	
	private Long orgId;
	private Long homeworkStudentId;
	private Long homeworkId;
	
	private Long classId;
	private String homeworkName;
	private String teacherName;
	private Long teacherId;
	private Long studentId;
	
	private Date latestTime;
	private Date submitTime;
	private Integer type;
     //考试时长
    private Integer  examDuration;
    
    private Date beginTime;
    private Date correctTime;
    
    private Float score ;
}
