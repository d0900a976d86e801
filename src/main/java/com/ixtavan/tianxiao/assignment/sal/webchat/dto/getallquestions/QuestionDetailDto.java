/*
 * Holds one question of a student's homework view; parseToDto fills only the question's own id,
 * name, type and split options, and leaves the answer, student answer and correction fields unset.
 */
package com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions;

import com.ixtavan.tianxiao.assignment.common.constants.BizConf;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.question.po.Question;

import java.util.List;

import lombok.Data;

/**
 * A question of a student's homework with the student's answer (the right answer only once corrected).
 */
@Data
public class QuestionDetailDto {

    private Long questionId;
    private String name;
    private Integer questionType;
    private List<String> options;
    private List<String> answer;
    private List<String> studentAnswer;
    private List<String> studentAnswerImage;
    /**
     * A primitive int, so an unset correctStatus reads as 0, while correctScore stays null until
     * set.
     */
    private int correctStatus;
    private Float correctScore;

    public static QuestionDetailDto parseToDto(Question question) {
        QuestionDetailDto dto = new QuestionDetailDto();
        dto.setQuestionId(question.getId());
        dto.setName(question.getName());
        dto.setQuestionType(question.getQuestionType());
        dto.setOptions(BaseUtils.strToList(question.getOptions(), BizConf.STRING_SPLIT));
        return dto;
    }
}
