/*
 * Request payload of one student id and a list of course ids; getCourseIds returns the stored list
 * itself, not a copy.
 */
package com.ixtavan.tianxiao.sal.signup.dto.request;

import java.util.List;

import lombok.Data;

@Data
public class CheckInfoRequestDto {

	private Long studentId;
	private List<Long> courseIds;
	public Long getStudentId() {
		return studentId;
	}
	public List<Long> getCourseIds() {
		return courseIds;
	}
	public void setStudentId(Long studentId) {
		this.studentId = studentId;
	}
	public void setCourseIds(List<Long> courseIds) {
		this.courseIds = courseIds;
	}
	
}
