/*
 * Manages which students belong to a course (a class) and to its individual lessons, and builds
 * the student lists and per-student detail views that rest on those links. Reads join DAO rows by
 * user ID, while avatar lookups are keyed by student ID, so most methods carry both IDs side by
 * side. Withdrawal and transfer mark the course link, remove the student from the lessons the
 * lesson DAO reports as left, clear SMS records and log an operation row, all in one transaction.
 * Adding or removing lesson students keeps sign-up course lesson records in step with
 * student-lesson rows. Mobiles are masked when the request's cascade account may not see them.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.BooleanEnum;
import com.ixtavan.tianxiao.constant.ClassOrderCompleteStatus;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseSmsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseStudentOpDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dto.KexiaoStatisticss;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseStudentOp;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.dto.PersonBaseDto;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.common.api.StudentCourseApi;
import com.ixtavan.tianxiao.sal.common.api.StudentKexiaoStatisticsApiService;
import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;
import com.ixtavan.tianxiao.sal.common.utils.KexiaoUtil;
import com.ixtavan.tianxiao.sal.course.constant.KexiaoReason;
import com.ixtavan.tianxiao.sal.course.dto.response.ClassLessonInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseStudentDetailDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseStudentSumDto;
import com.ixtavan.tianxiao.sal.course.dto.response.MultiLessonsUnionStudentsResponse;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgStudentsChooseListDto;
import com.ixtavan.tianxiao.sal.course.dto.response.StudentResponseDto;
import com.ixtavan.tianxiao.sal.course.enums.CourseConsumeRuleEnum;
import com.ixtavan.tianxiao.sal.course.service.CourseStudentService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseConsumeRuleService;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonConflictService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sal.course.util.StudentNameUtil;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.HanZiPinYinUtils;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean implementing CourseStudentService. It holds no state beyond the injected DAOs and
 * services, so each method works only from its arguments, the database and the cascade ID read
 * through TianxiaoMContext.
 */
@Service
public class CourseStudentServiceImpl implements CourseStudentService {

	private static final Logger log = LoggerFactory.getLogger(CourseStudentServiceImpl.class);

	@Autowired
	private OrgCourseDao orgCourseDao;
	@Resource
	private OrgAccountDao orgAccountDao;
	@Resource
	private OrgStudentCourseDao orgStudentCourseDao;
	@Resource
	private OrgStudentDao orgStudentDao;
	@Resource
	private OrgClassLessonDao orgClassLessonDao;
	@Resource
	private OrgCourseSmsDao orgCourseSmsDao;
	@Resource
	private OrgStudentLessonDao orgStudentLessonDao;
	@Resource
	private OrgCourseStudentOpDao orgCourseStudentOpDao;
	@Resource
	private OrgLessonSignDao orgLessonSignDao;
	@Resource
	private OrgLessonCommentDao orgLessonCommentDao;
	/**
	 * Decides, per org and the cascade ID from the request context, whether raw mobile numbers may
	 * be returned; when it says no, callers replace each mobile with the MaskUtil.maskMobile
	 * result.
	 */
	@Autowired
	private TxCascadeCredentialService txCascadeCredentialService;
	@Resource
	private OrgCourseConsumeRuleService orgCourseConsumeRuleService;
	/**
	 * Per-lesson consumption statistics for a student, read only by getCourseStudentDetail to fill
	 * lesson fees and tips.
	 */
	@Autowired
	private OrgStudentKexiaoRecordDao OrgStudentKexiaoRecordDao;
	@Autowired
	private OrgStudentApiService studentApiService;
	@Resource
	private OrgLessonConflictService orgLessonConflictService;
	/**
	 * Fills the consumption figures of a detail DTO in place through its KexiaoStatisticsSuper
	 * view.
	 */
	@Autowired
	private StudentKexiaoStatisticsApiService studentKexiaoStatisticsApiService;
	/**
	 * Keeps sign-up course lesson records matched to student-lesson rows; this class calls it next
	 * to each student-lesson insert, revival or delete.
	 */
	@Resource
	private OrgSignupCourseLessonService signupCourseLessonService;
	@Resource
	private OrgSignupCourseDao orgSignupCourseDao;
	@Resource
	private StudentCourseApi studentCourseApi;
	/**
	 * Source of per-user consumption statistics for a class (bought, arranged, consumed, left,
	 * total) and of each lesson's consumption status.
	 */
	@Autowired
	private KexiaoApiService kexiaoApiService;
	/**
	 * Read for the org_class_course.url property, the prefix of the course URL in the student
	 * detail view.
	 */
	@Resource
	private Environment environment;
	/**
	 * Checks APP-device permissions for showing remaining tuition and per-lesson fees; without
	 * them those figures become "******".
	 */
	@Autowired
	private TxAccountPermissionService permissionService;

	/**
	 * For a set of lessons of one course, returns every student booked into at least one of them,
	 * split into students in all the lessons and students in only some. Students whose link to the
	 * course is withdrawn or transferred are dropped first, so they appear in neither group.
	 * courseId must name an existing course, since its fields are read without a null check.
	 */
	@Override
	public MultiLessonsUnionStudentsResponse multiLessonUnionStudents(Long orgId, Long courseId,
			List<Long> lessonIds) {
		MultiLessonsUnionStudentsResponse response = new MultiLessonsUnionStudentsResponse();

		OrgCourse course = orgCourseDao.getByCourseId(courseId);

		List<OrgClassLesson> lessons =
				orgClassLessonDao.getByIds(lessonIds, "name", "number");

		// Sorts by lesson number so the names and indexes below follow lesson order, e.g. numbers
		// 5, 2, 9 become 2, 5, 9.
		Collections.sort(lessons, Ordering.natural().onResultOf(new Function<OrgClassLesson, Integer>() {
			@Override
			public Integer apply(OrgClassLesson input) {
				return input.getNumber();
			}
		}));

		response.setCourseId(course.getId());
		response.setCourseName(course.getName());
		response.setCourseType(course.getCourseType());
		// Copies the caller's lesson ID list as given; unlike the names and indexes, it is not
		// reordered by lesson number.
		response.setLessonIds(Lists.newArrayList(lessonIds));

		// Lists.transform returns lazy views over the sorted lessons, so each name and index is
		// read from the lesson objects when the response is consumed.
		response.setLessonNames(Lists.transform(lessons, new Function<OrgClassLesson, String>() {
			@Override
			public String apply(OrgClassLesson input) {
				return input.getName();
			}
		}));

		response.setIndexes(Lists.transform(lessons, new Function<OrgClassLesson, Integer>() {
			@Override
			public Integer apply(OrgClassLesson input) {
				return input.getNumber();
			}
		}));

		// 全部排课的学生 或者 部分排课的学生
		response.setStudentsInAllLessons(Lists.<Long>newArrayList());
		response.setStudentsInPartLessons(Lists.<Long>newArrayList());

		// Copies the DAO result into a LinkedList so rows of withdrawn or transferred students can
		// be removed through the iterator below without altering the list the DAO returned.
		List<OrgStudentLesson> lessonList =
				new LinkedList<>(orgStudentLessonDao.getOrgStudentLessonsByLessonIds(lessonIds));
				
		// A lazy view holding one user ID per student-lesson row, with repeats; the status query
		// on the next line reads it before any row is removed.
		List<Long> allUserIds = Lists.transform(lessonList, new Function<OrgStudentLesson, Long>() {
			@Override
			public Long apply(OrgStudentLesson input) {
				return input.getUserId();
			}
		});
		// Keys are user IDs whose link to this course has status WITHDRAW or TRANSFER; only key
		// presence is tested, the status values themselves are not used here.
		Map<Long, Integer> uIdStatusWithdrawMap = orgStudentCourseDao.userMapByStatus(orgId, courseId, allUserIds, Arrays.asList(StudentCourseStatus.WITHDRAW.getCode(),StudentCourseStatus.TRANSFER.getCode()));
		Iterator<OrgStudentLesson> iter = lessonList.iterator();
		while(iter.hasNext()){
			OrgStudentLesson temp = iter.next();
			if(uIdStatusWithdrawMap.containsKey(temp.getUserId())){
				log.debug("Quit class! remove! OrgStudentLesson:{}",temp);
				iter.remove();
			}
		}
		
		log.info("the total orgStudentLesson size is:{}", lessonList.size());

		// Collapses repeated user IDs: a student booked into three of the lessons yields three
		// rows but one entry here.
		Set<Long> userIdSet = Sets.newHashSet(Lists.transform(lessonList, new Function<OrgStudentLesson, Long>() {
			@Override
			public Long apply(OrgStudentLesson input) {
				return input.getUserId();
			}
		}));

		log.info("the user id set is:{}", userIdSet);

		// Loads only id, userId, mobile, name and pinyin for the users left after filtering.
		List<MultiLessonsUnionStudentsResponse.UnionStudent> studentList = makeUnionStudentList(
				orgStudentDao.getStudentByUserIdsAndDelStatus(orgId, userIdSet, null, new String[] { "id", "userId",
						"mobile", "name", "pinyin" }));

		log.info("the union student list size is:{}", studentList.size());

		// Every user gets an empty list first, so the lookup in the next loop never returns null:
		// each row still in lessonList has its user ID in userIdSet.
		Map<Long, List<Long>> userShowTimes = Maps.newHashMap();

		for (Long userId : userIdSet) {
			userShowTimes.put(userId, Lists.<Long>newArrayList());
		}

		for (OrgStudentLesson studentLesson : lessonList) {
			userShowTimes.get(studentLesson.getUserId()).add(studentLesson.getLessonId());
		}

		log.info("the student lesson map is:{}", userShowTimes);

		// Counts how many of the requested lessons each student is in. With lessonIds [11, 12,
		// 13], a student with rows for 11 and 13 gets [11, 13] and arrangedLessonNum 2, so goes to
		// the part group; only a count equal to lessonIds.size() puts a student in the all group.
		// Both groups hold student IDs, not user IDs.
		for (MultiLessonsUnionStudentsResponse.UnionStudent unionStudent : studentList) {
			unionStudent.setLessonIds(userShowTimes.get(unionStudent.getUserId()));
			unionStudent.setArrangedLessonNum(userShowTimes.get(unionStudent.getUserId()).size());

			if (unionStudent.getArrangedLessonNum() == lessonIds.size()) {
				response.getStudentsInAllLessons().add(unionStudent.getStudentId());
			} else {
				response.getStudentsInPartLessons().add(unionStudent.getStudentId());
			}
		}

		response.setUnionStudents(studentList);
		return response;
	}

	/**
	 * Converts student rows to UnionStudent entries, fetching all avatars with one batch call
	 * keyed by student ID; a student without an entry in that map gets a null URL.
	 */
	private List<MultiLessonsUnionStudentsResponse.UnionStudent> makeUnionStudentList(List<OrgStudent> orgStudentList) {
		Map<Long, String> urlMap = studentApiService.batchGetStudentAvatarUrl(orgStudentList);
		List<MultiLessonsUnionStudentsResponse.UnionStudent> result = Lists.newArrayList();
		for (OrgStudent student : orgStudentList) {
			MultiLessonsUnionStudentsResponse.UnionStudent unionStudent = new MultiLessonsUnionStudentsResponse.UnionStudent();
			unionStudent.setStudentId(student.getId());
			unionStudent.setUserId(student.getUserId());
			unionStudent.setMobile(student.getMobile());
			unionStudent.setName(student.getName());
			// Overwrites the raw name set on the previous line with the name StudentNameUtil
			// builds for the student.
			unionStudent.setName(StudentNameUtil.buildStudentName(student));
			unionStudent.setPinyinName(student.getPinyin());
			// The index initial is the upper-cased first character of the trimmed pinyin when
			// letterValidate accepts it, e.g. " zhao wei" gives "Z"; a null or blank pinyin, or a
			// first character letterValidate rejects, gives "#".
			if (student.getPinyin() != null && StringUtils.isNotEmpty(student.getPinyin().trim())
					&& com.ixtavan.tianxiao.util.StringUtils.letterValidate(String.valueOf(student.getPinyin().trim().charAt(0)))) {
				unionStudent.setInitial(String.valueOf(student.getPinyin().trim().charAt(0)).toUpperCase());
			} else {
				unionStudent.setInitial("#");
			}
			unionStudent.setAvatarUrl(urlMap.get(student.getId()));
			result.add(unionStudent);
		}
		return result;
	}

