/*
 * Declares reads of a course's student roster and the creation of a student's lessons. Rosters are
 * read by page, or by a limit with a Long offset. Lessons are made from a student-course id,
 * optionally with sign-in, or from a course and student-course pair.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseStudentInfo;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface WxStudentCourseService {
	public List<WxCourseStudentInfo> queryPageStudentsByCourseId(Long orgId, Long courseId, PageDto pageDto);
	
	public List<WxCourseStudentInfo> queryPageStudentsByCourseIdAndMaxId(Long orgId, Long courseId, Integer limit, Long offset);
	
	public void doStudentLessonAndSignByOrgStudentCourseId(Long orgStudentCourseId, boolean isSign);

	/**
	 * 给用户的直播回放课 创建课时
	 * @param course
	 * @param studentCourse
	 */
	public void doWxStudentLesson(OrgCourse course, OrgStudentCourse studentCourse);

	/**
	 * 给用户的录播视频 创建课时
	 * @param course
	 * @param studentCourse
	 */
	public void taskProcess(OrgCourse course, OrgStudentCourse studentCourse);
}
