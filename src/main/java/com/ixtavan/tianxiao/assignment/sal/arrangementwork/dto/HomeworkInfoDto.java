/*
 * Carries one homework's id, name, publish and latest times, exam time, question and score pairs,
 * and student entries; Lombok generates its accessors.
 */
package com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto;

import com.ixtavan.tianxiao.assignment.common.dto.StudentRespDto;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class HomeworkInfoDto {
	private Long id;
	private String name;
	private Date publicTime;
	private Date latestTime;
	private Integer examTime;
	/**
	 * Both lists start empty rather than null.
	 */
	private List<QuestionIdAndScoreDto> questions = Lists.newArrayList();
	private List<StudentRespDto> classInfo = Lists.newArrayList();
}