	/**
	 * Withdraws a student from every course where the link is still NORMAL, using the same cause
	 * text for each. Everything runs in one transaction with rollback on any exception, so a
	 * failure in one course undoes the withdrawals already done for the others.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteOrgCourseStudentForDelStudent(Long orgId, Long studentId) {
		Long userId = orgStudentDao.getUserId(studentId);
		List<Long> courseIds = orgStudentCourseDao.getStudentCourseIds(orgId, userId, StudentCourseStatus.NORMAL.getCode());
		for (Long courseId : courseIds) {
			deleteOrgCourseStudent(orgId, courseId, studentId, "学员删除");
		}
	}

	/**
	 * Withdraws a student from one course: the link is marked WITHDRAW, the student leaves the
	 * course's left lessons and their sign-ins, SMS records for the student are cleared, and an
	 * operation row records the cause. An unknown student or course throws PARAM_ERROR before
	 * anything is written.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteOrgCourseStudent(Long orgId, Long courseId, Long studentId, String cause) throws BussinessException {
		log.debug("删除 orgId = {}, courseId = {}, studentId = {} cause = {} ", orgId, courseId, studentId, cause);

		Long userId = orgStudentDao.getUserId(studentId);
		if (userId == null) {
			log.error("userId == null, studentId = {}", studentId);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}

		OrgCourse orgCourse = orgCourseDao.getByCourseId(courseId);
		if (orgCourse == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "班级不存在");
		}

		// Stays false for group courses, so only the student's own lesson rows and sign-ins go and
		// the lessons themselves remain.
		boolean delLessons = false;

		// 如果是1对1的课程,退课则把状态变为结课
		if (orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
			// For a 1-on-1 course, calls updateFinish with 1 on the whole course and flags that
			// its left lessons must be deleted as well.
			orgCourseDao.updateFinish(courseId, 1);
			delLessons = true;
		}

		// course 删除学生
		orgStudentCourseDao.deleteOrgCourseStudent(orgId, courseId, userId, StudentCourseStatus.WITHDRAW.getCode());

		// lessons中删除学生,包括签到
		deleteStudentFromCourseLesson(orgId, courseId, userId, delLessons);

		// 清除短信记录
		orgCourseSmsDao.delCourseSmsRecord(orgId, courseId, UserRole.STUDENT.getRole(), Lists.newArrayList(userId));

		// 记录操作
		OrgCourseStudentOp orgCourseStudentStatus = new OrgCourseStudentOp();
		// Operation record for the withdrawal; it carries a source course but no target course,
		// unlike the transfer record.
		orgCourseStudentStatus.setCause(cause);
		orgCourseStudentStatus.setFromCourseId(courseId);
		orgCourseStudentStatus.setStatus(StudentCourseStatus.WITHDRAW.getCode());
		orgCourseStudentStatus.setStudentId(studentId);
		orgCourseStudentStatus.setOrgId(orgId);
		orgCourseStudentOpDao.save(orgCourseStudentStatus, new String[0]);
	}

	/**
	 * Passes straight through to the DAO; the counting rules, including how tradeComplete filters,
	 * live there.
	 */
	@Override
	public Map<Long, Integer> getCourseStudentCntMap(Long orgId, Collection<Long> courseIds, Boolean tradeComplete) {
		return orgStudentCourseDao.getStudentCount(orgId, courseIds, tradeComplete);
	}

	/**
	 * Moves a student out of fromCourseId with status TRANSFER, removes the student from that
	 * course's left lessons without deleting the lessons, clears SMS records, and logs an
	 * operation row holding both course IDs. 1-on-1 courses are rejected before any write.
	 * toCourseId is only written to the operation record; this method does not itself create a
	 * link to the target course.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void transferOrgCourseStudent(Long orgId, Long studentId, Long fromCourseId, Long toCourseId, String cause)
			throws BussinessException {
		log.debug("course student transfer orgId = {}, from = {}, to = {}, studentId = {} cause = {} ", orgId,
				fromCourseId, toCourseId, studentId, cause);

		Long userId = orgStudentDao.getUserId(studentId);
		if (userId == null) {
			log.error("userId == null, studentId = {}", studentId);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}

		OrgCourse orgCourse = orgCourseDao.getByCourseId(fromCourseId);

		if (orgCourse == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "班级不存在");
		}

		// 1v1课程不能转班
		if (orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "1对1课程不能转班");
		}

		// course 删除
		orgStudentCourseDao.deleteOrgCourseStudent(orgId, fromCourseId, userId, StudentCourseStatus.TRANSFER.getCode());

		// lessons中删除学生
		deleteStudentFromCourseLesson(orgId, fromCourseId, userId, false);

		// 清除短信记录
		orgCourseSmsDao.delCourseSmsRecord(orgId, fromCourseId, UserRole.STUDENT.getRole(), Lists.newArrayList(userId));

		// 记录操作
		OrgCourseStudentOp orgCourseStudentStatus = new OrgCourseStudentOp();
		orgCourseStudentStatus.setCause(cause);
		orgCourseStudentStatus.setFromCourseId(fromCourseId);
		orgCourseStudentStatus.setToCourseId(toCourseId);
		orgCourseStudentStatus.setStatus(StudentCourseStatus.TRANSFER.getCode());
		orgCourseStudentStatus.setStudentId(studentId);
		orgCourseStudentStatus.setOrgId(orgId);
		orgCourseStudentOpDao.save(orgCourseStudentStatus, new String[0]);
	}

	/**
	 * Lists the course's NORMAL students who still have bought lessons not yet arranged, sorted by
	 * pinyin with "#" initials last. A student appears only when consumption statistics exist and
	 * buyNumber exceeds arrangeNormalNumber, e.g. bought 12 and arranged 10 is kept, while bought
	 * 10 and arranged 10 is dropped. Mobiles are masked when the cascade account may not see them.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<StudentResponseDto> getOrgCourseStudentList(@NonNull Long orgId, @NonNull Long courseId) {
		// The Lombok NonNull checks and these explicit checks both reject null before any query
		// runs.
		if (orgId == null) {
			throw new NullPointerException("orgId");
		}
		if (courseId == null) {
			throw new NullPointerException("courseId");
		}

		List<OrgStudentCourse> courseStudents = orgStudentCourseDao.getStudentListByCourseId(orgId, courseId);

		// Only NORMAL links fill the map and the user ID set, so each student loaded by these IDs
		// below has an entry in map for the status lookup.
		Map<Long, OrgStudentCourse> map = Maps.newHashMap();
		Set<Long> userIds = Sets.newHashSet();
		for(OrgStudentCourse orgStudentCourse : courseStudents){
			if(orgStudentCourse.getStatus() == StudentCourseStatus.NORMAL.getCode()){
				userIds.add(orgStudentCourse.getUserId());
				map.put(orgStudentCourse.getUserId(), orgStudentCourse);
			}
		}
		log.debug("userIds = {}", userIds);
		List<OrgStudent> orgStudents = orgStudentDao.getStudentByUserIds(orgId, userIds);
		Map<Long, String> studentUrlMap = studentApiService.batchGetStudentAvatarUrl(orgStudents);

		//获取课程信息
		OrgCourse orgcourse = orgCourseDao.getByCourseId(courseId);
		// Checked only after the student and avatar queries, so an unknown courseId still costs
		// those queries before the PARAM_ERROR.
		if(orgcourse == null){
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课程ID不正确");
		}

		//根据班级ID获取剩余课时
		List<Long> list=Lists.newArrayList(userIds);
		
		Map<Long, KexiaoStatistics> statisticsMap = kexiaoApiService
				.queryKexiaoStatByClassIdAndUserIds(orgId, courseId, userIds);

		boolean isShow = txCascadeCredentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());

		// When the course is flagged as a class but not as a course, sign-ups are looked up under
		// its parentId; otherwise under courseId itself.
		Long tempId = 0l;
		if(CourseTypeEnum.IS_CLASS_TRUE.getCode() == orgcourse.getIsClass() && CourseTypeEnum.IS_COURSE_FALSE.getCode()==orgcourse.getIsCourse()){
			tempId = orgcourse.getParentId();
		}else{
			tempId = courseId;
		}
		
		Map<Long, Object> signupedUserIdsMap = orgSignupCourseDao.getSignupedUserIdsByCourseId(orgId, tempId);
		List<StudentResponseDto> orgStudentCourseResponseDtos = Lists.newLinkedList();
		for (OrgStudent orgStudent : orgStudents) {
			StudentResponseDto studentResponseDto = new StudentResponseDto();
			studentResponseDto.setStatus(map.get(orgStudent.getUserId()).getStatus());
			studentResponseDto.setPinyin(orgStudent.getPinyin());
			buildStudentResponseDto(studentResponseDto, orgStudent, studentUrlMap);
			if(!isShow){
				studentResponseDto.setMobile(MaskUtil.maskMobile(studentResponseDto.getMobile()));
			}
			
			// Same initial rule as makeUnionStudentList. The initial is set before the statistics
			// check, so every DTO that reaches the sort below already has one.
			if (orgStudent.getPinyin() != null && StringUtils.isNotEmpty(orgStudent.getPinyin().trim())
					&& com.ixtavan.tianxiao.util.StringUtils.letterValidate(String.valueOf(orgStudent.getPinyin().trim().charAt(0)))) {
				studentResponseDto.setInitial(String.valueOf(orgStudent.getPinyin().trim().charAt(0)).toUpperCase());
			} else {
				studentResponseDto.setInitial("#");
			}

			//获取剩余课时
			KexiaoStatistics statistics = statisticsMap.get(orgStudent.getUserId());
			// Students without statistics are skipped entirely and never reach the result list.
			if (statistics == null) {
				continue;
			}
			
			// Both remain flags are 1 when totalNumber exceeds arrangeNormalNumber and 0
			// otherwise, e.g. total 8 and arranged 8 give 0.
			studentResponseDto.setRemainClassHour(statistics.getTotalNumber() > statistics.getArrangeNormalNumber() ? 1
					: 0);
			studentResponseDto.setRemainClassTime(statistics.getTotalNumber() > statistics.getArrangeNormalNumber() ? 1
					: 0);
			if (signupedUserIdsMap.containsKey(orgStudent.getUserId())) {
				studentResponseDto.setSignuped(BooleanEnum.TRUE.getStatus());
			} else {
				studentResponseDto.setSignuped(BooleanEnum.FALSE.getStatus());
			}
			if(statistics.getBuyNumber() > statistics.getArrangeNormalNumber()){
				orgStudentCourseResponseDtos.add(studentResponseDto);
			}
		}

		// Sorts by the pinyin's string form with null pinyin first; Collections.sort is stable, so
		// equal pinyins keep their earlier order.
		Collections.sort(orgStudentCourseResponseDtos, Ordering.usingToString().nullsFirst().onResultOf(new Function<StudentResponseDto, String>() {
			@Override
			public String apply(StudentResponseDto input) {
				return input.getPinyin();
			}
		}));

		// Moves "#" entries to the end while keeping their relative order, e.g. [#a, b, #c, d]
		// becomes [b, d, #a, #c]. Removing through the iterator avoids a concurrent modification
		// error during the pass.
		List<StudentResponseDto> specialLetter = Lists.newLinkedList();
		// 将名字开头为特殊字符的学生移动到最后
		Iterator<StudentResponseDto> iter = orgStudentCourseResponseDtos.iterator();
		while(iter.hasNext()){
			StudentResponseDto dto = iter.next();
			if(dto.getInitial().equals("#")){
				specialLetter.add(dto);
				iter.remove();
			}
		}

		orgStudentCourseResponseDtos.addAll(specialLetter);
		return orgStudentCourseResponseDtos;
	}

	/**
	 * Returns the class's NORMAL students with basic fields and avatars, unsorted and with raw
	 * mobiles; no masking, status or consumption figures are applied here.
	 */
	@Override
	public List<StudentResponseDto> getStudentListByClassId(Long orgId, Long classId) {
		// 获取班级关联的学生
		List<OrgStudentCourse> courseStudents = orgStudentCourseDao.getStudentListByCourseId(orgId, classId);
		Set<Long> userIds = Sets.newHashSet();
		for(OrgStudentCourse orgStudentCourse : courseStudents){
			if(orgStudentCourse.getStatus() == StudentCourseStatus.NORMAL.getCode()){
				userIds.add(orgStudentCourse.getUserId());
			}
		}
		log.debug("userIds = {}", userIds);
		// Only the listed columns are requested from the student table.
		List<OrgStudent> orgStudents = orgStudentDao.getStudentByUserIds(orgId, userIds, "id", "name", "weixin", "avatar", "userId", "nickName", "mobile");
		Map<Long, String> studentUrlMap = studentApiService.batchGetStudentAvatarUrl(orgStudents);

		List<StudentResponseDto> ret = new ArrayList<>();
		for (OrgStudent orgStudent : orgStudents) {
			StudentResponseDto studentResponseDto = new StudentResponseDto();
			studentResponseDto.setPinyin(orgStudent.getPinyin());
			buildStudentResponseDto(studentResponseDto, orgStudent, studentUrlMap);
			ret.add(studentResponseDto);
		}
		return ret;
	}

