/*
 * Builds the admin list rows of grades: praseDto walks the grades in order, copies each grade's
 * own columns, and adds counts and an operator name from lookups the caller prepares. Both
 * multimaps are keyed by grade id and the operator map by user id, so the caller must load them
 * for the same grades first.
 */
package com.ixtavan.tianxiao.assignment.sal.grade.dto;

import com.google.common.collect.ArrayListMultimap;
import com.ixtavan.doorgod.po.DoorGodUser;
import com.ixtavan.tianxiao.assignment.dal.grade.po.Grade;
import com.ixtavan.tianxiao.assignment.dal.grade.po.GradeStudent;

import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.Map;

import lombok.Data;

/**
 * A grade of the admin list, with how many students it holds and how many have read their score.
 */
@Data
public class GradeDto {

    private Long id;
    private String name;
    private Date createTime;
    private Date startTime;
    private Date endTime;
    private Integer type;
    private Integer needNotice;
    private Integer status;
    private Float score;
    private Integer studentCount;
    private Integer readCount;
    private String operatorName;

    /**
     * students and readStudents: the grade's students, and those who have read, per grade id; operators by
     * DoorGod user id.
     */
    public static List<GradeDto> praseDto(List<Grade> grades, ArrayListMultimap<Long, GradeStudent> students,
            ArrayListMultimap<Long, GradeStudent> readStudents, Map<Long, DoorGodUser> operators) {
        List<GradeDto> dtos = new ArrayList<GradeDto>();
        for (Grade grade : grades) {
            GradeDto dto = new GradeDto();
            dto.setId(grade.getId());
            dto.setName(grade.getName());
            dto.setCreateTime(grade.getCreateTime());
            dto.setStartTime(grade.getStartTime());
            dto.setEndTime(grade.getEndTime());
            dto.setType(grade.getType());
            dto.setNeedNotice(grade.getNeedNotice());
            dto.setStatus(grade.getStatus());
            dto.setScore(grade.getScore());
            // ArrayListMultimap.get returns an empty list, never null, for an absent key, so a
            // grade with no students gets 0 instead of failing; e.g. a grade with 3 students of
            // whom 1 has read shows 3 and 1.
            dto.setStudentCount(students.get(grade.getId()).size());
            dto.setReadCount(readStudents.get(grade.getId()).size());
            DoorGodUser operator = operators.get(grade.getOperatorId());
            // A missing operator leaves the name null rather than throwing.
            dto.setOperatorName(operator == null ? null : operator.getUserName());
            dtos.add(dto);
        }
        return dtos;
    }
}
