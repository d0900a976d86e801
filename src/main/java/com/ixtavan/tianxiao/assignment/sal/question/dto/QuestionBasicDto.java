/*
 * Turns a bank Question into a list row: toDto copies the stored codes and adds the display labels
 * of the question's type and phase, leaving a label null when its code has no match.
 */
package com.ixtavan.tianxiao.assignment.sal.question.dto;

import com.ixtavan.tianxiao.assignment.common.enums.QuestionPhase;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.dal.question.po.Question;

import java.util.Date;

import lombok.Data;

/**
 * A question of the question bank list.
 */
@Data
public class QuestionBasicDto {

    private Long id;
    private String name;
    private Integer questionType;
    private String questionTypeStr;
    private Integer phase;
    private String phaseStr;
    private Integer status;
    private Float score;
    private Date createTime;

    public static QuestionBasicDto toDto(Question question) {
        QuestionBasicDto dto = new QuestionBasicDto();
        dto.setId(question.getId());
        dto.setName(question.getName());
        dto.setQuestionType(question.getQuestionType());
        // An unmatched type leaves questionTypeStr null rather than failing.
        QuestionType type = QuestionType.getByType(question.getQuestionType());
        dto.setQuestionTypeStr(type == null ? null : type.getLabel());
        dto.setPhase(question.getPhase());
        // The phase is checked for null before the lookup, so a question without a phase gets a
        // null phaseStr without getQuestionPhase being called.
        QuestionPhase phase = question.getPhase() == null ? null : QuestionPhase.getQuestionPhase(question.getPhase());
        dto.setPhaseStr(phase == null ? null : phase.getLabel());
        dto.setStatus(question.getStatus());
        dto.setScore(question.getScore());
        dto.setCreateTime(question.getCreateTime());
        return dto;
    }
}
