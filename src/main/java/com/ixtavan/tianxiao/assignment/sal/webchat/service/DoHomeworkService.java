package com.ixtavan.tianxiao.assignment.sal.webchat.service;

import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.dal.homework.dto.HomeworkListRespDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.QuestionAnswerDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.ReadyExamDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions.HomeworkStudentInfoDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface DoHomeworkService {
    /**
     * 获取家长端的作业列表
     * @param user
     * @param pageDto
     * @return
     */
    List<HomeworkListRespDto> getHomeworkList(BaseLoginUser user, PageDto pageDto);

    /**
     * 提交作业
     * @param user
     * @param dto
     * @return
     */
    long submitQuestions(BaseLoginUser user, QuestionAnswerDto dto);
    /**
     * 提交作业
     * @param user
     * @param homeworkStudentId
     * @return
     */
    long submitHomework(BaseLoginUser user, long homeworkStudentId);

    /**
     * 获取作业信息，题目，以及客观题答案.
     * @param user
     * @param homeworkStudentId
     * @return
     */
    HomeworkStudentInfoDto getAllQuestions(BaseLoginUser user, long homeworkStudentId);


    /**
     * 获取作业信息，题目，以及学生答案.
     * @param user
     * @param homeworkStudentId
     * @return
     */
    HomeworkStudentInfoDto getHomeworkStudentDetail(BaseLoginUser user, long homeworkStudentId);

    /**
     * 作业自动批改
     * @param homeworkStudentId
     * @param systemType
     */
    void autoCorrectHomework(long homeworkStudentId, Integer systemType);

    /**
     * 作业的题目数，以及完成学生人数
     * @param homeworkStudentId
     * @return
     */
    ReadyExamDto getReadyExamDto(long homeworkStudentId);
}
