/*
 * Totals and course lists for a student, split into courses counted by lessons and courses counted
 * by hours. Sums are kept as strings, and the "0" or "0.0" defaults and empty lists fill a
 * response that has no courses.
 */
package com.ixtavan.tianxiao.sal.student.dto.response;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class StudentCourseListResponse {

    private String sumTotalTimes = "0"; // 课时模式总课时数

    private String sumFinishedTimes = "0"; // 课时模式已完成课时数

    private String sumLeftTimes = "0"; // 课时模式剩余课时数

    private String sumTotalHour = "0.0"; // 课时数按课时计算 总计小时

    private String sumFinishedHour = "0.0"; // 课时数按课时计算 已完课小时

    private String sumLeftHour = "0.0"; // 课时数按课时计算 剩余小时

    private List<StudentCourseInfoReponseDto> timesCourses = new ArrayList<StudentCourseInfoReponseDto>();//按课时课程

    private List<StudentCourseInfoReponseDto> hourCourses = new ArrayList<StudentCourseInfoReponseDto>();//按小时课程
}
