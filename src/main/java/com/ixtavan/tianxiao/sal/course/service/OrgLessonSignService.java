/*
 * Declares lesson sign-in (attendance) operations for an organization. Sign-ins can be recorded
 * for one student, in batches, or with a remark. There are also reports built from sign records:
 * counts per lesson, attendance rates per course or student, and nested per-lesson status maps. A
 * sign-in can also be followed by a text message.
 */
package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sal.course.dto.SignStatusRemarkDto;
import com.ixtavan.tianxiao.sal.course.dto.request.SignWithRemarkRequest;
import com.ixtavan.tianxiao.sal.course.dto.response.LessonSignReportDto;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgStudentLessonSignDto;
import com.ixtavan.tianxiao.sal.course.dto.response.SigninFailedDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgLessonSignService {

	/**
	 * The result is a SigninFailedDto, and fillStudentInfo takes that same type along with an org
	 * id.
	 */
	SigninFailedDto orgStudentLessonBatchSign(Long orgId, Long userId, List<Long> hostClassLessonId, Integer searchText, int keyword);

	void fillStudentInfo(Long orgId, SigninFailedDto failed);

	/**
	 * Applies a single Integer signStatus to every pairing of the listed students with the listed
	 * lessons, tagged with an int source.
	 */
	void orgUnionStudentsMultiLessonBatchSign(Long orgId, Long cascadeId, List<Long> lessonIds,
			List<Long> studentIds, Integer signStatus, int source);

	/**
	 * Unlike the union batch above, each student here gets their own status from userIdStatusMap,
	 * which maps user id to status.
	 */
	void orgStudentLessonBatchFastSign(Long orgId, Long cascadeId, List<Long> lessonIds,
			Map<Long, Integer> userIdStatusMap);

	void orgStudentLessonSign(Long orgId, Long userId, Long hostClassLessonId, Long classId, Integer signStatus,
                              Integer remark, Integer tradeOptionType);

	OrgStudentLessonSignDto getStudentLessonSign(Long hostClassId, Long orgId, Long hostClassLessonId, Long searchText);

	/**
	 * Returns a Long-to-Integer count map, built from the id collection and a Long-to-Long map.
	 */
	Map<Long, Integer> getLessonStudentSignCount(Long orgId, Collection<Long> searchText, Map<Long, Long> valueMap);

	@Deprecated
	Map<String, Map<String, Integer>> getLessonStudentSign(Long orgId, Collection<Long> searchText,
			Map<Long, Long> lessonIdStudentIdMap);

	LessonSignReportDto getLessonSignReport(Long orgId, Long userId);

	/**
	 * Maps each requested course id to a Double attendance rate.
	 */
	Map<Long, Double> getAttendanceRateOfCourses(Long orgId, Collection<Long> courseIds);

	/**
	 * 需要考虑checkAdd的情况, 否则刚加入课程的学生签到率为0
	 * @param orgId
	 * @param studentIds
	 * @return
	 */
	Map<Long, Double> getAttendanceRateOfStudents(Long orgId, Collection<Long> studentIds);

	/**
	 * Returns a two-level map keyed by String, whose innermost values pair a sign status with a
	 * remark.
	 */
	Map<String, Map<String, SignStatusRemarkDto>> getLessonStudentSignReport(Long orgId, Collection<Long> searchText,
			Map<Long, Long> userId, Long userIds);

	/**
	 * 获取未签到学生列表
	 * @param orgId
	 * @param lessonId
	 * @return
	 */
	List<Long> getStudentBySignStatus(Long orgId, Long lessonId);

	/**
	 * 学生签到发送短信
	 * @param orgInfo
	 * @param student
	 * @param teacher
	 * @param classLesson
	 * @param course
	 * @param userSign
	 */
	void signSendMsg(OrgInfo orgInfo, OrgStudent student, Teacher teacher, OrgClassLesson classLesson, OrgCourse course, OrgLessonSign userSign);

	/**
	 * 带出勤描述的签到
	 *
	 * @param userId
	 * @param request
	 * @return
	 */
	SigninFailedDto signWithRemark(Long userId, SignWithRemarkRequest request, Integer source, Boolean sendSmsApp);

	/**
	 * 获取课节是否已签到:: Map<lessonId, lessonSign.id::studentId::signStatus>
	 * @param lessonIds
	 * @return
	 */
	Map<String, OrgLessonSign> getLessonSignStatus(Collection<Long> lessonIds);
}
