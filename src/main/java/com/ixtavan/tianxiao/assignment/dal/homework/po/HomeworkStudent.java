/*
 * Maps one row of assignment_homework_student, one student's copy of a Homework (homeworkId) in a
 * class (classinfoId), to a Lombok bean whose start, submit and correct times follow the copy
 * through its stages.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * One student's copy of a homework: userId is the DoorGod user id, status a HomeworkCompletedStatus.
 */
@Data
@Entity
@Table(name = "assignment_homework_student", catalog = "common_component")
public class HomeworkStudent {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "homework_id")
    private Long homeworkId;

    @Column(name = "classinfo_id")
    private Long classinfoId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "status")
    private Integer status;

    /**
     * A boxed Float, so unlike a primitive it may be null.
     */
    @Column(name = "score")
    private Float score;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "submit_time")
    private Date submitTime;

    @Column(name = "correct_time")
    private Date correctTime;

    /**
     * Id of the user who corrected the copy, paired with correctTime.
     */
    @Column(name = "correct_id")
    private Long correctId;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
