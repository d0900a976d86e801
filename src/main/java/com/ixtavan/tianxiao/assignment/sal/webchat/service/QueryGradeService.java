package com.ixtavan.tianxiao.assignment.sal.webchat.service;

import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.dal.grade.dto.StudentGradeListDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.grade.GradeQueryResultDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.grade.StudentGradeDetailDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface QueryGradeService {
	/**
	 * 获取当前登陆学生的所有成绩（有哪些成绩）
	 * @param baseLoginUser
	 * @param pageDto
	 * @return
	 */
	List<StudentGradeListDto> list(BaseLoginUser baseLoginUser,PageDto pageDto);
	/**
	 * 查看成绩详情（单科的详情）
	 * @param studentGradeId
	 * @return
	 */
	StudentGradeDetailDto detail(String studentGradeId);
	
	/**
	 * 成绩查询
	 * @param gradeId
	 * @param mobile
	 * @param code
	 * @param name
	 * @return
	 */
	List<GradeQueryResultDto> query(Long gradeId, String mobile, String code, String name);
	
	/**
	 * 准备开始查询
	 * @param gradeId
	 * @return
	 */
	StudentGradeListDto readyToQuery(Long gradeId);
}
