package com.ixtavan.tianxiao.assignment.sal.thirdpart.service;

import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.GradeMessageDto;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.HomeworkTeacherStudentDto;

import java.util.List;

/**
 *  发送消息服务
 */
public interface SendMessageService {

	/**
	 * 发布完成作业之后的消息
	 * @param teacherStudentDtos
	 */
	public List<Long> sendAfterPublish(List<HomeworkTeacherStudentDto> teacherStudentDtos);
	
	/**
	 * 完成作业之后给老师发送的消息
	 * @param teacherStudentDtos
	 */
	public List<Long> sendAfterFinish(List<HomeworkTeacherStudentDto> teacherStudentDtos);
	
	/**
	 * 批改作业之后给学生发送的消息
	 * @param teacherStudentDtos
	 */
	public List<Long> sendAfterCorrect(List<HomeworkTeacherStudentDto> teacherStudentDtos);
	
	/**
	 * 发送成绩微信通知
	 * @param gradeMessages
	 */
	public void sendGrade(List<GradeMessageDto> gradeMessages);
}
