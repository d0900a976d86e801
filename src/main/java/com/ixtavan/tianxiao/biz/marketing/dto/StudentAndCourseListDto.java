/*
 * Pairs a list of students with a list of courses, along with a total count for each.
 */
package com.ixtavan.tianxiao.biz.marketing.dto;

import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.CourseDto;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.StudentDto;

import java.util.List;

import lombok.Data;

@Data
public class StudentAndCourseListDto {

	private List<StudentDto> students;
	private List<CourseDto> courses;
	/**
	 * The totals are plain ints set separately rather than taken from the list sizes, so they may
	 * differ from those sizes and default to 0.
	 */
	private int totalStuCount;
	private int totalCourseCount;

	public List<StudentDto> getStudents() {
		return students;
	}

	public List<CourseDto> getCourses() {
		return courses;
	}

	public int getTotalStuCount() {
		return totalStuCount;
	}

	public int getTotalCourseCount() {
		return totalCourseCount;
	}

	public void setStudents(List<StudentDto> students) {
		this.students = students;
	}

	public void setCourses(List<CourseDto> courses) {
		this.courses = courses;
	}

	public void setTotalStuCount(int totalStuCount) {
		this.totalStuCount = totalStuCount;
	}

	public void setTotalCourseCount(int totalCourseCount) {
		this.totalCourseCount = totalCourseCount;
	}

}
