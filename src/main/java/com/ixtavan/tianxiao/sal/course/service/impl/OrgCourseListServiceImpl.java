/*
 * Builds list and detail views of an organization's courses. Each view loads OrgCourse rows
 * through DAOs, gathers per-course figures in bulk keyed by course id (lesson counts and minutes,
 * teachers, students, rooms, message sends and views), and copies them into CourseListReponseDto
 * objects. The filtered list entry first resolves the organization number and narrows course ids
 * by teacher and group filters. The boolean overload reaches getCourseList(CourseListParam)
 * through the self proxy, while the filtered list calls it directly, and the student overload goes
 * through the boolean one. Optional data is queried only when its need flag is set, and the build
 * loop reads those maps only under the same flags. Listing also writes missing course colors back
 * to the course table, and the detail view computes minute totals differently for one-on-one
 * courses than for class courses.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.course.dao.OrgCoursePhotoDao;
import com.ixtavan.tianxiao.dal.course.po.OrgCoursePhoto;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseSmsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseSms;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.StudentCourseApi;
import com.ixtavan.tianxiao.sal.common.dto.StudentCourseBase;
import com.ixtavan.tianxiao.sal.course.constant.ArrangeStatus;
import com.ixtavan.tianxiao.sal.course.constant.CourseErrorCode;
import com.ixtavan.tianxiao.sal.course.constant.ViewStatus;
import com.ixtavan.tianxiao.sal.course.dto.request.WeikeRequestDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseListReponseDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseListService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrgCourseListServiceImpl implements OrgCourseListService {

	private static final Logger log = LoggerFactory.getLogger(OrgCourseListServiceImpl.class);

	@Autowired
	private OrgCourseDao orgCourseDao;

	@Autowired
	private OrgClassRoomDao orgClassRoomDao;

	@Autowired
	private OrgCourseTeacherDao orgCourseTeacherDao;

	@Resource
	private OrgTeacherDao orgTeacherDao;

	@Resource
	private OrgAccountDao orgAccountDao;

	@Resource
	private OrgStudentCourseDao orgStudentCourseDao;

	@Resource
	private OrgStudentDao orgStudentDao;

	@Resource
	private OrgClassLessonDao orgClassLessonDao;

	@Resource
	private OrgCourseRoomDao orgCourseRoomDao;

	@Resource
	private OrgCourseSmsDao orgCourseSmsDao;

	@Resource
	private StorageDao storageDao;

	@Resource
	private Environment environment;

	@Resource
	private OrgStudentLessonDao orgStudentLessonDao;

	@Resource
	private OrgCourseGroupRelateDao orgCourseGroupRelateDao;

	@Resource
	private OrgCoursePhotoDao orgCoursePhotoDao;

	@Resource
	private StudentCourseApi studentCourseApi;

	@Autowired
	@Lazy
	private OrgCourseListService self;

	/**
	 * Packs the flags into a CourseListParam and leaves studentId and teacherId unset, so lesson
	 * counts are not narrowed to one student or teacher.
	 */
	@Override
	public List<CourseListReponseDto> getCourseList(List<OrgCourse> courses, Long orgId, boolean needLesson,
			boolean needSms, boolean needTeacher, Boolean needStudent, boolean needRoom, boolean needCover,
			boolean needUrl) {
		CourseListParam param = new CourseListParam();
		param.setCourses(courses).setNeedLesson(needLesson).setNeedSms(needSms).setNeedTeacher(needTeacher)
				.setNeedStudent(needStudent).setNeedRoom(needRoom).setNeedCover(needCover).setNeedUrl(needUrl)
				.setOrgId(orgId);
		return self.getCourseList(param);
	}

	/**
	 * Turns filter, sort and page settings into a list of loaded courses, then builds DTOs with
	 * cover, URL and student count always on and teacher data only when the request asks for it.
	 */
	@Override
	public List<CourseListReponseDto> getWeikeList(Long orgId, WeikeRequestDto requestDto) {
		log.info("{},{}", orgId, requestDto);
		String name = requestDto.getSearchKey();
		List<Long> teacherId = requestDto.getTeacherIdList();
		List<Integer> groupId = requestDto.getGroupIdList();
		List<Integer> exGroupId = requestDto.getExGroupIdList();
		// Throws BussinessException for an unknown orgId, so nothing else is queried in that case.
		Long orgNumber = getOrgNumber(orgId);

		// 1.get teacher courses
		List<Long> teacherCourses = null;
		// teacherCourses stays null when no teacher ids are given, which is how the mixing step
		// below tells "no teacher filter" from "teacher filter".
		if (CollectionUtils.isNotEmpty(teacherId)) {
			teacherCourses = orgCourseTeacherDao.getCourseIdsByteacherIds(teacherId);
		}
		// 处理 normalGroupId
		Collection<Long> mixCourseId = null; // 必包含 ,包含分组和老师
		Collection<Long> normalCourseId = null; // 包含分组
		Collection<Long> exCourseId = null;// 不包含分组
		if (CollectionUtils.isNotEmpty(groupId)) {
			normalCourseId = orgCourseGroupRelateDao.getCourseIdsByGroups(groupId, CourseType.ORG_COURSE.getCode());
		}
		// 处理 excludeGroupId
		if (CollectionUtils.isNotEmpty(exGroupId)) {
			exCourseId = orgCourseGroupRelateDao.getCourseIdsByGroups(exGroupId, CourseType.ORG_COURSE.getCode());
		}
		// 处理最后的mix
		if (teacherCourses != null) {
			mixCourseId = teacherCourses;
			if (normalCourseId != null) {
				mixCourseId.retainAll(normalCourseId);
			}
		} else {
			mixCourseId = normalCourseId;
		}
		// First pass returns only ids, matched by org number, the mixed id set, price range, name,
		// status, course kind and charge type.
		List<Long> courseIds = orgCourseDao.getCourseList(orgNumber, mixCourseId, requestDto.getLPrice(),
				requestDto.getHPrice(), null, name, requestDto.getStatus(), CourseTypeEnum.IS_COURSE_TRUE.getCode(),
				null, requestDto.getCourseType(), requestDto.getChargeType());
		if (CollectionUtils.isNotEmpty(courseIds)) {
			// exclude
			if (CollectionUtils.isNotEmpty(exCourseId)) {
				courseIds.removeAll(exCourseId);
			}
		}
		Map<String, String> map = requestDto.getOrderConditionMap();
		OrgCourseDao.OrgCourseListParam param = new OrgCourseDao.OrgCourseListParam();
		param.setPage(requestDto);
		// 状态的处理
		param.setStatus(requestDto.getStatus());
		param.setIsCourse(1);
		param.setIsClass(null);
		// 报名方式
		param.setChargeType(requestDto.getChargeType());
		// A studentCount sort key takes priority over any other key. Ids are reordered by the
		// student-course DAO, which also receives the request, and paging is removed from the
		// following course query.
		if (MapUtils.isNotEmpty(map)) {
			String studentCount = map.get("studentCount");
			if (StringUtils.isNotBlank(studentCount)) {
				if ("ASC".equals(studentCount)) {
					courseIds = orgStudentCourseDao.getOrgCourseIds(orgId, courseIds, true, requestDto);
				} else if ("DESC".equals(studentCount)) {
					courseIds = orgStudentCourseDao.getOrgCourseIds(orgId, courseIds, false, requestDto);
				}
				param.setPage(null);
			} else {
				// Each entry overwrites the order field and type, so with several entries only the
				// last one iterated takes effect.
				for (Map.Entry<String, String> entry : map.entrySet()) {
					param.setOrderType(entry.getValue());
					param.setOrderField(entry.getKey());
				}
			}
		} else {
			// With no order conditions the list defaults to newest first by createTime.
			param.setOrderType("DESC");
			param.setOrderField("createTime");
		}
		// Second pass loads the full course rows for the filtered and ordered ids with the page
		// and order settings in param.
		List<OrgCourse> orgCourses = orgCourseDao.getCourseList(orgNumber, courseIds, param);
		CourseListParam courseListParam = new CourseListParam();
		courseListParam.setCourses(orgCourses).setNeedCover(true).setNeedUrl(true).setNeedStudent(true)
				.setNeedTeacher(requestDto.getLoadTeacherList()).setOrgId(orgId);
		return getCourseList(courseListParam);
	}

	/**
	 * Gives every course in the page a random color from the comma-separated course.colors
	 * property and writes them all back, replacing existing colors. If the property can't be read
	 * the exception is swallowed, colors stays null and nothing is written, yet the count of
	 * loaded courses is still returned. For example "a,b,c" splits into 3 entries and nextInt(3)
	 * picks index 0 to 2.
	 */
	@Override
	public Integer syncColors(PageDto pageDto) {
		String colorsStr = "";
		try {
			colorsStr = PropertiesReader.getValueNoCache("erp.properties", "course.colors");
		} catch (Exception e) {
		}
		List<OrgCourse> courses = orgCourseDao.getByPage(pageDto, "id", "color");
		Random rd = new Random();
		String[] colors = null;
		if (StringUtils.isNotBlank(colorsStr)) {
			colors = colorsStr.split(",");
		}
		for (OrgCourse orgCourse : courses) {
			if (colors != null) {
				orgCourse.setColor(colors[rd.nextInt(colors.length)]);
			}
		}
		if (colors != null) {
			orgCourseDao.changeCourseColor(courses);
		}
		return courses.size();
	}

	/**
	 * Same random color assignment as syncColors, applied to every course of one organization
	 * number instead of one page.
	 */
	@Override
	public Integer syncColorsByOrg(Long orgNumber) {
		String colorsStr = "";
		try {
			colorsStr = PropertiesReader.getValueNoCache("erp.properties", "course.colors");
		} catch (Exception e) {
		}
		List<OrgCourse> courses = orgCourseDao.getCoursesByOrgNumber(orgNumber, null, "id", "color");
		Random rd = new Random();
		String[] colors = null;
		if (StringUtils.isNotBlank(colorsStr)) {
			colors = colorsStr.split(",");
		}
		for (OrgCourse orgCourse : courses) {
			if (colors != null) {
				orgCourse.setColor(colors[rd.nextInt(colors.length)]);
			}
		}
		if (colors != null) {
			orgCourseDao.changeCourseColor(courses);
		}
		return courses.size();
	}

	/**
	 * 分配颜色,并且收集courseId
	 */
	private void batchUpdateColor(Set<Long> courseIds, List<OrgCourse> courses) {
		// Collects only courses whose color is blank; these are the rows written back, so courses
		// that already have a color are never changed here.
		List<OrgCourse> courseList = Lists.newArrayList();

		String colorsStr = "";
		try {
			colorsStr = PropertiesReader.getValueNoCache("erp.properties", "course.colors");
		} catch (Exception e) {
		}
		String[] colors = null;
		if (StringUtils.isNotBlank(colorsStr)) {
			colors = colorsStr.split(",");
		}
		Random rd = new Random();
		// courseIds gets every course id, colored or not. The caller uses this set as the key set
		// for all later bulk queries, so this method must run before them. If no colors are
		// configured, blank courses are still collected but no write happens.
		for (OrgCourse orgCourse : courses) {
			if (StringUtils.isBlank(orgCourse.getColor())) {
				if (colors != null) {
					orgCourse.setColor(colors[rd.nextInt(colors.length)]);
				}
				courseList.add(orgCourse);
			}
			courseIds.add(orgCourse.getId());
		}
		if (colors != null) {
			orgCourseDao.changeCourseColor(courseList);
		}
	}

	/**
	 * Counts, per course, how many message records were sent and how many were viewed, split into
	 * student and teacher buckets. All four counters start at 0 for any course that has a record.
	 * A record counts only if its user is currently in that course's student list (student role)
	 * or teacher list (any other role). Example: course 7 with students [10,11] and student
	 * records (10, sent, viewed) and (12, sent) gives studentSms 1 and studentView 1, and user 12
	 * is ignored.
	 */
	private void getSmsCount(Map<Long, Integer> studentSms, Map<Long, Integer> teacherSms,
			Map<Long, Integer> studentView, Map<Long, Integer> teacherView, List<OrgCourseSms> courseSms,
			Map<Long, List<Long>> courseStudentMap, Map<Long, List<Long>> courseTeacherMap) {
		for (OrgCourseSms orgCourseSms : courseSms) {
			if (!studentSms.containsKey(orgCourseSms.getCourseId())) {
				studentSms.put(orgCourseSms.getCourseId(), 0);
			}
			if (!teacherSms.containsKey(orgCourseSms.getCourseId())) {
				teacherSms.put(orgCourseSms.getCourseId(), 0);
			}
			if (!studentView.containsKey(orgCourseSms.getCourseId())) {
				studentView.put(orgCourseSms.getCourseId(), 0);
			}
			if (!teacherView.containsKey(orgCourseSms.getCourseId())) {
				teacherView.put(orgCourseSms.getCourseId(), 0);
			}
			if (orgCourseSms.getUserRole() == UserRole.STUDENT.getRole()) {
				List<Long> studentIds = courseStudentMap.get(orgCourseSms.getCourseId());
				if (studentIds != null && studentIds.contains(orgCourseSms.getUserId())) {

					if (orgCourseSms.getSend() > 0) {
						studentSms.put(orgCourseSms.getCourseId(),
								studentSms.get(orgCourseSms.getCourseId()) + 1);
					}
					if (orgCourseSms.getViewStatus() == ViewStatus.VIEW.getCode()) {
						studentView.put(orgCourseSms.getCourseId(),
								studentView.get(orgCourseSms.getCourseId()) + 1);

					}
				}
			} else {
				List<Long> teacherIds = courseTeacherMap.get(orgCourseSms.getCourseId());
				if (teacherIds != null && teacherIds.contains(orgCourseSms.getUserId())) {
					if (orgCourseSms.getSend() > 0) {
						teacherSms.put(orgCourseSms.getCourseId(),
								teacherSms.get(orgCourseSms.getCourseId()) + 1);
					}
					if (orgCourseSms.getViewStatus() == ViewStatus.VIEW.getCode()) {
						teacherView.put(orgCourseSms.getCourseId(),
								teacherView.get(orgCourseSms.getCourseId()) + 1);
					}
				}
			}
		}
	}

	/**
	 * Maps cover storage id to a display URL. attach_url is used when it is non-blank, otherwise
	 * the URL is built from fid, mimetype and sn. Keys are int values of the covers, so callers
	 * look them up with getCover().intValue().
	 */
	@Override
	public Map<Integer, String> getCoverMap(List<OrgCourse> courses) {
		Collection<Integer> coverList = CollectorUtil.collect(courses, new Function<OrgCourse, Integer>() {

			@Override
			public Integer apply(OrgCourse arg0) {
				return arg0.getCover() == null ? null : arg0.getCover().intValue();
			}
		});
		List<Storage> storages = storageDao.getByIds(coverList);
		return CollectorUtil.collectMap(storages, new Function<Storage, Integer>() {

			@Override
			public Integer apply(Storage arg0) {
				return arg0.getId().intValue();
			}
		}, new Function<Storage, String>() {

			@Override
			public String apply(Storage arg0) {
				if (StringUtils.isNotBlank(arg0.getAttach_url())) {
					return arg0.getAttach_url();
				}
				return StorageUtil.constructUrl(arg0.getFid(), arg0.getMimetype(), arg0.getSn());
			}
		});
	}

	/**
	 * Keeps one photo per course id; when several rows share a course id, the one iterated last
	 * replaces the earlier ones.
	 */
	@Override
	public Map<Long, OrgCoursePhoto> getPhoteMap(List<Long> courseIds) {
		Map<String, Object> condition = new HashMap<>();
		condition.put("orgCourseId", courseIds);
		List<OrgCoursePhoto> list = orgCoursePhotoDao.queryByCourseIds(courseIds);
		Map<Long, OrgCoursePhoto> map = new HashMap<>();
		for (OrgCoursePhoto coursePhoto : list) {
			map.put(coursePhoto.getOrgCourseId(), coursePhoto);
		}
		return map;
	}

	/**
	 * Copies the plain course fields. A null freq becomes 0 and the introduction blob is decoded
	 * as UTF-8. fullStatus is filled from status here, and getCourseList replaces it with the real
	 * fullStatus when student data is requested.
	 */
	private void buildCourseListResponseDto(OrgCourse po, CourseListReponseDto dto) {
		dto.setOrgCourseId(po.getId());
		dto.setOrgCourseNumber(po.getNumber());
		dto.setColor(po.getColor());
		dto.setCourseName(po.getName());
		dto.setMaxStudent(po.getMaxStudent());
		dto.setFreq(po.getFreq() != null ? po.getFreq() : 0);
		dto.setStartTime(po.getBeginTime());
		dto.setEndTime(po.getEndTime());
		dto.setPrice(po.getPrice());
		dto.setStatus(po.getStatus());
		String intro = BaseUtils.blobToString(po.getIntroduction(), "UTF-8");
		dto.setIntroduction(intro);
		dto.setIsCourse(po.getIsCourse());
		dto.setIsClass(po.getIsClass());
		dto.setCourseType(po.getCourseType());
		dto.setIsFinish(po.getIsFinish());
		dto.setFullStatus(po.getStatus());
		dto.setFinishStatus(po.getFinishStatus());
	}

	/**
	 * Missing counts become 0. Arrange status is BEGIN only when 0 < finished < total, ARRANGEED
	 * when total > 0 otherwise, and UNARRANGE when total is 0. For example 10/3 gives BEGIN, while
	 * both 10/10 and 10/0 give ARRANGEED.
	 */
	private void buildLessonCount(OrgCourse po, CourseListReponseDto dto, Map<Long, Integer> arrangeMap,
			Map<Long, Integer> finishMap) {
		if (arrangeMap.containsKey(po.getId())) {
			dto.setLessonCount(arrangeMap.get(po.getId()));
		} else {
			dto.setLessonCount(0);
		}

		if (finishMap.containsKey(po.getId())) {
			dto.setLessonFinish(finishMap.get(po.getId()));
		} else {
			dto.setLessonFinish(0);
		}
		if (dto.getLessonCount() != null && dto.getLessonFinish() != null
				&& dto.getLessonCount() > dto.getLessonFinish() && dto.getLessonFinish() > 0) {
			dto.setArrageStatus(ArrangeStatus.BEGIN.getCode());
		} else {
			if (dto.getLessonCount() != null && dto.getLessonCount() > 0) {
				dto.setArrageStatus(ArrangeStatus.ARRANGEED.getCode());
			} else {
				dto.setArrageStatus(ArrangeStatus.UNARRANGE.getCode());
			}
		}
	}

	/**
	 * A course with no entry in the map gets a teacher count of 0 rather than null.
	 */
	private void buildTeacher(OrgCourse po, CourseListReponseDto dto, Map<Long, Integer> teacherMap) {
		Integer count = teacherMap.get(po.getId());
		if (count != null) {
			dto.setTeacherCount(count);
		} else {
			dto.setTeacherCount(0);
		}
	}

	/**
	 * A course with no entry in the map gets a student count of 0.
	 */
	private void buildStudent(OrgCourse po, CourseListReponseDto dto, Map<Long, Integer> studentMap) {
		Integer count = studentMap.get(po.getId());
		if (count != null) {
			dto.setStudentCount(count);
		} else {
			dto.setStudentCount(0);
		}
	}

	/**
	 * A course with no entry in the map gets a room count of 0.
	 */
	private void buildRoom(OrgCourse po, CourseListReponseDto dto, Map<Long, Integer> roomMap) {
		Integer count = roomMap.get(po.getId());
		if (count != null) {
			dto.setRoomCount(count);
		} else {
			dto.setRoomCount(0);
		}
	}

	/**
	 * Stores how many people have not yet been sent or not yet viewed a message: head count minus
	 * sent or viewed. For example 12 students with 9 sent gives smsStudent 3. It relies on
	 * studentCount and teacherCount already being set on dto, so it must run after those are
	 * filled.
	 */
	private void buildSmsCount(OrgCourse po, CourseListReponseDto dto, Map<Long, Integer> studentSms,
			Map<Long, Integer> teacherSms, Map<Long, Integer> studentView, Map<Long, Integer> teacherView) {
		int studentSmsCount = 0;
		int teacherSmsCount = 0;
		int studentViewCount = 0;
		int teacherViewCount = 0;
		if (studentSms.get(po.getId()) != null) {
			studentSmsCount = studentSms.get(po.getId());
		}
		if (teacherSms.get(po.getId()) != null) {
			teacherSmsCount = teacherSms.get(po.getId());
		}
		if (studentView.get(po.getId()) != null) {
			studentViewCount = studentView.get(po.getId());
		}
		if (teacherView.get(po.getId()) != null) {
			teacherViewCount = teacherView.get(po.getId());
		}
		log.debug("studentSmsCount={}, teacherSmsCount={}", studentSmsCount, teacherSmsCount);
		dto.setSmsStudent(dto.getStudentCount() - studentSmsCount);
		dto.setViewStudent(dto.getStudentCount() - studentViewCount);
		dto.setSmsTeacher(dto.getTeacherCount() - teacherSmsCount);
		dto.setViewTeacher(dto.getTeacherCount() - teacherViewCount);
	}

	/**
	 * Reads only the number column. An unknown org raises PARAM_ERROR instead of returning null.
	 */
	private Long getOrgNumber(Long orgId) {
		OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue(), "number");
		if (orgAccount == null) {
			log.error("orgId={} not exist in orgAccount.", orgId);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "机构帐号错误");
		}
		return orgAccount.getNumber().longValue();
	}

	/**
	 * Lists one student's class courses in an org. It pages the student's enrollment rows, builds
	 * DTOs with lessons, cover and URL, then replaces each DTO's lesson count with the student's
	 * own lesson count and its status with the enrollment status.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<CourseListReponseDto> getCourseList(@NonNull Long orgId, @NonNull Long studentId, PageDto pageDto) {
		if (orgId == null) {
			throw new NullPointerException("orgId");
		}
		if (studentId == null) {
			throw new NullPointerException("studentId");
		}

		// orgStudent 转换为userId
		Long userId = orgStudentDao.getUserId(studentId);
		// Both a missing user and a non-positive user id are rejected with
		// IllegalArgumentException.
		Preconditions.checkArgument(userId != null && userId > 0, "student not exits!");

		List<OrgStudentCourse> stuCourses = orgStudentCourseDao.getOrgCourseIds(orgId, userId, pageDto);
		if (CollectionUtils.isEmpty(stuCourses)) {
			return Collections.emptyList();
		}

		// Enrollment rows keyed by course id; if one course appears twice, the later row wins.
		Map<Long, OrgStudentCourse> idCourseMap = Maps.newHashMap();
		for (OrgStudentCourse course : stuCourses) {
			idCourseMap.put(course.getCourseId(), course);
		}

		OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue(), "number");
		if (orgAccount == null) {
			log.error("orgId={} not exist in orgAccount.", orgId);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "机构帐号错误");
		}
		Long orgNumber = orgAccount.getNumber().longValue();

		// Paging is applied to enrollment rows before this filter to class courses, so a page can
		// yield fewer DTOs than the page size, or none.
		List<OrgCourse> courses = orgCourseDao.getCourseList(idCourseMap.keySet(), orgNumber, null,
				CourseTypeEnum.IS_CLASS_TRUE.getCode(), null, null);
		log.info("OrgStudentCourses = {}, courses = {}, page = {}", stuCourses, courses, pageDto);

		if (CollectionUtils.isEmpty(courses)) {
			return Collections.emptyList();
		}
		List<CourseListReponseDto> list = getCourseList(courses, orgId, true, false, false, false, false, true, true);
		// 处理学生每个机构课的课时数和状态
		if (CollectionUtils.isNotEmpty(list)) {
			Map<Long, Integer> lessonCountMap = orgStudentLessonDao.getStudentLessonCountOfCourses(orgId, userId,
					idCourseMap.keySet());
			log.debug("list={},lessonCountMap={}", list, lessonCountMap);
			for (CourseListReponseDto dto : list) {
				// Courses with no lessons for this student get 0 instead of null.
				Integer lessonCount = lessonCountMap.get(dto.getOrgCourseId());
				if (lessonCount == null) {
					lessonCount = 0;
				}
				dto.setLessonCount(lessonCount);

				dto.setStatus(idCourseMap.get(dto.getOrgCourseId()).getStatus());
			}
		}
		return list;
	}

	/**
	 * Detail view of one course. It is accepted only if the course and the account both exist and
	 * their org numbers match, otherwise it fails with COURSE_NOT_EXIST. Counts, minutes and
	 * student details are loaded separately and combined into one DTO.
	 */
	@Override
	@Transactional(readOnly = true)
	public CourseListReponseDto getCourseDetail(Long orgId, Long orgCourseId) {
		Preconditions.checkArgument(orgId != null, "orgId is null!");
		Preconditions.checkArgument(orgCourseId != null, "orgCourseId is null!");

		OrgCourse course = orgCourseDao.getByCourseId(orgCourseId);
		OrgAccount account = orgAccountDao.getAccountById(orgId.intValue());

		if (course == null || account == null
				|| course.getOrgNumber().longValue() != account.getNumber().longValue()) {
			log.warn("orgId or courseId not exist error,orgId={},courseId={}", orgId, orgCourseId);
			throw new BussinessException(CourseErrorCode.COURSE_NOT_EXIST);
		}
		Integer lessonCount = orgClassLessonDao.getLessonCount(orgId, orgCourseId,
				DeleteStatus.NORMAL.getValue());
		Integer finishCount = orgClassLessonDao.getFinishLessonCount(orgId, orgCourseId,
				DeleteStatus.NORMAL.getValue());

		List<Long> roomIds = orgCourseRoomDao.getCourseRoomIds(orgId, orgCourseId);
		// Room ids are deduplicated so a room assigned twice counts once: [4,4,9] gives a room
		// count of 2.
		Set<Long> roomIdSet = Sets.newHashSet();
		for (Long roomId : roomIds) {
			roomIdSet.add(roomId);
		}
		List<Long> teacherIds = orgCourseTeacherDao.getTeacherIdsByCourseId(orgCourseId);
		List<Long> studentIds = orgStudentCourseDao.getStudents(orgId, orgCourseId, StudentCourseStatus.NORMAL.getCode());

		List<OrgTeacher> teacherList = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(teacherIds)) {
			// Teacher and student counts below are the sizes of the rows these org-scoped lookups
			// return, not the sizes of the raw id lists.
			teacherList = orgTeacherDao.getTeacherByUserIdsAndOrgId(orgId, teacherIds, 1, true, "userId");
		}
		List<OrgStudent> studentlist = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(studentIds)) {
			studentlist = orgStudentDao.getStudentByUserIds(orgId, studentIds, "userId", "id");
		}

		CourseListReponseDto minutesInfo = fillMinutesInfo(course, studentIds, orgId);

		CourseListReponseDto dto = new CourseListReponseDto();
		dto.setCourseType(course.getCourseType());
		dto.setCourseName(course.getName());
		dto.setOrgCourseId(orgCourseId);
		dto.setOrgCourseNumber(course.getNumber());
		dto.setFreq(minutesInfo.getFreq());
		// The course URL is the configured base plus the course number, or empty when the number
		// is null.
		String courseUrl = environment.getProperty("org_class_course.url");
		dto.setCourseUrl(course.getNumber() == null ? "" : courseUrl + course.getNumber());
		// A one-on-one class record with a parent links to the parent course's number instead of
		// its own.
		if (course.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()
				&& course.getIsClass() == CourseTypeEnum.IS_CLASS_TRUE.getCode() && course.getParentId() > 0) {
			OrgCourse parentCourse = orgCourseDao.getByCourseId(course.getParentId());
			dto.setCourseUrl(parentCourse.getNumber() == null ? "" : courseUrl + parentCourse.getNumber());
		}

		dto.setLessonCount(lessonCount);
		dto.setLessonFinish(finishCount);
		dto.setRoomCount(roomIdSet.size());
		dto.setTeacherCount(teacherList.size());
		dto.setStudentCount(studentlist.size());
		dto.setStatus(course.getStatus());
		dto.setMaxStudent(course.getMaxStudent());
		dto.setColor(course.getColor());
		dto.setCreateTime(course.getCreateTime());
		dto.setCascadeId(course.getCascadeId());
		dto.setIsCourse(course.getIsCourse());
		dto.setIsClass(course.getIsClass());
		dto.setIsFinish(course.getIsFinish());
		dto.setPrice(course.getPrice());

		dto.setChargeType(course.getChargeType());
		dto.setChargeUnit(course.getChargeUnit());
		dto.setKexiaoTime(course.getKexiaoTime());
		dto.setKexiaoCascadeId(course.getKexiaoCascadeId());
		dto.setPaidMinutes(minutesInfo.getPaidMinutes());
		dto.setArrangedMinutes(minutesInfo.getArrangedMinutes());
		dto.setFinishedMinutes(minutesInfo.getFinishedMinutes());
		dto.setRemainClassHour(minutesInfo.getRemainClassHour());
		dto.setRemainClassTime(minutesInfo.getRemainClassTime());
		dto.setStudentId(minutesInfo.getStudentId());
		dto.setStudentName(minutesInfo.getStudentName());
		dto.setStudentMobile(minutesInfo.getStudentMobile());

		// Class-only records (class true, course false) sign up through their parent course; every
		// other record signs up through itself.
		Long signupId = 0L;
		if (CourseTypeEnum.IS_CLASS_TRUE.getCode() == course.getIsClass()
				&& CourseTypeEnum.IS_COURSE_FALSE.getCode() == course.getIsCourse()) {
			signupId = course.getParentId();
		} else {
			signupId = course.getId();
		}
		dto.setSignUpCourseId(signupId);
		dto.setSignUpCourseName(course.getSnapshotName());
		dto.setFullStatus(course.getFullStatus());
		dto.setFinishStatus(course.getFinishStatus());
		return dto;
	}

	/**
	 * Returns a carrier DTO with minute, count and student fields that getCourseDetail copies
	 * from. One-on-one courses use the first enrolled student and that student's purchase data.
	 * Other courses only sum lesson lengths and take freq from the course.
	 */
	private CourseListReponseDto fillMinutesInfo(OrgCourse course, List<Long> studentIds, Long orgId) {
		int paid = 0;
		int arrange = 0;
		int finish = 0;
		int freq = 0;
		int remainClassHour = 0;
		int remainClassTime = 0;
		long studentId = 0L;
		String name = "";
		String mobile = "";
		CourseListReponseDto dto = new CourseListReponseDto();
		if (course.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
			List<Long> ids = Lists.newArrayList();
			Long userId = 0L;
			// With no students, userId stays 0 and ids is empty, so the base lookup below uses key
			// 0 and the student fields keep their defaults.
			if (CollectionUtils.isNotEmpty(studentIds)) {
				userId = studentIds.get(0);
				OrgStudent student = orgStudentDao.getStudentByUserId(orgId, userId);
				ids.add(userId);
				studentId = student.getId();
				name = student.getName();
				mobile = student.getMobile();
			}
			Map<Long, StudentCourseBase> baseMap = studentCourseApi.getAllData(ids, course.getId(), orgId);
			List<OrgStudentCourse> list = orgStudentCourseDao.getStudentListByCourseId(orgId, course.getId());
			StudentCourseBase base = baseMap.get(userId);
			// For time-based units, arranged and finished minutes are sums of the inner length
			// maps, for example lengths 45 and 60 give 105. paid is the lesson count of the first
			// enrollment row, and remainClassHour is 1 when bought time exceeds the normal lesson
			// time, for example 600 > 480.
			if (course.getChargeUnit() == ChargeUnit.BY_HOUR.getCode()
					|| course.getChargeUnit() == ChargeUnit.BY_HALF_HOUR.getCode()
					|| course.getChargeUnit() == ChargeUnit.BY_MINUTE.getCode()) {
				Map<Long, Map<Long, Integer>> arrangeLessonLengthMap = orgClassLessonDao
						.getLessonLengthMap(orgId, Arrays.asList(course.getId()), DeleteStatus.NORMAL.getValue());
				Map<Long, Map<Long, Integer>> finishLessonLengthMap = orgClassLessonDao
						.getFinishLessonLengthMap(orgId, Arrays.asList(course.getId()), DeleteStatus.NORMAL.getValue());
				Map<Long, Integer> fMap = finishLessonLengthMap.get(course.getId());
				Map<Long, Integer> aMap = arrangeLessonLengthMap.get(course.getId());
				finish = fMap != null ? intSum(fMap.values()) : 0;
				arrange = aMap != null ? intSum(aMap.values()) : 0;
				paid = list.size() > 0 ? list.get(0).getLessonCount() : 0;
				remainClassHour = base != null ? base.getBuyTime() > base.getLessonNormalTime() ? 1 : 0 : 0;
			}
			// For per-lesson charging, freq holds the first enrollment's lesson count, and
			// remainClassTime is 1 when bought count exceeds the normal lesson count.
			if (course.getChargeUnit() == ChargeUnit.BY_TIMES.getCode()) {
				freq = list.size() > 0 ? list.get(0).getLessonCount() : 0;
				remainClassTime = base != null ? base.getBuyCount() > base.getLessonNormalCount() ? 1 : 0 : 0;
			}

		} else {
			// Class courses sum arranged and finished lesson lengths the same way, and freq comes
			// from the course, with null read as 0.
			Collection<Long> courseIds = Lists.newArrayList();
			courseIds.add(course.getId());

			Map<Long, Map<Long, Integer>> arrangeLessonLengthMap = null;
			Map<Long, Map<Long, Integer>> finishLessonLengthMap = null;
			arrangeLessonLengthMap = orgClassLessonDao.getLessonLengthMap(orgId,
					courseIds, DeleteStatus.NORMAL.getValue());
			finishLessonLengthMap = orgClassLessonDao.getFinishLessonLengthMap(orgId,
					courseIds, DeleteStatus.NORMAL.getValue());

			Map<Long, Integer> fMap = finishLessonLengthMap.get(course.getId());
			Map<Long, Integer> aMap = arrangeLessonLengthMap.get(course.getId());
			finish = fMap != null ? intSum(fMap.values()) : 0;
			arrange = aMap != null ? intSum(aMap.values()) : 0;
			freq = course.getFreq() != null ? course.getFreq() : 0;
			log.debug("ban ke--------------arrange={},finish={}", arrange, finish);
		}

		dto.setFinishedMinutes(finish);
		dto.setPaidMinutes(paid);
		dto.setArrangedMinutes(arrange);
		dto.setRemainClassHour(remainClassHour);
		dto.setRemainClassTime(remainClassTime);
		dto.setStudentId(studentId);
		dto.setStudentName(name);
		dto.setStudentMobile(mobile);
		dto.setFreq(freq);
		log.debug("-----------------u={},p={},a={},h={},t={}", course.getChargeUnit(), paid, arrange, remainClassHour,
				remainClassTime);
		return dto;
	}

	/**
	 * A null or empty collection gives 0. The sum is an int, so totals past Integer.MAX_VALUE wrap
	 * around.
	 */
	private Integer intSum(Collection<Integer> values) {
		int sum = 0;
		if (CollectionUtils.isNotEmpty(values)) {
			for (Integer value : values) {
				sum += value;
			}
		}
		return sum;
	}

	/**
	 * Runs in its own transaction with no rollback for any Exception, so color writes from
	 * batchUpdateColor commit independently of the caller's transaction.
	 */
	@Override
	@Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
	public List<CourseListReponseDto> getCourseList(CourseListParam param) {
		System.currentTimeMillis();
		List<OrgCourse> courses = param.getCourses();
		Long studentId = param.getStudentId();
		Long teacherId = param.getTeacherId();
		Long orgId = param.getOrgId();
		boolean needLesson = param.isNeedLesson();
		boolean needSms = param.isNeedSms();
		boolean needTeacher = param.isNeedTeacher();
		boolean needStudent = param.isNeedStudent();
		boolean needRoom = param.isNeedRoom();
		boolean needCover = param.isNeedCover();
		boolean needUrl = param.isNeedUrl();

		log.debug(
				"needLesson={},needSms={},needTeacher={},needStudent={},needRoom={},needCover={},needUrl={}",
				needLesson, needSms, needTeacher, needStudent, needRoom, needCover, needUrl);
		List<CourseListReponseDto> response = Lists.newLinkedList();

		// A null or empty course list returns an empty list without any query or color write.
		if (CollectionUtils.isNotEmpty(courses)) {
			Set<Long> courseIds = Sets.newHashSet();
			batchUpdateColor(courseIds, courses);
			Map<Long, Integer> courseTypeMap = new HashMap<>();
			Set<Long> parentIds = Sets.newHashSet();
			Map<Integer, String> coverMap = null;
			Map<Long, Integer> arrangeMap = null;
			Map<Long, Integer> finishMap = null;

			Map<Long, List<String>> courseTeacherMap = null;
			Map<Long, List<Long>> courseTeacherIdsMap = null;
			Map<Long, Map<Long, Integer>> arrangeLessonLengthMap = null;
			Map<Long, Map<Long, Integer>> finishLessonLengthMap = null;
			// Parent ids are collected for non-course records with a positive parent, so URLs can
			// point to the parent course's number.
			for (OrgCourse orgCourse : courses) {
				courseTypeMap.put(orgCourse.getId(), orgCourse.getCourseType());
				if (orgCourse.getIsCourse() == CourseTypeEnum.IS_COURSE_FALSE.getCode() && orgCourse.getParentId() != null && orgCourse.getParentId() > 0) {
					parentIds.add(orgCourse.getParentId());
				}
			}
			if (needCover) {
				coverMap = getCoverMap(courses);
			}
			// The same lesson counter is called once without a date and once with the current
			// time; the first result is the total and the second is the finished count. studentId
			// and teacherId from param narrow both counts when set.
			if (needLesson) {
				arrangeMap = orgClassLessonDao.getCourseLessonCount(orgId, courseIds, studentId,
						teacherId, null);
				finishMap = orgClassLessonDao.getCourseLessonCount(orgId, courseIds, studentId,
						teacherId, new Date());
				arrangeLessonLengthMap = orgClassLessonDao.getLessonLengthMap(orgId,
						courseIds, DeleteStatus.NORMAL.getValue());
				finishLessonLengthMap = orgClassLessonDao.getFinishLessonLengthMap(
						orgId, courseIds, DeleteStatus.NORMAL.getValue());
			}
			// Teacher names are taken as loaded, but each course's teacher id list is cut to
			// teachers the org lists under status 1. For example ids [3,5,8] against org teachers
			// [3,8] give a teacher count of 2. The lists are changed in place.
			if (needTeacher) {
				courseTeacherMap = orgCourseTeacherDao.getAllTeacherNames(courseIds);
				courseTeacherIdsMap = orgCourseTeacherDao.getTeacherMap(courseIds);
				List<Long> allTeacherUserIds = orgTeacherDao.getTeacherIds(orgId, 1);
				// 只保留机构内有效的老师
				for (Map.Entry<Long, List<Long>> entry : courseTeacherIdsMap.entrySet()) {
					List<Long> tempIds = entry.getValue();
					tempIds.retainAll(allTeacherUserIds);
				}
			}
			Map<Long, List<Long>> studentIdMap = null;
			Map<Long, List<OrgStudentCourse>> orgStudentCourseMap = null;
			// studentIdMap supplies the per-course student count and, for one-on-one courses, the
			// student id.
			if (needStudent) {
				orgStudentCourseMap = orgStudentCourseDao.getStudentMapBycourseIds(courseIds, 0,
						"courseId", "userId");
				studentIdMap = orgStudentCourseDao.getStudentIdMapBycourseIds(courseIds, orgId);
			}
			Map<Long, List<OrgCourseRoom>> mapCourseRoom = null;
			Map<Long, String> roomNameMap = null;
			// All room ids of all courses are gathered first so room names come from one lookup.
			if (needRoom) {
				mapCourseRoom = orgCourseRoomDao.getCourseRoomMap(orgId, courseIds, new String[0]);
				Set<Long> roomIds = Sets.newHashSet();
				for (Long k : mapCourseRoom.keySet()) {
					List<OrgCourseRoom> rooms = mapCourseRoom.get(k);
					for (OrgCourseRoom room : rooms) {
						roomIds.add(room.getRoomId());
					}
				}
				roomNameMap = orgClassRoomDao.getRoomName(orgId, roomIds);
			}
			Map<Long, Integer> studentSms = Maps.newHashMap();
			Map<Long, Integer> teacherSms = Maps.newHashMap();
			Map<Long, Integer> studentView = Maps.newHashMap();
			Map<Long, Integer> teacherView = Maps.newHashMap();
			// Reuses studentIdMap when student data was loaded. Teacher ids are fetched again here
			// without the org filter, so message matching uses every assigned teacher while
			// teacherCount uses only the filtered ones.
			if (needSms) {
				if (studentIdMap == null) {
					studentIdMap = orgStudentCourseDao.getStudentIdMapBycourseIds(courseIds, orgId);
				}
				Map<Long, List<Long>> courseTeacherIdMap = orgCourseTeacherDao.getTeacherMap(courseIds);
				List<OrgCourseSms> courseSms = orgCourseSmsDao.getOrgCourseSmsList(orgId, courseIds, null);
				getSmsCount(studentSms, teacherSms, studentView, teacherView, courseSms, studentIdMap, courseTeacherIdMap);
				log.debug("student sms count ={},teacher sms count ={}", studentSms, teacherSms);
			}
			// Base course URL read once for the whole loop.
			String url = environment.getProperty("org_class_course.url");
			for (OrgCourse course : courses) {
				CourseListReponseDto responseDto = new CourseListReponseDto();
				buildCourseListResponseDto(course, responseDto);
				responseDto.setCourseType(courseTypeMap.get(course.getId()));
				// Falls back to a fixed default image URL when the course has no cover or its
				// storage row was not found.
				if (needCover) {
					responseDto.setCoverUrl(coverMap.get(course.getCover() == null ? null : course.getCover().intValue()));
					if (responseDto.getCoverUrl() == null) {
						responseDto.setCoverUrl("https://imgs.example/24205893_bptrogck.png");
					}
				}
				// Non-course records with a positive parent use the parent's number when the
				// parent is found, otherwise their own number.
				if (needUrl) {
					Long number = course.getNumber();
					Map<Long, OrgCourse> parentCourseMap = orgCourseDao.getOrgCourseMap(parentIds, new String[0]);
					if (course.getIsCourse() == CourseTypeEnum.IS_COURSE_FALSE.getCode() && course.getParentId() != null && course.getParentId() > 0) {
						OrgCourse parentCourse = parentCourseMap.get(course.getParentId());
						if (parentCourse != null) {
							number = parentCourse.getNumber();
						}
					}
					responseDto.setCourseUrl(url + number);
				}
				// Besides counts and arrange status, minutes are summed from the per-course length
				// maps; courses missing from them get 0.
				if (needLesson) {
					buildLessonCount(course, responseDto, arrangeMap, finishMap);
					Map<Long, Integer> fMap = finishLessonLengthMap.get(course.getId());
					Map<Long, Integer> aMap = arrangeLessonLengthMap.get(course.getId());
					responseDto.setFinishedMinutes(fMap != null ? intSum(fMap.values()) : 0);
					responseDto.setArrangedMinutes(aMap != null ? intSum(aMap.values()) : 0);
				}
				// Names are joined with commas, and the count comes from the org-filtered id list,
				// with 0 when a course has none.
				if (needTeacher) {
					List<String> teacherList = courseTeacherMap.get(course.getId());
					responseDto.setTeacherNames(StringUtils.join(teacherList, ","));
					List<Long> teacherIdList = courseTeacherIdsMap.get(course.getId());
					if (teacherIdList != null) {
						responseDto.setTeacherCount(teacherIdList.size());
					} else {
						responseDto.setTeacherCount(0);
					}
				}
				// fullStatus here replaces the value copied from status in
				// buildCourseListResponseDto.
				if (needStudent) {
					List<OrgStudentCourse> courseList = orgStudentCourseMap.get(course.getId());
					if (courseList == null) {
						courseList = Lists.newArrayList();
					}
					List<Long> studentIdList = studentIdMap.get(course.getId());
					if (studentIdList != null) {
						responseDto.setStudentCount(studentIdList.size());
						if (course.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
							responseDto.setStudentId(studentIdList.get(0));
						}
					} else {
						responseDto.setStudentCount(0);
					}
					responseDto.setFullStatus(course.getFullStatus());
				}
				// Distinct rooms are counted until the first default room, which ends the loop.
				// roomNames is rebuilt from only the current room on each pass, so it ends up as
				// the default room's name or the last distinct room's name. For example rooms A,
				// B(default), C give count 2 and names "B". Courses with no rooms leave both
				// fields unset.
				if (needRoom) {
					List<OrgCourseRoom> roomsOfCourse = mapCourseRoom.get(course.getId());
					if (CollectionUtils.isNotEmpty(roomsOfCourse)) {
						String roomNames = "";
						log.debug("roomsOfCourse ==={}", roomsOfCourse);
						Set<Long> roomIdSet = Sets.newHashSet();
						for (OrgCourseRoom room : roomsOfCourse) {
							if (roomIdSet.contains(room.getRoomId())) {
								continue;
							}
							roomIdSet.add(room.getRoomId());
							List<String> roomNamesList = Lists.newArrayList();
							roomNamesList.add(roomNameMap.get(room.getRoomId()));
							roomNames = StringUtils.join(roomNamesList, ",");
							if (room.isDefault()) {
								break;
							}
						}

						responseDto.setRoomCount(roomIdSet.size());
						responseDto.setRoomNames(roomNames);
					}
				}
				// Must follow the teacher and student blocks, because buildSmsCount subtracts from
				// the counts they set.
				if (needSms) {
					buildSmsCount(course, responseDto, studentSms, teacherSms, studentView, teacherView);
				}
				// These fields are copied for every course regardless of the flags.
				responseDto.setCreateTime(course.getCreateTime());
				responseDto.setCascadeId(course.getCascadeId());
				responseDto.setAddress(course.getAddress());
				responseDto.setStartTime(course.getBeginTime());
				responseDto.setEndTime(course.getEndTime());
				responseDto.setCourseType(course.getCourseType());
				responseDto.setChargeType(course.getChargeType());
				responseDto.setChargeUnit(course.getChargeUnit());
				responseDto.setKexiaoTime(course.getKexiaoTime());
				responseDto.setKexiaoCascadeId(course.getKexiaoCascadeId());
				response.add(responseDto);
			}
		}
		return response;
	}

	/**
	 * Per-course student counts that keep only users who have a student record in the org. All
	 * user ids are gathered, the ones that map to an org student are dropped from that set, and
	 * what remains is removed from each course's list. For example course 1 [10,11] and course 2
	 * [11,12], with 10 and 11 known, give 1 to 2 and 2 to 1. The input lists are changed in place.
	 */
	private Map<Long, Integer> getCourseStudentMap(Map<Long, List<Long>> courseStudentMap, Long orgId) {
		Map<Long, Integer> result = Maps.newHashMap();
		Set<Long> userIds = Sets.newHashSet();
		for (Iterator<Map.Entry<Long, List<Long>>> iterator = courseStudentMap.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<Long, List<Long>> entry = iterator.next();
			List<Long> value = entry.getValue();
			userIds.addAll(value);
		}
		log.info("userIds in course ={}", userIds);
		Map<Long, Long> userIdStudentMap = orgStudentDao.getUserIdStudentIdMap(userIds, orgId, true);
		userIds.removeAll(userIdStudentMap.keySet());
		log.info("userIds not in org course ={}", userIds);
		for (Iterator<Map.Entry<Long, List<Long>>> iterator = courseStudentMap.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<Long, List<Long>> entry = iterator.next();
			Long key = entry.getKey();
			List<Long> value = entry.getValue();
			value.removeAll(userIds);
			result.put(key, value.size());
		}
		return result;
	}
}