	/**
	 * Lists each active student of the course with consumption counts, charge unit, sign-up flag
	 * and minus-sign flag, sorted by pinyin with "#" initials last, then narrowed by the optional
	 * search key. Unlike the two-argument overload, a student without statistics is still listed,
	 * with counts from an empty KexiaoStatistics.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<StudentResponseDto> getOrgCourseStudentList(Long orgId, Long courseId, String key) {
		// 获取班级关联的学生
		List<OrgStudentCourse> courseStudents = orgStudentCourseDao.listByCourseId(orgId, courseId, StudentCourseStatus.NORMAL.getCode(), DeleteStatus.NORMAL.getValue());
		Map<Long, OrgStudentCourse> map = Maps.newHashMap();
		Set<Long> userIds = Sets.newHashSet();
		for(OrgStudentCourse orgStudentCourse : courseStudents){
			if(orgStudentCourse.getStatus() == StudentCourseStatus.NORMAL.getCode()){
				userIds.add(orgStudentCourse.getUserId());
				map.put(orgStudentCourse.getUserId(), orgStudentCourse);
			}
		}
		// 获取头像
		List<OrgStudent> orgStudents = orgStudentDao.getStudentByUserIds(orgId, userIds);
		Map<Long, String> studentUrlMap = studentApiService.batchGetStudentAvatarUrl(orgStudents);
		// 是否显示手机号
		boolean isShow = txCascadeCredentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());

		List<StudentResponseDto> orgStudentCourseResponseDtos = Lists.newLinkedList();
		OrgCourse course = orgCourseDao.getByCourseId(courseId);
		// Same rule as the two-argument overload: a class that is not a course looks up sign-ups
		// under its parent ID.
		Long tempId = 0l;
		if(CourseTypeEnum.IS_CLASS_TRUE.getCode() == course.getIsClass() && CourseTypeEnum.IS_COURSE_FALSE.getCode()==course.getIsCourse()){
			tempId = course.getParentId();
		}else{
			tempId = courseId;
		}
		Map<Long, Object> signupedUserIdsMap = orgSignupCourseDao.getSignupedUserIdsByCourseId(orgId, tempId);
				
		//获取kexiao信息
		List<Long>list=Lists.newArrayList(userIds);
		Map<Long, KexiaoStatistics> baseMap = kexiaoApiService.queryKexiaoStatByClassIdAndUserIds(orgId, courseId, list);

		//获取所有的报名信息 OrgSignupCourse
		List<OrgSignupCourse> signupCourseList = Lists.newArrayList();
		// Skips the sign-up query when the course has no active students, leaving an empty list
		// and so an empty map.
		if (CollectionUtils.isNotEmpty(userIds)) {
			signupCourseList = orgSignupCourseDao.searchByUserIdsAndClassId(userIds, courseId, orgId, SignupCourseStatus.inClassStatus);
		}
		//过滤 key=userId,value<OrgSignupCourse>
		Map<Long, List<OrgSignupCourse>> signupCourseMap = getSignupCourseMap(signupCourseList);

		for (OrgStudent orgStudent : orgStudents) {
			StudentResponseDto studentResponseDto = new StudentResponseDto();
			studentResponseDto.setStatus(map.get(orgStudent.getUserId()).getStatus());
			studentResponseDto.setPinyin(orgStudent.getPinyin());
			buildStudentResponseDto(studentResponseDto, orgStudent, studentUrlMap);
			if(!isShow){
				studentResponseDto.setMobile(MaskUtil.maskMobile(studentResponseDto.getMobile()));
			}

			if (orgStudent.getPinyin() != null && StringUtils.isNotEmpty(orgStudent.getPinyin().trim())
					&& com.ixtavan.tianxiao.util.StringUtils.letterValidate(String.valueOf(orgStudent.getPinyin().trim().charAt(0)))) {
				studentResponseDto.setInitial(String.valueOf(orgStudent.getPinyin().trim().charAt(0)).toUpperCase());
			} else {
				studentResponseDto.setInitial("#");
			}
			
			
			studentResponseDto.setChargeUnit(course.getChargeUnit());
			if (signupedUserIdsMap.containsKey(orgStudent.getUserId())) {
				studentResponseDto.setSignuped(BooleanEnum.TRUE.getStatus());
			} else {
				studentResponseDto.setSignuped(BooleanEnum.FALSE.getStatus());
			}
			KexiaoStatistics base = baseMap.get(orgStudent.getUserId());
			// A missing entry becomes a fresh KexiaoStatistics, so the counts below take its
			// default values instead of failing on null.
			if (base == null) {
				base = new KexiaoStatistics();
			}
			// The same consumed, arranged and bought numbers fill both the lesson and the minute
			// fields, each narrowed from long to int.
			studentResponseDto.setFinishedLessons((int) base.getKexiaoNumber());
			studentResponseDto.setArrangedLessons((int) base.getArrangeNumber());
			studentResponseDto.setPaidLessons((int) base.getBuyNumber());

			studentResponseDto.setFinishedMinutes((int) base.getKexiaoNumber());
			studentResponseDto.setArrangedMinutes((int) base.getArrangeNumber());
			
			//判断负剩
			studentResponseDto.setMinusSign(BooleanEnum.FALSE.getStatus());
			//获取该学生的报名信息，如果有一个报名信息的课时数为0，那么该学生就显示负剩
			List<OrgSignupCourse> temp = signupCourseMap.get(orgStudent.getUserId());
			log.debug("-------------OrgSignupCourse list={}",temp);
			boolean flag = false;
			if (CollectionUtils.isNotEmpty(temp)&&temp.size()>0) {
				for (OrgSignupCourse signupCourse : temp) {
					if (signupCourse.getLessonCount().intValue() == 0) {
						flag = true;
					}
				}
				if(flag){
					studentResponseDto.setMinusSign(BooleanEnum.TRUE.getStatus());
				}
				
			}
			studentResponseDto.setPaidMinutes((int) base.getBuyNumber());
			// Remain flags follow the same rule as the other overload: 1 when totalNumber exceeds
			// arrangeNormalNumber, else 0.
			studentResponseDto.setRemainClassHour(base.getTotalNumber() > base.getArrangeNormalNumber() ? 1 : 0);
			studentResponseDto.setRemainClassTime(base.getTotalNumber() > base.getArrangeNormalNumber() ? 1 : 0);
			orgStudentCourseResponseDtos.add(studentResponseDto);
		}

		//按照拼音排序
		Collections.sort(orgStudentCourseResponseDtos, Ordering.usingToString().nullsFirst().onResultOf(new Function<StudentResponseDto, String>() {
			@Override
			public String apply(StudentResponseDto input) {
				return input.getPinyin();
			}
		}));

		List<StudentResponseDto> specialLetter = Lists.newLinkedList();
		// 将名字开头为特殊字符的学生移动到最后
		Iterator<StudentResponseDto> iter = orgStudentCourseResponseDtos.iterator();
		while(iter.hasNext()){
			StudentResponseDto dto = iter.next();
			if(dto.getInitial().equals("#")){
				specialLetter.add(dto);
				iter.remove();
			}
		}

		orgStudentCourseResponseDtos.addAll(specialLetter);
		
		// Runs after sorting so the filtered list keeps that order. A student stays when the
		// trimmed key occurs in the pinyin, the built name or the mobile, e.g. key " li " matches
		// pinyin "li ming"; the test is case-sensitive and, when masking applies, sees the masked
		// mobile.
		if(StringUtils.isNotEmpty(key)){
			Iterator<StudentResponseDto> filter = orgStudentCourseResponseDtos.iterator();
			while(filter.hasNext()){
				StudentResponseDto dto = filter.next();
				if(!dto.getPinyin().contains(key.trim()) && !dto.getName().contains(key.trim()) && !dto.getMobile().contains(key.trim())){
					filter.remove();
				}
			}
		}
		return orgStudentCourseResponseDtos;
	}

	/**
	 * Returns the distinct students booked into any of the given lessons, with avatars and masked
	 * mobiles where required; no course filter, status or sorting is applied, and courseId is only
	 * null-checked.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<StudentResponseDto> getLessonsStudentList(@NonNull Long orgId, @NonNull Long courseId,
			@NonNull List<Long> lessonIds) {
		if (orgId == null) {
			throw new NullPointerException("orgId");
		}
		if (courseId == null) {
			throw new NullPointerException("courseId");
		}
		if (lessonIds == null) {
			throw new NullPointerException("lessonIds");
		}
		// 获取课节关联的学生ID
		List<Long> studentUserIds = orgStudentLessonDao.getUserIdsByLessonIds(orgId, lessonIds);
		// 获取头像
		Set<Long> idSet = new HashSet<>(studentUserIds);
		// The HashSet removes repeats, so a student in several of the lessons appears once.
		List<OrgStudent> orgStudents = orgStudentDao.getStudentByUserIds(orgId, idSet);
		Map<Long, String> studentUrlMap = studentApiService.batchGetStudentAvatarUrl(orgStudents);
		// 是否显示手机号
		boolean isShow = txCascadeCredentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
		List<StudentResponseDto> orgStudentCourseResponseDtos = Lists.newArrayList();
		for (OrgStudent orgStudent : orgStudents) {
			StudentResponseDto studentResponseDto = new StudentResponseDto();
			buildStudentResponseDto(studentResponseDto, orgStudent, studentUrlMap);
			if(!isShow){
				studentResponseDto.setMobile(MaskUtil.maskMobile(studentResponseDto.getMobile()));
			}
			orgStudentCourseResponseDtos.add(studentResponseDto);
		}
		return orgStudentCourseResponseDtos;
	}

	/**
	 * Pages through the org's active students that are not NORMAL members of the course,
	 * optionally narrowed by key, as candidates to add. isChosen is computed from the same member
	 * set that the DAO uses for exclusion.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<OrgStudentsChooseListDto> getStudentChooseList(@NonNull Long orgId, @NonNull Long courseId, String key,
			PageDto page) {
		if (orgId == null) {
			throw new NullPointerException("orgId");
		}
		if (courseId == null) {
			throw new NullPointerException("courseId");
		}
		// 获取班级关联的和没关联的学生

		Set<Long> userIds = Sets.newHashSet();

		// When courseId is 0 or negative the member set stays empty, so no student is excluded.
		if (courseId != null && courseId > 0) {
			List<Long> userIdList = orgStudentCourseDao.getStudents(orgId, courseId, StudentCourseStatus.NORMAL.getCode());
			log.debug("userIdList= {}", userIdList);
			userIds.addAll(userIdList);
		}

		List<OrgStudent> students = orgStudentDao.getStudentsNotInUserIds(orgId, userIds, key, DeleteStatus.NORMAL.getValue(), page);
		log.debug("students= {}", students);
		List<OrgStudentsChooseListDto> chooseList = Lists.newLinkedList();

		List<Long> studentUserIds = Lists.newArrayList();
		for (OrgStudent stu : students) {
			studentUserIds.add(stu.getUserId());
		}

		// Avatars are keyed by student ID, so lookups below use stu.getId(), not the user ID.
		Map<Long, String> studentAvatarUrlMap = studentApiService.batchGetStudentAvatarUrl(students);
		// Mobiles are masked when isShowMobile is false.
		boolean isShowMobile = txCascadeCredentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
		log.debug("studentAvatarUrlMap= {}", studentAvatarUrlMap);
		for (OrgStudent stu : students) {
			OrgStudentsChooseListDto dto = new OrgStudentsChooseListDto();
			dto.setStudentId(stu.getId());
			dto.setMobile(stu.getMobile());
			if(!isShowMobile){
				dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
			}
			dto.setIsChosen(userIds.contains(stu.getUserId()));
			dto.setName(StudentNameUtil.buildStudentName(stu));
			dto.setPinyinName(stu.getPinyin());
			dto.setAvatarUrl(studentAvatarUrlMap.get(stu.getId()));
			dto.setOpenId(stu.getWeixin());
			// Initial: the upper-cased first letter of the trimmed pinyin, or "#" when it is
			// missing or letterValidate rejects it.
			if (stu.getPinyin() != null && StringUtils.isNotEmpty(stu.getPinyin().trim())
					&& com.ixtavan.tianxiao.util.StringUtils.letterValidate(String.valueOf(stu.getPinyin().trim().charAt(0)))) {
				dto.setInitial(String.valueOf(stu.getPinyin().trim().charAt(0)).toUpperCase());
			} else {
				dto.setInitial("#");
			}

			chooseList.add(dto);
		}

		return chooseList;
	}

	/**
	 * Pages through all active students of the org as the DAO orders them by pinyin, and sets
	 * isChosen on those that are NORMAL members of the course; members are included here rather
	 * than excluded as in getStudentChooseList.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<OrgStudentsChooseListDto> getAllStudentChooseList(@NonNull Long orgId, @NonNull Long courseId, String key,
			PageDto page) {
		if (orgId == null) {
			throw new NullPointerException("orgId");
		}

		if (courseId == null) {
			throw new NullPointerException("courseId");
		}

		// 获取班级关联的和没关联的学生

		Set<Long> userIds = Sets.newHashSet();

		if (courseId != null && courseId > 0) {
			List<Long> userIdList = orgStudentCourseDao.getStudents(orgId, courseId, StudentCourseStatus.NORMAL.getCode());
			log.debug("userIdList= {}", userIdList);
			userIds.addAll(userIdList);
		}

		// The key filter and paging are applied by the DAO; this method does not re-sort.
		List<OrgStudent> students = orgStudentDao.getStudentsUserIdsSortedByPinyin(orgId, key, DeleteStatus.NORMAL.getValue(), page);
		log.debug("students= {}", students);
		List<OrgStudentsChooseListDto> chooseList = Lists.newLinkedList();

		List<Long> studentUserIds = Lists.newArrayList();
		for (OrgStudent stu : students) {
			studentUserIds.add(stu.getUserId());
		}

		Map<Long, String> studentAvatarUrlMap = studentApiService.batchGetStudentAvatarUrl(students);
		boolean isShowMobile = txCascadeCredentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
		log.debug("studentAvatarUrlMap= {}", studentAvatarUrlMap);
		for (OrgStudent stu : students) {
			OrgStudentsChooseListDto dto = new OrgStudentsChooseListDto();
			dto.setStudentId(stu.getId());
			dto.setMobile(stu.getMobile());
			if(!isShowMobile){
				dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
			}
			dto.setIsChosen(userIds.contains(stu.getUserId()));
			dto.setName(StudentNameUtil.buildStudentName(stu));
			dto.setPinyinName(stu.getPinyin());
			dto.setAvatarUrl(studentAvatarUrlMap.get(stu.getId()));
			dto.setOpenId(stu.getWeixin());
			if (stu.getPinyin() != null && StringUtils.isNotEmpty(stu.getPinyin().trim())
					&& com.ixtavan.tianxiao.util.StringUtils.letterValidate(String.valueOf(stu.getPinyin().trim().charAt(0)))) {
				dto.setInitial(String.valueOf(stu.getPinyin().trim().charAt(0)).toUpperCase());
			} else {
				dto.setInitial("#");
			}

			chooseList.add(dto);
		}

		return chooseList;
	}

	@SuppressWarnings("unused")
	private String getShowMobile(OrgStudent stu) {
		if (StringUtils.isNotBlank(stu.getShowMobile()) && !stu.getShowMobile().contains("*")) {
			return stu.getShowMobile();
		}
		return stu.getMobile();
	}

	/**
	 * Removes a user from the course's left lessons as the DAO query returns them; the existing
	 * comment says these are lessons waiting or in progress. Sign-in rows are deleted only when
	 * that list is non-empty, so the condition never carries an empty lessonId list. With
	 * delLesson true, the lessons are also marked deleted through updateDelByLessonIds and their
	 * conflict records removed; only withdrawal from a 1-on-1 course passes true.
	 */
	private void deleteStudentFromCourseLesson(Long orgId, Long courseId, Long userId, boolean delLesson) {
		// 只删除待上课和上课中的课程
		List<Long> leftLessonIds = orgClassLessonDao.getLeftLessonIds(orgId, courseId);
		log.info("leftLessonIds = {}", leftLessonIds);
		orgStudentLessonDao.delStudentFromLesson(orgId, leftLessonIds, userId);
		Map<String, Object> condition = Maps.newHashMap();
		if (CollectionUtils.isNotEmpty(leftLessonIds)) {
			condition.put("lessonId", leftLessonIds);
			condition.put("userId", userId);
			condition.put("orgId", orgId);
			orgLessonSignDao.delByCondition(condition);
		}
		if (delLesson) {
			orgClassLessonDao.updateDelByLessonIds(orgId, leftLessonIds);
			orgLessonConflictService.delByLessonIds(orgId, leftLessonIds);
		}
	}

