/*
 * Declares the operations for building and publishing homework. Callers list the preset subjects,
 * page through questions that match search criteria, and save the chosen question ids with their
 * scores as a draft. They can also fetch all students, publish a homework, and read back a paper's
 * selected questions and scores by its id.
 */
package com.ixtavan.tianxiao.assignment.sal.arrangementwork.service;

import com.ixtavan.tianxiao.assignment.common.dto.StudentRespDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.HomeworkInfoDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.QuestionIdAndScoreDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.QuestionListRespDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.QuestionQueryParamDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.SelectedQuestionDto;
import com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto.SubjectDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

/**
 * Six methods make up this contract. The long returned by saveRoughDraft has no meaning fixed by
 * its signature. getSelectedQuestion needs a paper id.
 */
public interface ArrangementWorkService {
	/**
	 * 获取所有系统预设的科目信息
	 * @return 科目信息集合
	 */
	public List<SubjectDto> getAllSbuject();
	/**
	 * 查询满足条件的题目
	 * @param paramDto 题库搜索条件
	 * @param pageDto 分页信息
	 * @return 满足条件的题目集合
	 */
	public List<QuestionListRespDto> queryQuestions(QuestionQueryParamDto paramDto, PageDto pageDto);
	/**
	 * 保存当前已选题目草稿
	 */
	public long saveRoughDraft(List<QuestionIdAndScoreDto> qsDtos);
	/**
	 * 获取所有学生信息
	 * @return List<StudentRespDto> 学生集合
	 */
	public List<StudentRespDto> getAllStudents();
	/**
	 * 发布作业
	 */
	public void publicHomework(HomeworkInfoDto paperInfoDto);
	/**
	 * 获取所选题目及分值
	 */
	public SelectedQuestionDto getSelectedQuestion(long paperId);

}
