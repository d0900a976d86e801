/*
 * Carries the question form from the page; toQuestion writes it onto a Question, a fresh one for
 * an add or a loaded one for a change, and returns that same object.
 */
package com.ixtavan.tianxiao.assignment.sal.question.dto;

import com.ixtavan.tianxiao.assignment.common.constants.BizConf;
import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionStatus;
import com.ixtavan.tianxiao.assignment.dal.question.po.Question;

import java.util.Date;
import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * A question to add (no id) or to change.
 */
@Data
public class QuestionInfoReq {

    private Long id;
    private String name;
    private Long subjectId;
    private Long subjectTypeId;
    private Integer questionType;
    private Integer phase;
    private List<String> options;
    private List<String> answer;
    /**
     * A primitive float, so a missing score arrives as 0 and the question's score is never set to
     * null.
     */
    private float score;

    /**
     * Copies the request into the question (a new one is put on the shelf, not deleted); lists are joined
     * by "@#@".
     */
    public static Question toQuestion(QuestionInfoReq dto, Question question) {
        question.setName(dto.getName());
        question.setSubjectId(dto.getSubjectId());
        question.setSubjectTypeId(dto.getSubjectTypeId());
        question.setQuestionType(dto.getQuestionType());
        question.setPhase(dto.getPhase());
        // A null list leaves the column null, while an empty list becomes an empty string.
        question.setOptions(dto.getOptions() == null ? null : StringUtils.join(dto.getOptions(), BizConf.STRING_SPLIT));
        question.setAnswer(dto.getAnswer() == null ? null : StringUtils.join(dto.getAnswer(), BizConf.STRING_SPLIT));
        question.setScore(dto.getScore());
        question.setUpdateTime(new Date());
        // Status and delete flag are set only while the entity has no id, so changing an existing
        // question keeps its shelf and delete state.
        if (question.getId() == null) {
            question.setStatus(QuestionStatus.UP.getStatus());
            question.setIsDel(DeleteStatus.NORMAL.getValue());
        }
        return question;
    }
}
