package com.ixtavan.tianxiao.assignment.sal.question.service;

import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionBasicDto;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionInfoReq;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionInfoResp;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionSearchDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface QuestionService {

    /**
     * 添加问题
     * @param dto
     * @return
     */
    List<Long> saveQuestions(List<QuestionInfoReq> dto);

    /**
     * 更新问题
     * @param dto
     * @return
     */
    Long editQuestion(QuestionInfoReq dto);

    /**
     * 展示问题列表
     * @param questiondto
     * @param page
     * @return
     */
    List<QuestionBasicDto> getQuestions(QuestionSearchDto questiondto, PageDto page);

    /**
     * 删除问题
     * @param id
     */
    void delQuestion(long id);

    /**
     * 展示问题详情
     * @param questionId
     * @return
     */
    QuestionInfoResp getQuestion(long questionId);
}
