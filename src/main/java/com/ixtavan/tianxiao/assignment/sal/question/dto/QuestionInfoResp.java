/*
 * Builds the full question view: toDto copies the Question's columns and splits the stored options
 * and answer strings back into lists with BizConf.STRING_SPLIT, the same separator QuestionInfoReq
 * joins them with. It leaves subjectName and subjectTypeName unset.
 */
package com.ixtavan.tianxiao.assignment.sal.question.dto;

import com.ixtavan.tianxiao.assignment.common.constants.BizConf;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.question.po.Question;

import java.util.List;

import lombok.Data;

/**
 * A question in full (the subject and knowledge point names are filled in by the service).
 */
@Data
public class QuestionInfoResp {

    private Long id;
    private String name;
    private Long subjectId;
    private String subjectName;
    private Long subjectTypeId;
    private String subjectTypeName;
    private Integer questionType;
    private Integer phase;
    private List<String> options;
    private List<String> answer;
    private Float score;
    private Integer status;

    public static QuestionInfoResp toDto(Question question) {
        QuestionInfoResp dto = new QuestionInfoResp();
        dto.setId(question.getId());
        dto.setName(question.getName());
        dto.setSubjectId(question.getSubjectId());
        dto.setSubjectTypeId(question.getSubjectTypeId());
        dto.setQuestionType(question.getQuestionType());
        dto.setPhase(question.getPhase());
        // Splitting reverses the join in QuestionInfoReq.toQuestion; e.g. three options saved as
        // one string come back as three items.
        dto.setOptions(BaseUtils.strToList(question.getOptions(), BizConf.STRING_SPLIT));
        dto.setAnswer(BaseUtils.strToList(question.getAnswer(), BizConf.STRING_SPLIT));
        dto.setScore(question.getScore());
        dto.setStatus(question.getStatus());
        return dto;
    }
}
