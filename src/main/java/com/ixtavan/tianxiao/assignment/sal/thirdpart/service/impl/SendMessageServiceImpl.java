/*
 * Sends templated notices about homework and exams, plus grade notices, through the remote
 * "common/sendMessage" endpoint. Each public method loops over its input list and builds a fresh
 * string parameter map per recipient from the constants below and the DTO fields. It posts that
 * map with ThirdCallUtil.rest, so there is one request per element, in list order. The three
 * homework methods collect the homework id of every item whose result code is 0. The grade method
 * collects nothing and stops at a client-id error.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.service.impl;

import com.ixtavan.doorgod.dto.RestfulResult;
import com.ixtavan.tianxiao.assignment.common.constants.BizConf;
import com.ixtavan.tianxiao.assignment.common.dto.AuthToken;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.ClientType;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.constants.AssignmentThirdUrl;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.GradeMessageDto;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.HomeworkTeacherStudentDto;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.service.SendMessageService;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.util.ThirdCallUtil;
import com.beust.jcommander.internal.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SendMessageServiceImpl implements SendMessageService{

	private static final Logger log = LoggerFactory.getLogger(SendMessageServiceImpl.class);
	/**
	 * Literal placeholder text sent as-is as keyword1 of finish messages and keyword2 of homework
	 * correction messages; nothing in this class substitutes it.
	 */
	public static final String TO_REPLACE = "%s";
    //作业布置提醒模板ID
	public static final String PUBLISH_HOMEWORK_TEMPLATE = "11";
    //完成作业提醒模板ID
	public static final String FINISH_HOMEWORK_TEMPLATE = "12";
    //批改作业提醒模板ID
	public static final String CORRECT_HOMEWORK_TEMPLATE = "13";
    //布置考卷通知ID
	public static final String PUBLISH_EXAM_TEMPLATE = "14";
    //批改考卷提醒ID
	public static final String CORRECT_EXAM_TEMPLATE = "15";
    //公布成绩提醒ID
	public static final String GRADE_TEMPLATE = "16";
    //老师布置作业提醒给学生
	public static final String PUBLISH_HOMEWORK_FIRST = "老师布置了作业";
	public static final String PUBLISH_HOMEWORK_REMARK = "点击消息查看作业详情";
	public static final String PUBLISH_HOMEWORK_KEYWORK3 = "请认真完成并在线提交作业哦";
	//老师布置考试提醒给学生
	public static final String PUBLISH_EXAM_FIRST = "你在%s机构有一场新的考试";
	public static final String PUBLISH_EXAM_REMARK = "请尽快在线完成考试~";
	//学生完成作业提醒给老师
	public static final String FINISH_HOMEWORK_FIRST = "您的学生作业提交成功";
	public static final String FINISH_HOMEWORK_REMARK = "请登录www.school-portal.example，在作业系统内完成批改";
	//老师批改作业提醒给学生
	public static final String CORRECT_HOMEWORK_FIRST = "%s同学你好，老师已经批改完你的作业，请查看";
	public static final String CORRECT_HOMEWORK_REMARK = "请点击查看作业得分及评语";
	//老师批改考卷提醒给学生
	public static final String CORRECT_EXAM_FIRST = "%s你好，试卷批改完成";
	public static final String CORRECT_EXAM_REMARK = "请点击查看试卷详情";
	//老师给学生发送成绩提醒
	public static final String GRADE_FIRST = "同学，您的考试成绩已公布";
	public static final String GRADE_REMARK = "请点击查看详细成绩及老师评语~";
	/**
	 * Notifies each student of a newly published homework or exam and returns the homework ids
	 * whose send returned code 0. An id is added once per successful item, so a homework sent to
	 * three students can appear three times. An empty input yields an empty list.
	 */
	@Override
	public List<Long> sendAfterPublish(List<HomeworkTeacherStudentDto> teacherStudentDtos) {
		List<Long> successHomeworkId = Lists.newArrayList();
		for (HomeworkTeacherStudentDto teacherStudent : teacherStudentDtos) {
			Map<String, String> params = Maps.newHashMap();
			params.put("orgId", String.valueOf(teacherStudent.getOrgId()));
			params.put("studentId", String.valueOf(teacherStudent.getStudentId()));
			params.put("teacherId", String.valueOf(teacherStudent.getTeacherId()));
			params.put("version", "hw");
			params.put("url", AuthToken.assignMentStudentToken(teacherStudent.getOrgId(), teacherStudent.getStudentId(), teacherStudent.getHomeworkStudentId(), teacherStudent.getType()));
			
			// Only the HW client type code takes the homework template; every other type code is
			// treated as an exam.
			if(teacherStudent.getType() == ClientType.HW.getCode()) {
				params.put("templateId", PUBLISH_HOMEWORK_TEMPLATE);
				params.put("first", teacherStudent.getTeacherName()+PUBLISH_HOMEWORK_FIRST);
				params.put("remark", PUBLISH_HOMEWORK_REMARK);
				// A missing deadline is replaced by fixed text saying the teacher set no deadline,
				// so the homework branch tolerates a null latest time.
				params.put("keyword1", teacherStudent.getLatestTime()!=null?new SimpleDateFormat("yyyy-MM-dd HH:mm").format(teacherStudent.getLatestTime()):"老师未设置截止时间");
				params.put("keyword2", teacherStudent.getHomeworkName());
				params.put("keyword3", PUBLISH_HOMEWORK_KEYWORK3);
			}else {
				params.put("templateId", PUBLISH_EXAM_TEMPLATE);
				params.put("first", PUBLISH_EXAM_FIRST);
				params.put("remark", PUBLISH_EXAM_REMARK);
				params.put("keyword1", teacherStudent.getHomeworkName());
				// The exam branch formats the begin time with no null check, so it needs a
				// non-null begin time; keyword3 is the exam duration as a decimal string.
				params.put("keyword2", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(teacherStudent.getBeginTime()));
				params.put("keyword3", String.valueOf(teacherStudent.getExamDuration()) );
			}
			
			RestfulResult result = ThirdCallUtil.rest(AssignmentThirdUrl.getThirdUrl(), "common",
					"sendMessage", params);
			// Any non-zero code drops this item from the returned ids without raising an error,
			// and the loop moves on to the next item.
			if(result.getCode() == 0) {
				successHomeworkId.add(teacherStudent.getHomeworkId());
			}
		}
		return successHomeworkId;
	}

	/**
	 * Tells each teacher that a student submitted homework, using one template for all items; like
	 * sendAfterPublish it returns the homework id of each item whose send returned code 0.
	 */
	@Override
	public List<Long> sendAfterFinish(List<HomeworkTeacherStudentDto> teacherStudentDtos) {
		List<Long> successHomeworkId = Lists.newArrayList();
		for (HomeworkTeacherStudentDto teacherStudent : teacherStudentDtos) {
			Map<String, String> params = Maps.newHashMap();
			params.put("orgId", String.valueOf(teacherStudent.getOrgId()));
			params.put("studentId",  String.valueOf(teacherStudent.getStudentId()));
			params.put("teacherId", String.valueOf(teacherStudent.getTeacherId()));
			params.put("templateId", FINISH_HOMEWORK_TEMPLATE);
			params.put("url", "");
			params.put("first", FINISH_HOMEWORK_FIRST);
			params.put("remark", FINISH_HOMEWORK_REMARK);
			params.put("keyword1", TO_REPLACE);
			params.put("keyword2", teacherStudent.getHomeworkName());
			// Submit time must be non-null because it is formatted with no fallback.
			params.put("keyword3", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(teacherStudent.getSubmitTime()));
			params.put("version", "hw");
			RestfulResult result = ThirdCallUtil.rest(AssignmentThirdUrl.getThirdUrl(), "common",
					"sendMessage", params);
			if(result.getCode() == 0) {
				successHomeworkId.add(teacherStudent.getHomeworkId());
			}
		}
		return successHomeworkId;
	}

	/**
	 * Notifies each student that homework or an exam was corrected; unlike the other homework
	 * senders it also sends classId, and it returns the homework id for each code 0 result.
	 */
	@Override
	public List<Long> sendAfterCorrect(List<HomeworkTeacherStudentDto> teacherStudentDtos) {
		List<Long> successHomeworkId = Lists.newArrayList();
		for (HomeworkTeacherStudentDto teacherStudent : teacherStudentDtos) {
			Map<String, String> params = Maps.newHashMap();
			params.put("orgId", String.valueOf(teacherStudent.getOrgId()));
			params.put("studentId", String.valueOf(teacherStudent.getStudentId()));
			params.put("teacherId", String.valueOf(teacherStudent.getTeacherId()));
			params.put("classId", String.valueOf(teacherStudent.getClassId()));
			params.put("url", AuthToken.assignMentStudentToken(teacherStudent.getOrgId(),
					teacherStudent.getStudentId(), teacherStudent.getHomeworkStudentId(), teacherStudent.getType()));
			
			if(teacherStudent.getType() == ClientType.HW.getCode()) {
				params.put("templateId", CORRECT_HOMEWORK_TEMPLATE);
				params.put("first", CORRECT_HOMEWORK_FIRST);
				params.put("remark", CORRECT_HOMEWORK_REMARK);
				params.put("keyword1",teacherStudent.getHomeworkName());
				params.put("keyword2", TO_REPLACE);
				params.put("keyword3", teacherStudent.getTeacherName());
			}else {
				params.put("templateId", CORRECT_EXAM_TEMPLATE);
				params.put("first", CORRECT_EXAM_FIRST);
				params.put("remark", CORRECT_EXAM_REMARK);
				params.put("keyword1", teacherStudent.getHomeworkName());
				params.put("keyword2", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(teacherStudent.getCorrectTime()));
				params.put("keyword3", String.valueOf(teacherStudent.getScore()));
			}
			params.put("version", "hw");
			RestfulResult result = ThirdCallUtil.rest(AssignmentThirdUrl.getThirdUrl(), "common",
					"sendMessage", params);
			if(result.getCode() == 0) {
				successHomeworkId.add(teacherStudent.getHomeworkId());
			}
		}
		return successHomeworkId;
	}

	/**
	 * Sends a grade notice to each student and returns nothing. The first result equal to
	 * BizConf.INVALIDATE_CLIENTID aborts the loop with a BusinessException, so later students get
	 * no message while earlier ones were already sent. Other non-zero codes are ignored.
	 */
	@Override
	public void sendGrade(List<GradeMessageDto> gradeMessages) {
		for (GradeMessageDto dto : gradeMessages) {
			Map<String, String> params = Maps.newHashMap();
			params.put("studentId",  String.valueOf(dto.getStudentId()));
			params.put("templateId",GRADE_TEMPLATE);
			params.put("orgId", String.valueOf(dto.getOrgId()));
			params.put("url", AuthToken.gradeMentStudentToken(dto.getOrgId(), dto.getStudentId(), dto.getGradeStudentId()));
			// The greeting prefixes the student name to GRADE_FIRST, and keyword2 carries the
			// score string exactly as the DTO supplies it.
			params.put("first", dto.getStudentName()+GRADE_FIRST);
			params.put("remark", GRADE_REMARK);
			params.put("keyword1", dto.getGradeName());
			params.put("keyword2", dto.getScore());
			params.put("version", "hw");
			RestfulResult result = ThirdCallUtil.rest(AssignmentThirdUrl.getThirdUrl(), "common",
					"sendMessage", params);
			// The exception's message says the org is not bound to an official account, and it is
			// reported under the PARAM_ERROR code.
			if(result.getCode() == BizConf.INVALIDATE_CLIENTID) {
				throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"机构未绑定公众号");
			}
		}
	}

}
