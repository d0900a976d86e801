/*
 * Holds a grade id and a list of student records, a request shape for saving several students to
 * one grade together.
 */
package com.ixtavan.tianxiao.assignment.sal.grade.dto;

import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.StudentInfo;

import java.util.List;

import lombok.Data;

@Data
public class GradeStudentBatchSaveDto {
    private Integer             gradeId;
    private List<StudentInfo>   students;
}
