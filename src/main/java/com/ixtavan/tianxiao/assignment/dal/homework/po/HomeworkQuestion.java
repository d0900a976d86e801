/*
 * Maps one row of assignment_homework_question, the link between a Homework (homeworkId) and a
 * bank Question (questionId), to a Lombok bean.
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
 * A question of a homework with its weight (score).
 */
@Data
@Entity
@Table(name = "assignment_homework_question", catalog = "common_component")
public class HomeworkQuestion {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "homework_id")
    private Long homeworkId;

    @Column(name = "question_id")
    private Long questionId;

    /**
     * The points this question is worth in this homework, held apart from the score column of the
     * Question itself.
     */
    @Column(name = "score")
    private Float score;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
