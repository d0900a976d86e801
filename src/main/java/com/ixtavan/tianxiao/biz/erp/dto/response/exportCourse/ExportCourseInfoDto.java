/*
 * Holds one course's export data: summary fields, a charge unit and the course's students as
 * CourseStudent rows.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ExportCourseInfoDto {

    private Long courseId;
    private String courseName;
    private String teachers;
    private String courseType;
    private String classRooms;
    private int studentCount;
    private int chargeUnit;
    List<CourseStudent> studentList;

	/**
	 * Row order is name, teachers, type, rooms and student count; chargeUnit and studentList are
	 * left out.
	 */
	public List<Object> getCourseValueList() {
		List<Object> list = new ArrayList<Object>();
		list.add(getCourseName());
		list.add(getTeachers());
		list.add(getCourseType());
		list.add(getClassRooms());
		list.add(getStudentCount());
		return list;
	}
	
}
