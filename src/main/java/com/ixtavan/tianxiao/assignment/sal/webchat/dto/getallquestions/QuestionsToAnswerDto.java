/*
 * Carries one question to the student answering it. parseToDto fills only the id, name, type and
 * options from a Question; the score, answers and correction fields are set separately. setStatus
 * reads completeStatus and correctStatus, so it must run after both are set, or status reflects
 * stale or null values.
 */
package com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions;

import com.ixtavan.tianxiao.assignment.common.constants.BizConf;
import com.ixtavan.tianxiao.assignment.common.enums.CorrectStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkCompletedStatus;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionCompletedStatus;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.question.po.Question;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.ImageDto;

import java.util.List;

import lombok.Data;

/**
 * A question as the student answers it: its weight (score), the student's answer and its correction.
 */
@Data
public class QuestionsToAnswerDto {

    private Long questionId;
    private String name;
    private List<String> options;
    private Integer questionType;
    private Float score;
    private Integer completeStatus;
    private Integer correctStatus;
    private Float correctScore;
    private Integer status;
    private List<String> answer;
    private List<String> studentAnswer;
    private List<ImageDto> studentAnswerImage;
    private String comment;

    public static QuestionsToAnswerDto parseToDto(Question question) {
        QuestionsToAnswerDto dto = new QuestionsToAnswerDto();
        dto.setQuestionId(question.getId());
        dto.setName(question.getName());
        dto.setQuestionType(question.getQuestionType());
        // Options are held as one string, which BaseUtils.strToList splits on BizConf.STRING_SPLIT
        // into the options list.
        dto.setOptions(BaseUtils.strToList(question.getOptions(), BizConf.STRING_SPLIT));
        return dto;
    }

    /**
     * The question's state from its answer and correction, in HomeworkCompletedStatus values: corrected,
     * else not answered, else waiting for correction.
     */
    public void setStatus() {
        // Correction takes precedence over completion, so a corrected question is CORRECTED
        // whatever completeStatus holds. A null correctStatus counts as not corrected.
        if (correctStatus != null && correctStatus == CorrectStatus.CONRRECTED.getStatus()) {
            status = HomeworkCompletedStatus.CORRECTED.getStatus();
        } else if (completeStatus == null || completeStatus == QuestionCompletedStatus.UNCOMPLETED.getStatus()) {
            status = HomeworkCompletedStatus.UNCOMPLETED.getStatus();
        } else {
            // Reached only when the question was answered but not yet corrected.
            status = HomeworkCompletedStatus.NOCORRECT.getStatus();
        }
    }
}
