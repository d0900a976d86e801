/*
 * Carries one class's id, name, teacher list, and student and lesson counts, with Lombok-generated
 * accessors.
 */
package com.ixtavan.tianxiao.sal.comment.dto;

import com.ixtavan.tianxiao.sal.comment.dto.response.CommentUserDto;

import lombok.Data;

import java.util.List;

@Data

public class ClassBasicDto {
	private Long classId;
	private String className;
	private List<CommentUserDto> teachers;
	private Integer studentCount;//学生数
	private Integer lessonCount;//课节数
}