	/**
	 * Copies the fields shared by the student list views. The mobile is raw, so callers mask it
	 * afterwards when required, and the avatar comes from the map keyed by student ID.
	 */
	private void buildStudentResponseDto(StudentResponseDto studentResponseDto, OrgStudent orgStudent,
			Map<Long, String> urlMap) {
		studentResponseDto.setStudentId(orgStudent.getId());
		studentResponseDto.setMobile(orgStudent.getMobile());
		studentResponseDto.setWeixin(orgStudent.getWeixin());
		studentResponseDto.setName(StudentNameUtil.buildStudentName(orgStudent));
		studentResponseDto.setAvatarUrl(urlMap.get(orgStudent.getId()));
	}

	/**
	 * Standalone entry point that parses "123.45" with GenericsUtils, formats it with one decimal
	 * place using HALF_UP rounding and prints it; the service methods do not call it.
	 */
	public static void main(String[] args) {
		Double numValueFromStr = GenericsUtils.getNumValueFromStr(Double.class, "123.45");
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		String value = decimalFormat.format(numValueFromStr);
		System.out.println(value);
	}

	/**
	 * Builds the detail view of one student in one class: link status, course and student info,
	 * course URL, consume rule, consumption statistics with permission masking, and the student's
	 * lessons with sign status, consumption status and tip text. When the student has no lesson
	 * rows in the class, the DTO is returned without a lesson list.
	 */
	@Override
	@Transactional(readOnly = true)
	public CourseStudentDetailDto getCourseStudentDetail(@NonNull Long orgId, Integer cascadeId,
			@NonNull Long classId, @NonNull Long studentId) {
		if (orgId == null) {
			throw new NullPointerException("orgId");
		}
		if (classId == null) {
			throw new NullPointerException("classId");
		}
		if (studentId == null) {
			throw new NullPointerException("studentId");
		}
		CourseStudentDetailDto detailDto = new CourseStudentDetailDto();
		// 获取课程信息
		OrgCourse orgCourse = orgCourseDao.getById(classId);
		OrgStudent orgStudent = orgStudentDao.getById(studentId);
		// The student is checked before the class, so an unknown student is reported first; both
		// give PARAM_ERROR.
		if (orgStudent == null) {
			log.error("student{} not exist!", studentId);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}

		if (orgCourse == null) {
			log.error("course not exist!");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}

		// 获取学生退班状态
		List<Long> singleUserIdList = Arrays.asList(orgStudent.getUserId());
		List<Long> singleClassIdList = Arrays.asList(classId);
		List<OrgStudentCourse> studentCourseList = orgStudentCourseDao.getByCourseIdsStudentId(orgId,
				singleClassIdList, singleUserIdList, null, DeleteStatus.NORMAL.getValue());
		log.info("OrgStudentCourse are :{} ", studentCourseList);
		// Any status is accepted here, so a withdrawn student's status is shown too; with several
		// rows only the first is used.
		if (GenericsUtils.notNullAndEmpty(studentCourseList)) {
			OrgStudentCourse osc = studentCourseList.get(0);
			detailDto.setStatus(osc.getStatus());
		}
		fillOrgCourseInfo(orgCourse, detailDto);
		fillStudentInfo(orgId, orgStudent, detailDto);

		// 设置课程URL
		Long courseId = classId;
		// For a 1-on-1 class the URL number and the consume rule come from the parent course.
		// Example: a property value ending in "/course/" and parent number 1024 give a URL ending
		// in "/course/1024".
		long courseNumber = orgCourse.getNumber();
		// 如果是一对一课程,则跳转到父级课程
		if (orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
			courseId = orgCourse.getParentId();
			OrgCourse parent = orgCourseDao.getById(courseId);
			courseNumber = parent.getNumber();
		}
		String url = environment.getProperty("org_class_course.url");
		detailDto.setCourseUrl(url + courseNumber);

		// consume rule
		Integer consumeRule = orgCourseConsumeRuleService.getRuleValueByCourseId(orgId, courseId);
		fillConsumeRule(consumeRule, detailDto);

		// Read again by course and user; when its status is not NORMAL, appendQuitClassInfo
		// appends a parenthetical note to the rule text saying the list shows lessons already
		// ended at withdrawal.
		OrgStudentCourse orgStudentCourse = orgStudentCourseDao.getStudentCourse(orgId, classId, orgStudent.getUserId());
		appendQuitClassInfo(orgStudentCourse, detailDto);

		Collection<? extends KexiaoStatisticsSuper> studentRequest = Arrays.asList(detailDto);
		// detailDto itself is passed as a one-element KexiaoStatisticsSuper collection and is
		// filled in place.
		studentKexiaoStatisticsApiService.fillStudentKeXiaoStatistics(orgId, studentRequest, 3);

		// Statistics for this student and class drive the fee fields, the schedule status and the
		// total class times below.
		KexiaoStatistics stat = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, orgStudent.getUserId(), classId);
		log.info("[StudentLesson] KexiaoStatistics={},classId={}", stat, classId);

