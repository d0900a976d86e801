/*
 * Holds one student-list result: a map of totals beside a list of per-student course statistics
 * rows; Lombok generates the accessors.
 */
package com.ixtavan.tianxiao.sal.student.pc;

import com.ixtavan.tianxiao.sal.student.dto.StudentCourseStatisticsDetail;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class StudentListExcelDto {
    private Map<String, Object> totalMap;
    private List<StudentCourseStatisticsDetail> details;
}
