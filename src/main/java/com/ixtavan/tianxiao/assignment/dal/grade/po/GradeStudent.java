/*
 * Maps one row of assignment_grade_student in the common_component catalog to a bean whose
 * accessors Lombok's @Data generates; the sqlbuilder annotations tie each field to its column, and
 * gradeId links the row to a Grade's id.
 */
package com.ixtavan.tianxiao.assignment.dal.grade.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * One student's score in a grade; userId is the DoorGod user id, status a GradeStudentStatus.
 */
@Data
@Entity
@Table(name = "assignment_grade_student", catalog = "common_component")
public class GradeStudent {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "grade_id")
    private Long gradeId;

    @Column(name = "user_id")
    private Long userId;

    /**
     * Kept as a String rather than a number, so whatever text was entered is stored unparsed.
     */
    @Column(name = "score")
    private String score;

    @Column(name = "comment")
    private String comment;

    @Column(name = "rank")
    private Integer rank;

    @Column(name = "status")
    private Integer status;

    @Column(name = "search_time")
    private Date searchTime;

    @Column(name = "operator_id")
    private Long operatorId;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
