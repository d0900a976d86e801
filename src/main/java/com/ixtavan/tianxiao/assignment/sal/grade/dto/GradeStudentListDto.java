/*
 * Wraps one page of a grade's students with the grade's header fields; praseDto copies the id,
 * name, average score, open window and lookup type from the Grade and keeps the student list it is
 * given, without copying it.
 */
package com.ixtavan.tianxiao.assignment.sal.grade.dto;

import com.ixtavan.tianxiao.assignment.dal.grade.dto.GradeStudentDto;
import com.ixtavan.tianxiao.assignment.dal.grade.po.Grade;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * A grade's student list (one page) with the grade's name and average score.
 */
@Data
public class GradeStudentListDto {

    private Long gradeId;
    private String gradeName;
    private Float score;
    private Date startTime;
    private Date endTime;
    private Integer type;
    private List<GradeStudentDto> students;

    public static GradeStudentListDto praseDto(Grade grade, List<GradeStudentDto> students) {
        GradeStudentListDto dto = new GradeStudentListDto();
        dto.setGradeId(grade.getId());
        dto.setGradeName(grade.getName());
        // Grade.score is a primitive float, so it boxes here and is never null.
        dto.setScore(grade.getScore());
        dto.setStartTime(grade.getStartTime());
        dto.setEndTime(grade.getEndTime());
        dto.setType(grade.getType());
        dto.setStudents(students);
        return dto;
    }
}
