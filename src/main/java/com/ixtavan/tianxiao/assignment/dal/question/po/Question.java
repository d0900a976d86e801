/*
 * Maps one row of assignment_question, a question-bank entry filed under a Subject and a
 * SubjectType, to a Lombok bean; QuestionInfoReq.toQuestion fills it from a request, and
 * QuestionInfoResp, QuestionBasicDto and QuestionDetailDto read it back.
 */
package com.ixtavan.tianxiao.assignment.dal.question.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A question of the question bank: options and answer are lists joined by "@#@"; status is a QuestionStatus.
 */
@Data
@Entity
@Table(name = "assignment_question", catalog = "common_component")
public class Question {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * clientId is a String here, unlike the Long clientId of the other entities, so queries on it
     * must pass text.
     */
    @Column(name = "client_id")
    private String clientId;

    @Column(name = "name")
    private String name;

    @Column(name = "subject_id")
    private Long subjectId;

    @Column(name = "subject_type_id")
    private Long subjectTypeId;

    @Column(name = "question_type")
    private Integer questionType;

    @Column(name = "phase")
    private Integer phase;

    /**
     * Stored as one string: QuestionInfoReq joins the list with BizConf.STRING_SPLIT and the
     * response dtos split it back with BaseUtils.strToList, so an option holding that separator
     * would come back as several.
     */
    @Column(name = "options")
    private String options;

    @Column(name = "answer")
    private String answer;

    @Column(name = "score")
    private Float score;

    @Column(name = "status")
    private Integer status;

    @Column(name = "creator_id")
    private Long creatororId;

    @Column(name = "operator_id")
    private Long operatorId;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