		// 权限控制
		boolean hasRemainPermission = permissionService.checkPermission(orgId, cascadeId, DeviceType.APP,
				TXPermissionConst.REMAINNING_FEE.getPCode());

		// The permission mask is applied after fillKexiaoData so it overwrites the remaining
		// tuition the fill just wrote.
		kexiaoApiService.fillKexiaoData(detailDto, stat);
		if (!hasRemainPermission) {
			detailDto.setRemainTuition("******");
		}
		log.info("[StudentLesson] getLeftUnArrangedNumber={}", stat.getLeftUnArrangedNumber());
		// Schedule status is FREE when completeStatus is not 1 and no unarranged lessons are left,
		// e.g. status 0 with 0 left; any other combination, including status 1, gives NORMAL.
		if (stat.getCompleteStatus() != 1
				&& stat.getLeftUnArrangedNumber() <= 0) {
			detailDto.setScheduleStatus(LessonType.FREE.getCode());
		} else {
			detailDto.setScheduleStatus(LessonType.NORMAL.getCode());
		}
		// For a completed order the total class times shown equal the bought class times.
		if (stat.getCompleteStatus() == ClassOrderCompleteStatus.COMPLETED.getCode()) {
			detailDto.setTotalClassTimesForKexiao(detailDto.getBuyClassTimesForKexiao());
		}

		List<OrgStudentLesson> studentLessons = orgStudentLessonDao.getByCourseIdsUserIds(orgId, singleClassIdList,
				singleUserIdList);

		if (studentLessons == null || studentLessons.size() < 1) {
			log.info("[StudentLesson] No lesson info.orgId={},studentId={},courseId={}", orgId, studentId, classId);
			return detailDto;
		}

		// Lesson IDs come from the student's own lesson rows in this class; lessonMap may hold
		// fewer entries, and lessons absent from it are left out of the lesson list by
		// getLessonDtoList.
		List<Long> lessonIds = ListUtil.toKeyList(studentLessons, "lessonId", OrgStudentLesson.class);
		Map<Long, OrgClassLesson> lessonMap = orgClassLessonDao.getClassLessonMap(orgId, lessonIds, 0);
		List<OrgLessonSign> orgLessonSign = getStuLessonSignList(orgId, orgStudent.getUserId(), studentLessons,
				lessonMap);
		log.info("orgLessonSign = {}, orgId = {}, courseId ={},  userId = {}", orgLessonSign, orgId, classId,
				orgStudent.getUserId());

		// userId学生关联的lessonId
		Map<Long, OrgStudentLesson> orgStudentLessonMap = CollectionHelper.toKeyMap(studentLessons, "lessonId");

		List<ClassLessonInfoDto> lessons = getLessonDtoList(orgLessonSign, lessonMap, orgStudentLessonMap,
				consumeRule);

