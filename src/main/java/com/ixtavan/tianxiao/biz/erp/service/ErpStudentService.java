package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.dto.PersonBaseDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentListRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentInfoListReponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

import org.apache.http.Header;

/**
 * Student enrolment work for class courses: adding students to a course, transferring a student
 * between courses, listing students with their courses and attendance rate, and searching. The add
 * and transfer calls also take the caller's HTTP headers.
 */
public interface ErpStudentService {
	/**
	 * 班课添加学生.新建学生报名,或者给课程加学生.
	 * 
	 * @param createorgId
	 * @param courseId
	 * @param studentIds
	 */
	void addOrgCourseStudent(Long createorgId, Long courseId,
			Collection<Long> studentIds, Collection<Header> headers, boolean doSignup);

	/**
	 * 班课转班.生成的新学员.用于生成报名计划.
	 * 
	 * @param orgId
	 * @param studentId
	 * @param fromCourseId
	 * @param toCourseId
	 * @param reason
	 */
	void transferOrgCourseStudent(Long orgId, Long studentId,
			Long fromCourseId, Long toCourseId, String reason,
			Collection<Header> headers);

	/**
	 * 查询学生列表,带上所有该学生报名的班课,并且带上学生出勤率.
	 * 
	 * @param requestDto
	 * @param orgId
	 * @param pageDto
	 * @return
	 */
	StudentInfoListReponseDto getStudentListWithAttendanceRate(StudentListRequestDto requestDto, Long orgId,
			PageDto pageDto);

	/**
	 * 根据搜索条件搜索学生.
	 * 
	 * @param orgId
	 * @param status
	 * @param previousCourseId
	 *            :上次跳转后默认选中的bannerId.新建班级时,需要用到.但是后端没有做默认选择,所以传过来删除.没用到.
	 * @param keyWords
	 * @param pageDto
	 * @return
	 * @throws Exception
	 */
	List<PersonBaseDto> searchOrgStudents(Long orgId, Integer status, Long previousCourseId,
			String keyWords, PageDto pageDto) throws Exception;
	
	/**
	 * 新增课堂学生关联记录
	 * 
	 * @param orgId
	 * @param courseId
	 * @param studentIds
	 */
	void saveCourseStudents(Long orgId, Long courseId, Collection<Long> studentIds);

}