		// Per-lesson consumption statistics for this one user over the lessons found in lessonMap,
		// keyed by lesson ID and read by setTipInfo.
		Map<Long, KexiaoStatisticss> kexiaoStatMap = OrgStudentKexiaoRecordDao.findLessonKexiaoStatistics(orgId,
				singleUserIdList, lessonMap.keySet());
		boolean hasKexiaoMoneyPermission = permissionService.checkPermission(orgId, cascadeId, DeviceType.APP,
				TXPermissionConst.SINGLE_KEXIAO_LESSON_FEE.getPCode());
		// 设置课程消课情况
		setTipInfo(kexiaoStatMap, lessons, detailDto.isCurrentCourseCanSetInfo(),
				detailDto.isHasSignupCourseRecord(), hasKexiaoMoneyPermission);
		detailDto.setLessons(lessons);
		return detailDto;
	}

	private void fillOrgCourseInfo(OrgCourse orgCourse, CourseStudentDetailDto detailDto) {
		detailDto.setCourseType(orgCourse.getCourseType());
		detailDto.setParentCourseId(orgCourse.getParentId());
		detailDto.setCourseName(orgCourse.getName());
		detailDto.setFinishStatus(orgCourse.getFinishStatus());
		detailDto.setCourseId(orgCourse.getId());
		detailDto.setChargeUnit(orgCourse.getChargeUnit());
	}

	private void fillConsumeRule(Integer consumeRule, CourseStudentDetailDto detailDto) {
		detailDto.setConsumeRule(consumeRule);
		detailDto.setConsumeRuleStr(CourseConsumeRuleEnum.getRuleDescByValue(consumeRule));
	}

	private void appendQuitClassInfo(OrgStudentCourse orgStudentCourse, CourseStudentDetailDto detailDto) {
		if (orgStudentCourse.getStatus().intValue() != StudentCourseStatus.NORMAL.getCode()) {
			detailDto.setConsumeRuleStr(detailDto.getConsumeRuleStr() + " (以下是退班时已结束的课节列表)");
		}
	}

	private void fillStudentInfo(Long orgId, OrgStudent orgStudent, CourseStudentDetailDto detailDto) {
		boolean isShow = txCascadeCredentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
		log.debug("orgStudent = {}", orgStudent);
		detailDto.setStudentId(orgStudent.getId());
		detailDto.setUserId(orgStudent.getUserId());
		detailDto.setStudentName(StudentNameUtil.buildStudentName(orgStudent));
		detailDto.setMobile(orgStudent.getMobile());
		if(!isShow){
			detailDto.setMobile(MaskUtil.maskMobile(detailDto.getMobile()));
		}
		List<OrgStudent> orgStudents = Lists.newArrayList();
		orgStudents.add(orgStudent);
		Map<Long, String> mapUrl = studentApiService.batchGetStudentAvatarUrl(orgStudents);
		detailDto.setAvatarUrl(mapUrl.get(orgStudent.getId()));
	}

	/**
	 * 学生签到状态
	 */
	private List<OrgLessonSign> getStuLessonSignList(Long orgId, Long userId, List<OrgStudentLesson> studentLessons,
			Map<Long, OrgClassLesson> lessonMap) {
		// Builds one sign entry per student-lesson row, not only for lessons with a sign-in, so
		// unsigned lessons still show. Status is copied from the user's sign-in for that lesson
		// when one exists and stays null otherwise; the index is the lesson number when the lesson
		// is in lessonMap and stays null otherwise.
		List<OrgLessonSign> lessonSigns = new ArrayList<>();
		List<Long> lessonIds = ListUtil.toKeyList(studentLessons, "lessonId", OrgStudentLesson.class);
		List<OrgLessonSign> signedLesson = orgLessonSignDao.getStudentSign(orgId, userId,
				UserRoleEnum.STUDENT.getCode(), lessonIds);
		Map<Long, OrgLessonSign> signMap = CollectionHelper.toKeyMap(signedLesson, "lessonId");
		for (OrgStudentLesson studentLesson : studentLessons) {
			OrgLessonSign lessonSign = new OrgLessonSign();
			lessonSign.setLessonId(studentLesson.getLessonId());
			lessonSign.setOrgId(studentLesson.getOrgId());
			if (signMap.get(studentLesson.getLessonId()) != null) {
				lessonSign.setStatus(signMap.get(studentLesson.getLessonId()).getStatus());
			}
			if (lessonMap.get(studentLesson.getLessonId()) != null) {
				lessonSign.setIndex(lessonMap.get(studentLesson.getLessonId()).getNumber());
			}
			lessonSigns.add(lessonSign);
		}
		return lessonSigns;
	}

	/**
	 * Turns sign entries into lesson DTOs, skipping any lesson missing from lessonMap, and sorts
	 * them by index ascending, e.g. indexes 3, 1, 2 become 1, 2, 3. A null sign status becomes 0.
	 * With a positive consume rule the consumption status comes from the sign entry and the rule;
	 * otherwise from the lesson's start time alone.
	 */
	private List<ClassLessonInfoDto> getLessonDtoList(List<OrgLessonSign> orgLessonSign,
			Map<Long, OrgClassLesson> lessonMap, Map<Long, OrgStudentLesson> orgStudentLessonMap, int rule) {
		List<ClassLessonInfoDto> lessons = Lists.newArrayList();
		for (OrgLessonSign sign : orgLessonSign) {
			ClassLessonInfoDto lessonDto = new ClassLessonInfoDto();
			OrgClassLesson orgClassLesson = lessonMap.get(sign.getLessonId());
			OrgStudentLesson orgStudentLesson = orgStudentLessonMap.get(sign.getLessonId());
			lessonDto.setStatus(sign.getStatus() == null ? 0 : sign.getStatus().intValue());
			if (orgClassLesson != null) {
				lessonDto.setStartTime(orgClassLesson.getStartTime());
				lessonDto.setEndTime(orgClassLesson.getEndTime());
				lessonDto.setLessonName(orgClassLesson.getName());
				lessonDto.setLessonId(sign.getLessonId());
				if (orgStudentLesson != null) {
					lessonDto.setLessonType(orgStudentLesson.getLessonType());
				}
				lessonDto.setIndex(sign.getIndex());
				if (rule > 0) {
					lessonDto.setKexiaoStatus(kexiaoApiService.getKexiaoStatus(sign, rule).getStatus());
				} else {
					lessonDto.setKexiaoStatus(kexiaoApiService.getKexiaoStatus(orgClassLesson.getStartTime()).getStatus());
				}
				lessons.add(lessonDto);
			}
		}
		Collections.sort(lessons, new Comparator<ClassLessonInfoDto>() {
			@Override
			public int compare(ClassLessonInfoDto o1, ClassLessonInfoDto o2) {

				return o1.getIndex() - o2.getIndex();
			}
		});
		return lessons;
	}

	/**
	 * Sets each lesson's fee text and tip. The checks run in a fixed order and the first match
	 * wins: no statistics with a future start gives NOT_START; then a missing sign-up record; then
	 * sign-up info that cannot be set; then unsigned lessons without statistics, split by
	 * consumption and sign status; finally lessons with statistics, where a FREE lesson type gives
	 * GIVEN_COURSE and others take the recorded fee string.
	 */
	private void setTipInfo(Map<Long, KexiaoStatisticss> kexiaoStatMap, List<ClassLessonInfoDto> lessonDtos,
			boolean isCanSetKexiaoInfo, boolean hasSignupCourseRecord, boolean hasPermission) {
		for (ClassLessonInfoDto lessonDto : lessonDtos) {
			KexiaoStatisticss kexiaoStatisticss = kexiaoStatMap.get(lessonDto.getLessonId());
			log.info("lessonDto is:{} and kexiaoStatistics is:{} ", lessonDto, kexiaoStatisticss);
			// Defaults kept when no branch applies, e.g. a started lesson that is signed, with
			// both sign-up flags true and no statistics, ends with fee "0.00" and an empty tip.
			String kexiaoMoney = "0.00";
			String tipInfo = "";
			// The future-start test comes first, so a lesson that has not started reports
			// NOT_START even when the sign-up flags are false.
			if (kexiaoStatisticss == null && lessonDto.getStartTime() != null && lessonDto.getStartTime().getTime() > System.currentTimeMillis()) {
				tipInfo = KexiaoReason.NOT_START.getReason();
			} else if (!hasSignupCourseRecord) {
				tipInfo = KexiaoReason.NO_SIGNUP_INFO.getReason();
			} else if (!isCanSetKexiaoInfo) {
				tipInfo = KexiaoReason.SIGNUP_INFO_LOST.getReason();
			} else if (lessonDto.getStatus().intValue() != SignStatus.SIGNED.getCode() && kexiaoStatisticss == null) {
				// 无法消课
				// 结束状态,未消课
				if (lessonDto.getKexiaoStatus() == LessonStatus.FINISHED.getStatus()) {
					tipInfo = KexiaoReason.DELAY_COMPUTE.getReason();
				} else {
					// 未签到
					if (lessonDto.getStatus().intValue() == SignStatus.UNSIGN.getCode()) {
						tipInfo = KexiaoReason.NOT_SIGNIN.getReason();
					} else if (lessonDto.getStatus().intValue() == SignStatus.LEAVE.getCode()) {
						tipInfo = KexiaoReason.ASKED_FOR_LEAVE.getReason();
					} else if (lessonDto.getStatus().intValue() == SignStatus.ABSENT.getCode()) {
						tipInfo = KexiaoReason.NOT_PRESENT.getReason();
					} else {
						tipInfo = KexiaoReason.OTHER_INFOS.getReason();
					}
				}
			} else if (kexiaoStatisticss != null) {
				Integer lssonType = kexiaoStatisticss.getLessonType();
				if (lssonType.intValue() == LessonType.FREE.getCode()) {
					tipInfo = KexiaoReason.GIVEN_COURSE.getReason();
				} else {
					kexiaoMoney = kexiaoStatisticss.getKexiaoMoneyStr();
				}
			}
			// 金额权限控制
			if (hasPermission) {
				lessonDto.setKexiaoMoney(kexiaoMoney);
			} else {
				lessonDto.setKexiaoMoney("******");
			}
			lessonDto.setTipInfo(tipInfo);
		}
	}

	/**
	 * Lists the students booked into one lesson, with sign-in details when needSignStatus is true,
	 * each tagged with the status of their course link. The list is ordered by sign status, then
	 * students whose link is withdrawn or transferred are moved to the end. Without needSignStatus
	 * every student reports UNSIGN, an empty remark and a send flag of 0.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<OrgStudentsChooseListDto> getLessonStudent(@NonNull Long orgId, @NonNull Long lessonId,
			boolean needSignStatus) {
		if (orgId == null) {
			throw new NullPointerException("orgId");
		}
		if (lessonId == null) {
			throw new NullPointerException("lessonId");
		}
		// 获取课节关联的学生
		LinkedList<OrgStudentsChooseListDto> chooseList = Lists.newLinkedList();
		List<Long> userIdList = orgStudentLessonDao.getUserIds(lessonId, orgId);
		Set<Long> userIds = Sets.newHashSet(userIdList);

		boolean isShowMobile = txCascadeCredentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
		// Only courseId is loaded; the link status map is built for the lesson's course, and a
		// user missing from it is treated as NORMAL below.
		OrgClassLesson lesson = orgClassLessonDao.getById(lessonId, new String[]{"courseId"});
		Map<Long, Integer> uIdStatusWithdrawMap = orgStudentCourseDao.userMapByStatus(orgId, lesson.getCourseId(), userIds, Arrays.asList(StudentCourseStatus.WITHDRAW.getCode(),StudentCourseStatus.TRANSFER.getCode()));
		// Students are fetched by user ID and iterated as the map's values, so the order before
		// sorting is the map's iteration order.
		Map<Long, OrgStudent> studentMap = orgStudentDao.getStudentMap(userIds, orgId);
		Map<Long, String> studentAvatarUrlMap = studentApiService.batchGetStudentAvatarUrl(studentMap.values());

		//获取课节的所有学生签到
		Map<Long, OrgLessonSign> studentSignMap = Maps.newHashMap();
		if (needSignStatus) {
			// Loads only the sign-in fields the DTO needs; when a user has several rows, the last
			// one put into the map wins.
			List<OrgLessonSign> lessonSigns = orgLessonSignDao.getLessonSignList(orgId, null, lessonId, null, UserRole.STUDENT.getRole(), null, true, null, null, new String[]{
					"userId", "status", "updateTime", "signRemark", "sendToStu"});
			for (OrgLessonSign lessonSign : lessonSigns) {
				studentSignMap.put(lessonSign.getUserId(), lessonSign);
			}
		}

		log.debug("student avatar:{}", studentAvatarUrlMap);
		for (OrgStudent stu : studentMap.values()) {
			OrgStudentsChooseListDto dto = new OrgStudentsChooseListDto();
			dto.setStudentId(stu.getId());
			dto.setUserId(stu.getUserId());
			dto.setMobile(stu.getMobile());
			if(!isShowMobile) {
				dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
			}
			dto.setIsChosen(userIds.contains(stu.getUserId()));
			dto.setName(StudentNameUtil.buildStudentName(stu));
			dto.setPinyinName(stu.getPinyin());
			if (stu.getPinyin() != null && StringUtils.isNotEmpty(stu.getPinyin().trim())
					&& com.ixtavan.tianxiao.util.StringUtils.letterValidate(String.valueOf(stu.getPinyin().trim().charAt(0)))) {
				dto.setInitial(String.valueOf(stu.getPinyin().trim().charAt(0)).toUpperCase());
			} else {
				dto.setInitial("#");
			}
			dto.setAvatarUrl(studentAvatarUrlMap.get(stu.getId()));
			OrgLessonSign lessonSign = studentSignMap.get(stu.getUserId());
			if (lessonSign != null) {
				dto.setStudentSignStatus(SignStatus.getSignStatusByCode(lessonSign.getStatus()));
				dto.setSignInTime(lessonSign.getUpdateTime());
			} else {
				dto.setStudentSignStatus(SignStatus.UNSIGN);
			}
			// Remark and send flag fall back to "" and 0 when the student has no sign-in row.
			dto.setSignRemark(lessonSign !=null ? lessonSign.getSignRemark():"");
			dto.setSendToStu(lessonSign !=null ? lessonSign.getSendToStu():0);
			Integer status = uIdStatusWithdrawMap.get(stu.getUserId());
			dto.setStatus(null == status ? StudentCourseStatus.NORMAL.getCode() : status);
			chooseList.add(dto);
		}

		// The comparator replaces a null sign status with UNSIGN as a side effect, then compares
		// the two values by their natural order; Collections.sort is stable, so ties keep the
		// map's order.
		Collections.sort(chooseList, new Comparator<OrgStudentsChooseListDto>() {
			@Override
			public int compare(OrgStudentsChooseListDto o1, OrgStudentsChooseListDto o2) {
				if (o1.getSignStatus() == null) {
					o1.setStudentSignStatus(SignStatus.UNSIGN);
				}
				if (o2.getSignStatus() == null) {
					o2.setStudentSignStatus(SignStatus.UNSIGN);
				}
				return o1.getSignStatus().compareTo(o2.getSignStatus());
			}
		});
		
		//转班 退班的学生放在末尾
		Iterator<OrgStudentsChooseListDto> iter = chooseList.iterator();
		List<OrgStudentsChooseListDto> backList = Lists.newLinkedList();
		while(iter.hasNext()){
			OrgStudentsChooseListDto next = iter.next();
			if(next.getStatus() != StudentCourseStatus.NORMAL.getCode()){
				backList.add(next);
				iter.remove();
			}
		}
		
		for(OrgStudentsChooseListDto dto : backList){
			chooseList.addLast(dto);
		}
		
		return chooseList;
	}

	/**
	 * Removes one student from one lesson of a group course. It refuses 1-on-1 courses, a student
	 * who has signed in to the lesson, and a student who has commented on it, throwing PARAM_ERROR
	 * in each case. The student-lesson row and the matching sign-up course lesson records are then
	 * deleted together, and the return value is the number of lesson IDs processed, which is 1.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public int delLessonStudent(Long orgId, Long lessonId, Long studentId) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		Preconditions.checkArgument(studentId != null && studentId > 0, "studentId is illegal");
		Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");
		Long userId = orgStudentDao.getUserId(studentId);
		OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);
		if (lesson == null) {
			log.warn("can not found lesson by lessonId:{}", lessonId);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课节ID不正确");
		}

		OrgCourse orgCourse = orgCourseDao.getByCourseId(lesson.getCourseId());
		if (orgCourse == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "班级不存在");
		}

		if (orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "1对1课程不能删除学生");
		}

		// Sign-in is checked before the comment, so a student with both gets the sign-in message.
		boolean isSign = orgLessonSignDao.isStudentSignInLesson(orgId, lessonId, userId);
		if (isSign) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "该学生已签到不能删除");
		}

		// Only the comment ID is loaded; any existing student comment on the lesson blocks
		// removal.
		OrgLessonComment comment = orgLessonCommentDao.getLessonCommentDetail(lessonId, userId, UserRole.STUDENT.getRole(), false, "id");
		if (comment != null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "该学生已经进行了评价,不能删除");
		}
		List<Long> lessonIds = Lists.newArrayList();
		lessonIds.add(lessonId);
		orgStudentLessonDao.delStudentFromLesson(orgId, lessonIds, userId);
		signupCourseLessonService.deleteStudentLessons(orgId, Arrays.asList(userId), lessonIds);
		return lessonIds.size();
	}

	/**
	 * 移除课节学生
	 * 
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public int deleteStudentFromLesson(Long orgId, Long lessonId, Collection<Long> userIds) {
		// Removes users from one lesson after confirming the lesson exists. userIds is handed
		// unchanged to both calls below, including when it is null or empty; resetLessonStudent
		// passes null. The DAO's count of removed student-lesson rows is returned.
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");
		OrgClassLesson lesson = orgClassLessonDao.getById(lessonId, "startTime", "endTime");
		if (lesson == null) {
			log.warn("can not found lesson by lessonId:{}", lessonId);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课节ID不正确");
		}
		Map<String, Object> condition = Maps.newHashMap();
		condition.put("orgId", orgId);
		condition.put("lessonId", lessonId);
		if (CollectionUtils.isNotEmpty(userIds)) {
			condition.put("userId", userIds);
		}
		// Sign-up records go before the student-lesson rows, inside the same transaction, so a
		// failure in either rolls both back.
		signupCourseLessonService.deleteStudentLessons(orgId, userIds, Arrays.asList(lessonId));
		return orgStudentLessonDao.delStudentFromLesson(orgId, Arrays.asList(lessonId), userIds);
	}

	/**
	 * 添加学生到课节
	 * 
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void addStudentToLesson(Long orgId, Long courseId, Long lessonId, Collection<Long> studentIds,
			boolean isStudentId) {
		// Adds users to one lesson, limited to NORMAL members of the course; studentIds holds
		// student IDs when isStudentId is true and user IDs otherwise. Users already in the lesson
		// are skipped, users with an earlier row for the lesson have it revived by update, and the
		// rest get new rows; sign-up course lesson records are created for new rows and for
		// revived ones that were deleted. An empty collection, or student IDs that map to no user,
		// return without changes.
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");

		if (CollectionUtils.isEmpty(studentIds)) {
			log.warn("add student ids is empty");
			return;
		}
		if (isStudentId) {
			// From here on studentIds is the map's values view of user IDs, so the removeAll
			// further down removes entries from that map rather than from the caller's collection.
			Map<Long, Long> userIdMap = orgStudentDao.getStudentIdUserIdMap(studentIds);
			if (MapUtils.isEmpty(userIdMap)) {
				log.warn("add student ids is empty");
				return;
			}
			studentIds = userIdMap.values();
		}

		OrgClassLesson lesson = orgClassLessonDao.getById(lessonId, "courseId", "orgId", "startTime", "endTime");
		if (courseId == null) {
			// When courseId is not given, it is taken from the lesson, which must exist and belong
			// to orgId.
			Preconditions.checkArgument(lesson != null && lesson.getOrgId().equals(orgId), "课节ID不正确");

			courseId = lesson.getCourseId();
		}

		// 只能从该课程中的学生中选择
		List<Long> courseStudents = orgStudentCourseDao.getStudents(orgId, courseId, StudentCourseStatus.NORMAL.getCode());
		// Every user must be a NORMAL member of the course, e.g. members [1, 2, 3] accept [1, 3]
		// but reject [1, 4]; one outsider fails the whole call with PARAM_ERROR.
		if (!courseStudents.containsAll(studentIds)) {
			log.warn("lesson students:{} is not all course students ids:{}", studentIds, courseStudents);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "必须从课程学生中添加课节学生");
		}

		List<Long> lessonIds = Lists.newArrayList(lessonId);
		Map<Long, List<Long>> lessonStudentIds = orgStudentLessonDao.getLessonStudentList(lessonIds);

		// Rows for this lesson read through the delete-status query, indexed by "userId|lessonId",
		// e.g. "501|88", so a user with an earlier row gets an update instead of an insert.
		List<OrgStudentLesson> delLessonStudent = orgStudentLessonDao.getLessonStudentListDelStatus(lessonIds);
		Map<String, OrgStudentLesson> lesseonStudentMap = Maps.newHashMap();
		for (OrgStudentLesson orgStudentLesson : delLessonStudent) {
			String tempKey = orgStudentLesson.getUserId() + "|" + orgStudentLesson.getLessonId();
			lesseonStudentMap.put(tempKey, orgStudentLesson);
		}

		// 去除已添加的学生
		if (lessonStudentIds.containsKey(lessonId)) {
			List<Long> addedStuIds = lessonStudentIds.get(lessonId);
			if (CollectionUtils.isNotEmpty(addedStuIds)) {
				studentIds.removeAll(addedStuIds);
			}
		}

		List<OrgStudentLesson> saveStudentLessons = Lists.newArrayList();
		List<OrgStudentLesson> updateStudentLessons = Lists.newArrayList();
		List<OrgStudentLesson> resetLessons = Lists.newArrayList();
		OrgStudentLesson po = null;
		// Each row stores the lesson length as DateUtil's minute difference between start and end,
		// e.g. 09:00 to 10:30 gives 90. The lesson loaded above is read here even when courseId
		// was supplied.
		int lessonDuration = DateUtil.getMinuteDiff(lesson.getStartTime(), lesson.getEndTime());
		for (Long studentId : studentIds) {
			po = new OrgStudentLesson();
			po.setCreateTime(new Date());
			po.setLessonId(lessonId);
			po.setOrgId(orgId);
			po.setUserId(studentId);
			po.setCourseId(courseId);
			po.setLessonDuration(lessonDuration);
			String tempKey = studentId + "|" + lessonId;
			// Revived rows keep their old ID and are reset to delStatus 0 and startStatus 0; each
			// goes on the update list, and those whose stored delStatus was not 0 also go on the
			// reset list.
			if (lesseonStudentMap.containsKey(tempKey)) {
				OrgStudentLesson tempStudentLesson = lesseonStudentMap.get(tempKey);
				po.setId(tempStudentLesson.getId());
				po.setDelStatus(0);
				po.setStartStatus(0);
				po.setCourseId(courseId);
				updateStudentLessons.add(po);
				if (tempStudentLesson.getDelStatus().intValue() != 0) {
					resetLessons.add(po);
				}
			} else {
				saveStudentLessons.add(po);
			}
		}

		log.info("save students :{} to lessonid:{}", saveStudentLessons, lessonId);
		if (CollectionUtils.isNotEmpty(saveStudentLessons)) {
			// The sign-up service sees the new rows before saveAll writes them. lessonType and
			// kexiaoDuration are in the saved column list though this method never sets them, so
			// they hold whatever that call or the field defaults left.
			signupCourseLessonService.saveSignupCourseLessons(orgId, courseId, saveStudentLessons);
			orgStudentLessonDao.saveAll(saveStudentLessons, false, "courseId", "createTime", "lessonId", "orgId","userId", "lessonType","lessonDuration","kexiaoDuration");
		}

		if (CollectionUtils.isNotEmpty(resetLessons)) {
			signupCourseLessonService.saveSignupCourseLessons(orgId, courseId, resetLessons);
		}

		// Updates run after the sign-up calls and write only delStatus, startStatus, courseId and
		// lessonType of each revived row.
		for(OrgStudentLesson updateStudentLesson : updateStudentLessons){
			orgStudentLessonDao.update(updateStudentLesson, "delStatus", "startStatus", "courseId", "lessonType");
		}
	}

	/**
	 * Replaces a lesson's student list: all current students are removed, then the given student
	 * IDs are mapped to user IDs and added through addStudentToLesson with the supplied courseId.
	 * If none of the IDs maps to a user, the lesson is left empty. Both steps share one
	 * transaction, so a failed add, such as an outsider to the course, also undoes the removal.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void resetLessonStudent(Long orgId, Long courseId, Long lessonId, Collection<Long> studentIds) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
		Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");
		deleteStudentFromLesson(orgId, lessonId, null);

		Map<Long, Long> userIdMap = orgStudentDao.getStudentIdUserIdMap(studentIds);
		if (MapUtils.isEmpty(userIdMap)) {
			log.warn("add student ids is empty");
			return;
		}

		Collection<Long> userIds = userIdMap.values();

		addStudentToLesson(orgId, courseId, lessonId, userIds, false);
	}

	/**
	 * Maps the student to its user ID, throwing PARAM_ERROR for an unknown student, and returns
	 * the lesson IDs the lesson DAO links to that user in the org.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<Long> getStudentLessonIds(@NonNull Long orgId, @NonNull Long studentId) {
		if (orgId == null) {
			throw new NullPointerException("orgId");
		}
		if (studentId == null) {
			throw new NullPointerException("studentId");
		}
		Long userId = orgStudentDao.getUserId(studentId);
		if (userId == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "student not found!");
		}
		return orgStudentLessonDao.getLessonIdsOfStudent(orgId, userId);
	}

	/**
	 * Returns user IDs, not student IDs, of the course's NORMAL members.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<Long> getCourseStudentUserIdsByOrgIdCourseId(Long orgId, Long courseId) {
		return orgStudentCourseDao.getStudents(orgId, courseId, StudentCourseStatus.NORMAL.getCode());
	}

	/**
	 * Returns a two-key map, "name" with the stored name and "avatarUrl" with the batch-fetched
	 * avatar, for a student that exists, has a positive user ID and belongs to orgId; otherwise
	 * checkArgument throws IllegalArgumentException.
	 */
	@Override
	@Transactional(readOnly = true)
	public Map<String, String> getStudentNameAndAvatar(Long orgId, Long studentId) {
		OrgStudent orgStudent = orgStudentDao.getById(studentId);
		Preconditions.checkArgument(orgStudent != null && orgStudent.getUserId() > 0 && orgStudent.getOrgId().longValue() == orgId.longValue(),
				"student not found!");
		List<OrgStudent> orgStudents = Lists.newArrayList();
		orgStudents.add(orgStudent);
		Map<Long, String> urlMap = studentApiService.batchGetStudentAvatarUrl(orgStudents);
		String avatarUrl = urlMap.get(orgStudent.getId());
		Map<String, String> map = Maps.newHashMap();
		map.put("name", orgStudent != null ? orgStudent.getName() : "");
		map.put("avatarUrl", avatarUrl);
		return map;
	}

	/**
	 * Returns three counts for a student: lessonToday across the counted classes, courseCount of
	 * the student's NORMAL links whose course passes the filter below, and commentCount of the
	 * student's lesson comments. An unknown student or org account throws.
	 */
	@Override
	@Transactional(readOnly = true)
	public Map<String, Integer> getStudentCourseLessonInfo(Long orgId, Long studentId) {
		Long userId = orgStudentDao.getUserId(studentId);
		Preconditions.checkArgument(userId != null && userId > 0, "student not exists!");
		Map<String, Integer> map = Maps.newHashMap();
		List<Long> courseIds = orgStudentCourseDao.getStudentCourseIds(orgId, userId,
				StudentCourseStatus.NORMAL.getCode());
		Integer courseCount = 0;
		OrgAccount orgAccount = orgAccountDao.getById(orgId, "number");
		if(orgAccount == null) {
			log.error("orgId = {} not exist in orgAccount", orgId);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "机构帐号错误");
		}
		Long orgNumber = orgAccount.getNumber().longValue();
		List<OrgCourse> orgCourses = orgCourseDao.getByIds(courseIds);
		List<Long> courseNoDeleteIds = Lists.newArrayList();
		for(OrgCourse orgCourse : orgCourses) {
			// A course counts only when it is not deleted, carries this org's number and is
			// flagged as a class, e.g. a deleted class or a course with another org number is
			// skipped; only counted IDs feed the lessonToday query.
			if(orgCourse.getIsDel() == 0 && orgCourse.getOrgNumber().equals(orgNumber) && orgCourse.getIsClass() == CourseTypeEnum.IS_CLASS_TRUE.getCode()) {
				courseCount ++;
				courseNoDeleteIds.add(orgCourse.getId());
			}
		}
		log.info("courseNoDeleteIds:{}", courseNoDeleteIds);
		map.put("lessonToday", orgStudentLessonDao.getStudentLessonCountTodayByCourseId(orgId, userId, courseNoDeleteIds));
		map.put("courseCount", courseCount);
		map.put("commentCount", orgLessonCommentDao.getStudentLessonCommentCount(orgId, userId, null));
		return map;
	}

	/**
	 * Returns a page of the course's NORMAL students with signed, arranged, consumed and left
	 * lesson counts. An empty course or one without NORMAL members gives an empty list. Students
	 * without statistics keep the lesson count fields unset, while signedLessons falls back to 0.
	 */
	@Override
	public List<CourseStudentSumDto> getCourseStudents(Long orgId, Long courseId, PageDto pageDto) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");

		long start = System.currentTimeMillis();

		List<CourseStudentSumDto> result = Lists.newArrayList();

		List<OrgStudentCourse> courseStudents = orgStudentCourseDao.getStudentListByCourseId(orgId, courseId);

		if(CollectionUtils.isEmpty(courseStudents)) {
			return result;
		}
		List<Long> normalStudents = Lists.newArrayList();
		for (OrgStudentCourse orgStudentCourse : courseStudents) {
			if (orgStudentCourse.getStatus() == StudentCourseStatus.NORMAL.getCode()) {
				normalStudents.add(orgStudentCourse.getUserId());
			}
		}

		if(CollectionUtils.isEmpty(normalStudents)) {
			return result;
		}

		// Paging and the not-deleted filter apply here, so the result size follows pageDto rather
		// than the number of members.
		List<OrgStudent> orgStudents = orgStudentDao.getStudents(orgId, normalStudents, "", DeleteStatus.NORMAL.getValue(), pageDto, "id", "name", "userId", "avatar");

		if(CollectionUtils.isNotEmpty(orgStudents)) {

			Set<Long> queryStudents = BaseUtils.getPropertiesList(orgStudents, "userId");

			Map<Long, String> studentUrlMap = studentApiService.batchGetStudentAvatarUrl(orgStudents);
			Map<Long, Integer> studentCourseSignMap = orgLessonSignDao.getOrgCourseStudentSignCount(orgId, queryStudents, courseId);

			List<Long> ids = getUserIds(orgStudents);
			Map<Long, KexiaoStatistics> baseMap = kexiaoApiService.queryKexiaoStatByClassIdAndUserIds(orgId, courseId, ids);

			for (OrgStudent orgStudent : orgStudents) {
				KexiaoStatistics base = baseMap.get(orgStudent.getUserId());
				CourseStudentSumDto dto = new CourseStudentSumDto();
				dto.setStudentId(orgStudent.getId());
				dto.setName(orgStudent.getName());
				dto.setAvatarUrl(studentUrlMap.get(orgStudent.getId()));
				// Sign counts for this course keyed by user ID; a student with no signed lessons
				// gets 0.
				dto.setSignedLessons(studentCourseSignMap.containsKey(orgStudent.getUserId()) ? studentCourseSignMap.get(orgStudent.getUserId()) : 0);
				if (base != null) {
					// totalLessons is the arranged number, not the bought one; all three are
					// narrowed from long to int.
					dto.setTotalLessons((int) base.getArrangeNumber());
					dto.setFinishLessons((int) base.getKexiaoNumber());
					dto.setLeftLessons((int) base.getLeftNumber());
				}
				result.add(dto);
			}
		}
		return result;
	}
	
	/**
	 * Collects user IDs in list order; a null or empty list gives an empty list.
	 */
	private List<Long> getUserIds(List<OrgStudent> orgStudents){
		List<Long> ids=Lists.newArrayList();
		if(CollectionUtils.isEmpty(orgStudents)){
			return ids;
		}
		for(OrgStudent o : orgStudents){
			ids.add(o.getUserId());
		}
		return ids;
	}

	/**
	 * Returns the course's active NORMAL students with mobile, avatar, computed pinyin, charge
	 * unit, minus-sign flag, class status and consumed and total class hours. The course must
	 * exist and not be marked deleted, else NOT_FOUND. Class hours are formatted by KexiaoUtil for
	 * time-based charge units and given as the plain number string otherwise.
	 */
	@Override
	public List<PersonBaseDto> getCourseStudentsBase(Long orgId, Long courseId) {

		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");

		// Only id, chargeUnit, isDel and chargeType are loaded for the course.
		OrgCourse byId = this.orgCourseDao.getById(courseId, "id", "chargeUnit", "isDel", "chargeType");
		if(byId == null || byId.getIsDel() == 1){
			throw new BussinessException(CommonErrorCode.NOT_FOUND, "未找到该班级:" + courseId);
		}

		Long parentId = byId.getParentId();
		
		List<PersonBaseDto> result = Lists.newArrayList();

		List<OrgStudentCourse> courseStudents = orgStudentCourseDao.getStudentListByCourseId(orgId, courseId);

		if(CollectionUtils.isEmpty(courseStudents)) {
			return result;
		}

		Set<Long> normalStudents = Sets.newHashSet();
		for (OrgStudentCourse orgStudentCourse : courseStudents) {
			if (orgStudentCourse.getStatus() == StudentCourseStatus.NORMAL.getCode()) {
				normalStudents.add(orgStudentCourse.getUserId());
			}
		}

		if(CollectionUtils.isEmpty(normalStudents)) {
			return result;
		}

		List<OrgStudent> orgStudents = orgStudentDao.getStudents(orgId, normalStudents, DeleteStatus.NORMAL.getValue(), null,
				"id", "name", "userId", "mobile", "avatar", "lessonStatus");


		List<OrgSignupCourse> signupCourseList = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(normalStudents)) {
			signupCourseList = orgSignupCourseDao.searchByUserIdsAndClassId(normalStudents, courseId, orgId,
					SignupCourseStatus.inClassStatus);
		}
		
		// 过滤 key=userId,value<OrgSignupCourse>
		Map<Long, List<OrgSignupCourse>> signupCourseMap = getSignupCourseMap(signupCourseList);

		if(CollectionUtils.isNotEmpty(orgStudents)) {

			Map<Long, String> studentUrlMap = studentApiService.batchGetStudentAvatarUrl(orgStudents);
			boolean isShowMobile = txCascadeCredentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());

			for (OrgStudent orgStudent : orgStudents) {

				PersonBaseDto dto = new PersonBaseDto();
				dto.setId(orgStudent.getId());
				dto.setName(orgStudent.getName());
				dto.setAvatarUrl(studentUrlMap.get(orgStudent.getId()));
				// The pinyin is computed from the name in lower case, not taken from the stored
				// pinyin column.
				dto.setPinyinName(HanZiPinYinUtils.getLowerCasePinYin(orgStudent.getName()));

				dto.setStudentId(orgStudent.getId());
				dto.setUserId(orgStudent.getUserId());
				dto.setChargeUnit(byId.getChargeUnit());
				dto.setCourseId(courseId);

				if(!isShowMobile){
					dto.setMobile(MaskUtil.maskMobile(orgStudent.getMobile()));
				}else {
					dto.setMobile(orgStudent.getMobile());
				}
				// 判断负剩
				dto.setMinusSign(BooleanEnum.FALSE.getStatus());
				// 获取该学生的报名信息，如果有一个报名信息的课时数为0，那么该学生就显示负剩
				List<OrgSignupCourse> temp = signupCourseMap.get(orgStudent.getUserId());
				boolean flag = false;
				if (CollectionUtils.isNotEmpty(temp) && temp.size() > 0) {
					for (OrgSignupCourse signupCourse : temp) {
						if (signupCourse.getLessonCount().intValue() == 0) {
							flag = true;
						}
					}
					if (flag) {
						dto.setMinusSign(BooleanEnum.TRUE.getStatus());
					}
				}

				result.add(dto);
			}
		}

		// Statistics are fetched in one batch for the users that made it into the result, after
		// all DTOs are built.
		Set<Long> userIds = new HashSet<Long>();
		for(PersonBaseDto dto : result){
			userIds.add(dto.getUserId());
		}

		Map<Long, KexiaoStatistics> statisticsMap = kexiaoApiService.queryKexiaoStatByClassIdAndUserIds(orgId, courseId, userIds);
		for(PersonBaseDto dto : result){
			KexiaoStatistics stat = statisticsMap.get(dto.getUserId());
			if(stat != null) {
				long leftClassTimes = stat.getLeftNumber();
				long totalClassTimes = stat.getTotalNumber();
				// Class status is 1 when left lessons are fewer than total, 2 when left equals or
				// exceeds total, and 0 without statistics, e.g. total 20 with left 15 gives 1, and
				// left 20 gives 2.
				int status = 0;
				if (leftClassTimes < totalClassTimes) {
					status = 1;
				} else {
					status = 2;
				}
				dto.setStudentClassStatus(status);
				if(ChargeUnit.isByTime(dto.getChargeUnit())) {
					dto.setFinishClassHourForKexiao(KexiaoUtil.classHourFormat(stat.getKexiaoNumber()));
					dto.setTotalClassHourForKexiao(KexiaoUtil.classHourFormat(stat.getTotalNumber()));
				}else {
					dto.setFinishClassHourForKexiao(String.valueOf(stat.getKexiaoNumber()));
					dto.setTotalClassHourForKexiao(String.valueOf(stat.getTotalNumber()));
				}
			}else {
				dto.setStudentClassStatus(0);
			}
		}
		return result;
	}

	/**
	 * Groups sign-up records by user ID, keeping input order within each group, e.g. records for
	 * users 7, 9, 7 give {7: [first, third], 9: [second]}. Null or empty input gives an empty map.
	 */
	Map<Long, List<OrgSignupCourse>> getSignupCourseMap(List<OrgSignupCourse> signupCourseList){
		Map<Long, List<OrgSignupCourse>> signupCourseMap = Maps.newHashMap();
		if(CollectionUtils.isEmpty(signupCourseList)){
			return signupCourseMap;
		}
		for(OrgSignupCourse o : signupCourseList){
			if(signupCourseMap.get(o.getUserId()) == null){
				List<OrgSignupCourse> list = Lists.newArrayList();
				list.add(o);
				signupCourseMap.put(o.getUserId(), list);
			}else{
				List<OrgSignupCourse> list = signupCourseMap.get(o.getUserId());
				list.add(o);
			}
		}
		return signupCourseMap;
	}

	/**
	 * Maps a stored lesson status to the class status used in PersonBaseDto: null and NOT_ENROLL
	 * give 0, STUDYING and TO_CHARGE give 1, PAST gives 2, and any other value gives 0.
	 */
	public void setStudentLessonStatus(Integer lessonStatus, PersonBaseDto dto) {
		if(lessonStatus == null){
			lessonStatus = StudentLessonStatus.NOT_ENROLL.getStatus();
		}
		if(StudentLessonStatus.NOT_ENROLL.getStatus() == lessonStatus){
			dto.setStudentClassStatus(0);
		}
		else if(StudentLessonStatus.STUDYING.getStatus() == lessonStatus
				|| StudentLessonStatus.TO_CHARGE.getStatus() == lessonStatus){
			dto.setStudentClassStatus(1);
		}else if(StudentLessonStatus.PAST.getStatus() == lessonStatus){
			dto.setStudentClassStatus(2);
		}else{
			dto.setStudentClassStatus(0);
		}
	}

	/**
	 * Lists NORMAL members of the lesson's course who are not booked into that lesson, as
	 * candidates to add; only ID, name and avatar are filled. The lesson must exist, not be
	 * deleted and belong to orgId, else PARAM_ERROR.
	 */
	@Override
	public List<PersonBaseDto> getCourseStudentsNotInLesson(Long orgId, Long lessonId) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");

		OrgClassLesson lesson = this.orgClassLessonDao.getById(lessonId, "id", "orgId", "courseId", "delStatus");
		if(lesson == null || lesson.getDelStatus() == DeleteStatus.DELETED.getValue() || lesson.getOrgId().longValue() != orgId.longValue()){
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课节不存在或已被删除");
		}

		List<PersonBaseDto> result = Lists.newArrayList();

		List<OrgStudentCourse> courseStudents = orgStudentCourseDao.getStudentListByCourseId(orgId, lesson.getCourseId());

		if(CollectionUtils.isEmpty(courseStudents)) {
			return result;
		}

		Set<Long> normalStudents = Sets.newHashSet();
		for (OrgStudentCourse orgStudentCourse : courseStudents) {
			if (orgStudentCourse.getStatus() == StudentCourseStatus.NORMAL.getCode()) {
				normalStudents.add(orgStudentCourse.getUserId());
			}
		}

		if(CollectionUtils.isEmpty(normalStudents)) {
			return result;
		}

		List<Long> lessonStudents = orgStudentLessonDao.getUserIdsByLessonIds(orgId, Lists.newArrayList(lessonId));

		// Set difference on user IDs, e.g. course members {1, 2, 3} and lesson users [2] leave {1,
		// 3}.
		normalStudents.removeAll(lessonStudents);

		// Only students with the normal delete status are loaded for the remaining users, with
		// just the listed columns.
		List<OrgStudent> orgStudents = orgStudentDao.getStudents(orgId, normalStudents, DeleteStatus.NORMAL.getValue(), null,
				"id", "name", "userId", "mobile", "avatar");


		if(CollectionUtils.isNotEmpty(orgStudents)) {

			Map<Long, String> studentUrlMap = studentApiService.batchGetStudentAvatarUrl(orgStudents);

			for (OrgStudent orgStudent : orgStudents) {
				PersonBaseDto dto = new PersonBaseDto();
				dto.setId(orgStudent.getId());
				dto.setName(orgStudent.getName());
				dto.setAvatarUrl(studentUrlMap.get(orgStudent.getId()));

				result.add(dto);
			}
		}

		return result;

	}
}
