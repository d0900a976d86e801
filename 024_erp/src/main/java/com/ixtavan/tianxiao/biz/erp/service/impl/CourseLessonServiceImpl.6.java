package com.ixtavan.tianxiao.biz.erp.service.impl;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.ListLessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.ConflictInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.LessonScheduleInfoDto;
import com.ixtavan.tianxiao.biz.erp.enums.BatchOperateType;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.dto.request.LessonConflictCheckDto;
import com.ixtavan.tianxiao.sal.course.enums.LessonConflictEnum;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonConflictService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CourseLessonServiceImpl implements CourseLessonService {

	private static final Logger log = LoggerFactory.getLogger(CourseLessonServiceImpl.class);
	
	@Resource
	private OrgClassLessonDao orgClassLessonDao;
	
	@Resource
	private OrgTeacherLessonDao orgTeacherLessonDao;
	
	@Resource
	private OrgStudentLessonDao orgStudentLessonDao;
	
	@Resource
	private OrgLessonSignDao orgLessonSignDao;
	
	@Resource
	private OrgCourseDao orgCourseDao;
	
	@Resource
	private OrgStudentDao orgStudentDao;
	
	@Resource
	private OrgClassRoomDao orgClassRoomDao;
	
	@Resource
	private OrgStudentCourseDao orgStudentCourseDao;
	
	@Resource
	private OrgLessonConflictService orgLessonConflictService;
	
	@Resource
	private OrgSignupCourseLessonService signupCourseLessonService;

	/**
	 * 检测课程冲突
	 */
	void wrapConflictInfo(Long orgId, LessonScheduleInfoDto dto) {
		LessonConflictCheckDto lessonConflictCheckDto = new LessonConflictCheckDto();
		lessonConflictCheckDto.setEndTimeDate(new Date(dto.getEndTime()));
		lessonConflictCheckDto.setLessonId(dto.getLessonId());
		lessonConflictCheckDto.setPageNum(1);
		lessonConflictCheckDto.setPageSize(20);
		lessonConflictCheckDto.setRoomId(dto.getRoomId());
		lessonConflictCheckDto.setStartTimeDate(new Date(dto.getStartTime()));
		lessonConflictCheckDto.setTeacherId(dto.getTeacherId());
		LessonConflictEnum conflict = orgLessonConflictService.lessonConflictFlagCheck(orgId,
		        lessonConflictCheckDto);
		ConflictInfoDto conflictInfo = null;
		if (conflict != null && conflict != LessonConflictEnum.NO_CONFLICT) {
			conflictInfo = new ConflictInfoDto();
			conflictInfo.setConflictType(conflict.getCode());
			conflictInfo.setConflictTypeStr(conflict.getNote());
			dto.setIsConflict(BizConf.TRUE);
		} else {
			dto.setIsConflict(BizConf.FALSE);
		}
		dto.setConflictInfo(conflictInfo);
	}

	private ListLessonResponseDto wrap(Long orgId, List<OrgClassLesson> lessons) {
		Set<Long> courseIds = Sets.newHashSet();
		Set<Long> roomIds = Sets.newHashSet();
		Set<Long> lessonIds = Sets.newHashSet();
		Map<Long, Long> lessonIdTeacherIdMap = new HashMap<Long, Long>();
		ListLessonResponseDto result = new ListLessonResponseDto();
		// 重排序
		Collections.sort(lessons, new Comparator<OrgClassLesson>() {
			@Override
			public int compare(OrgClassLesson o1, OrgClassLesson o2) {
				return o1.getNumber().compareTo(o2.getNumber());
			}
		});

		for (OrgClassLesson lesson : lessons) {
			courseIds.add(lesson.getCourseId());
			roomIds.add(lesson.getRoomId());
			lessonIds.add(lesson.getId());
		}

		Map<Long, OrgCourse> courseMap = Maps.newHashMap();
		// 获取课程信息
		courseMap = this.getOrgCourseMap(orgId, courseIds);
		// 老师姓名表
		Map<Long, String> lessonIdTeacherNameMap = Maps.newHashMap();
		lessonIdTeacherNameMap = this.getLessonIdTeacherName(orgId, lessonIds, lessonIdTeacherIdMap);
		Map<Long, OrgClassRoom> classRoomMap = Maps.newHashMap();
		// 获取教室信息
		classRoomMap = this.getOrgClassRoomMap(roomIds);
		Map<Long, Integer> studentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, lessonIds);
		Map<Long, Integer> signStudentCountMap = orgLessonSignDao.querySignLessonStudentCountMap(orgId, lessonIds);
		Map<Long, Integer> signedStudentCountMap = orgLessonSignDao.querySignedLessonStudentCountMap(orgId,
		        lessonIds);

		Map<Long, Integer> commentCount = Maps.newHashMap();
		Map<Long, Integer> lessonSignStatus = Maps.newHashMap();
		result = this.buildListLessonResponseDto(lessons, courseMap, lessonIdTeacherNameMap, classRoomMap,
		        studentCountMap, signStudentCountMap, signedStudentCountMap, commentCount, lessonSignStatus);
		if (CollectionUtils.isNotEmpty(result.getList())) {
			lessonIdTeacherIdMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
			for (LessonResponseDto dto : result.getList()) {
				if (lessonIdTeacherIdMap.containsKey(dto.getLessonId())) {
					dto.setTeacherId(lessonIdTeacherIdMap.get(dto.getLessonId()));
				}
			}
		}
		return result;
	}

	Map<Long, OrgClassRoom> getAndCachedClassRoom(Collection<Long> roomIds) {
		List<OrgClassRoom> rooms = orgClassRoomDao.getByIds(roomIds, new String[] { "id", "roomName", "roomSize" });
		Map<Long, OrgClassRoom> cache = Maps.newHashMap();
		if (CollectionUtils.isNotEmpty(rooms)) {
			cache = BaseUtils.listToMap(rooms, "id");
		}
		return cache;
	}

	@Override
	@Transactional
	public void batchOperateLesson(Long orgId, Long courseId, List<Long> lessonIds, BatchOperateType operateType,
	        String targetId) {
		if (CollectionUtils.isNotEmpty(lessonIds)) {
			if (operateType == BatchOperateType.del_lesson) {
				this.delLesson(orgId, courseId, lessonIds, targetId);
			} else if (operateType == BatchOperateType.add_student) {
				// 批量添加学员
				addStudent(orgId, courseId, lessonIds, targetId);
			} else if (operateType == BatchOperateType.del_student) {
				this.delStudent(orgId, courseId, lessonIds, targetId);
			} else if (operateType == BatchOperateType.change_teacher) {
				Long teacherId = Long.valueOf(targetId);
				this.changeTeacher(orgId, courseId, lessonIds, teacherId);
			} else if (operateType == BatchOperateType.change_classroom) {
				Long roomId = Long.valueOf(targetId);
				this.changeClassroom(orgId, courseId, lessonIds, roomId);
			} else if (operateType == BatchOperateType.change_time) {
				String[] time = targetId.split(",");
				String startTimeStr = time[0];
				String endTimeStr = time[1];
				this.changeTime(orgId, courseId, lessonIds, startTimeStr, endTimeStr);
			} else if(operateType == BatchOperateType.change_lesson_name) {
				Preconditions.checkArgument(null != targetId && targetId.length() < 21, "批量修改课节名称为空或超过20字符");
				orgClassLessonDao.batchUpdateLessonName(lessonIds, targetId);
			}
		}
	}

	/**
	 * 批量删除课节
	 */
	private void delLesson(Long orgId, Long courseId, List<Long> lessonIds, String targetId) {
		List<Integer> statusList = Lists.newArrayList();
		statusList.add(SignStatus.SIGNED.getCode());
		statusList.add(SignStatus.LEAVE.getCode());
		statusList.add(SignStatus.ABSENT.getCode());
		Map<String, Object> countCondition = new HashMap<String, Object>();
		countCondition.put("orgId", orgId);
		countCondition.put("courseId", courseId);
		countCondition.put("lessonId", lessonIds);
		countCondition.put("status", statusList);
		int count = orgLessonSignDao.countByCondition(countCondition, "userId", false);
		if (count > 0) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课程已签到，不能删除");
		}

		// 1. 删除课节
		orgClassLessonDao.updateDelByLessonIds(orgId, lessonIds);
		// 签课删除课节
		signupCourseLessonService.deleteClassLessons(orgId, lessonIds);
		// 2. 删除这些班级的所有学生课节
		Map<String, Object> condition = Maps.newHashMap();
		condition.put("orgId", orgId);
		condition.put("lessonId", lessonIds);
		condition.put("delStatus", "1");
		orgStudentLessonDao.update(condition, new String[] { "delStatus" });

		// 3. 删除老师课节
		Map<String, Object> delCondition = new HashMap<String, Object>();
		delCondition.put("lessonId", lessonIds);
		orgTeacherLessonDao.delByCondition(delCondition);

		// 4. 删除这些lessonId的冲突课程提醒
		orgLessonConflictService.delByLessonIds(orgId, lessonIds);

		// 5. 重排课节序号
		resetLessonNumber(orgId, courseId);
	}

	private void addStudent(Long orgId, Long courseId, List<Long> lessonIds, String targetId) {
		// 当前只支持班级批量添加和删除
		OrgCourse orgCourse = orgCourseDao.getById(courseId, new String[] {});
		if (orgCourse == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "班级不存在");
		}

		if (orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "1对1课程不能添加学生，请下载新版天校");
		}
		List<Long> studentIds = null;
		try {
			studentIds = JacksonUtil.str2Obj(targetId, new TypeReference<List<Long>>() {
			});
		} catch (Exception e1) {
			log.warn("json class cast exception");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id转换异常");
		}
		if (CollectionUtils.isEmpty(studentIds)) {
			log.warn("add student ids is empty");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id为空");
		}

		Map<Long, Long> userIdMap = orgStudentDao.getStudentIdUserIdMap(studentIds);
		if (MapUtils.isEmpty(userIdMap)) {
			log.warn("add student ids is empty");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id为空");
		}

		studentIds = new ArrayList<>(userIdMap.values());

		List<Long> courseStudents = orgStudentCourseDao.getStudents(orgId, courseId, 0);
		if (!courseStudents.containsAll(studentIds)) {
			studentIds.retainAll(courseStudents);
			log.warn("lesson studeng:{} is not all course student ids:{}", studentIds, courseStudents);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "必须从课程学生中添加课节学生");
		}

		List<OrgClassLesson> classLessons = orgClassLessonDao.getByIds(lessonIds,
		        new String[] { "startTime", "endTime", "id" });
		Map<Long, OrgClassLesson> classLessonMap = CollectionHelper.toIdMap(classLessons);

		Map<Long, List<Long>> lessonStudentIds = orgStudentLessonDao.getLessonStudentList(lessonIds);

		List<OrgStudentLesson> delLessonStudent = orgStudentLessonDao.getLessonStudentListDelStatus(lessonIds);
		Map<String, OrgStudentLesson> lesseonStudentMap = Maps.newHashMap();
		for (OrgStudentLesson orgStudentLesson : delLessonStudent) {
			String tempKey = orgStudentLesson.getUserId() + "|" + orgStudentLesson.getLessonId();
			lesseonStudentMap.put(tempKey, orgStudentLesson);
		}
		log.info("check orgStudentLessonDao.getLessonStudentList(lessonIds):{},result={}", lessonIds, lessonStudentIds);
		List<OrgStudentLesson> saveStudentLessons = Lists.newArrayList();
		List<OrgStudentLesson> updateStudentLessons = Lists.newArrayList();

		List<OrgStudentLesson> studentLessons = Lists.newArrayList();// 签课使用
		for (Long lessonId : lessonIds) {
			// 一个课节可能重复添加
			List<Long> tempStudentIds = new ArrayList<>(studentIds);
			if (lessonStudentIds.containsKey(lessonId)) {
				List<Long> addedStuIds = lessonStudentIds.get(lessonId);
				if (CollectionUtils.isNotEmpty(addedStuIds)) {
					tempStudentIds.removeAll(addedStuIds);
				}
			}

			OrgClassLesson classLesson = classLessonMap.get(lessonId);
			int lessonDuration = DateUtil.getMinuteDiff(classLesson.getStartTime(), classLesson.getEndTime());
			OrgStudentLesson po = null;
			for (Long studentId : tempStudentIds) {
				po = new OrgStudentLesson();
				po.setCreateTime(new Date());
				po.setLessonId(lessonId);
				po.setOrgId(orgId);
				po.setUserId(studentId);
				po.setCourseId(courseId);
				// 设置课时
				po.setLessonDuration(lessonDuration);
				
				String tempKey = studentId + "|" + lessonId;
				if (lesseonStudentMap.containsKey(tempKey)) {
					OrgStudentLesson tempStudentLesson = lesseonStudentMap.get(tempKey);
					po.setId(tempStudentLesson.getId());
					po.setDelStatus(0);
					po.setStartStatus(0);
					updateStudentLessons.add(po);
				} else {
					saveStudentLessons.add(po);
				}
				studentLessons.add(po);
			}
		}
		
		// 按课节开始时间排序
		Collections.sort(studentLessons, new Comparator<OrgStudentLesson>() {

			@Override
			public int compare(OrgStudentLesson o1, OrgStudentLesson o2) {
				OrgClassLesson lesson1 = classLessonMap.get(o1.getLessonId());
				OrgClassLesson lesson2 = classLessonMap.get(o2.getLessonId());
				return lesson1.getStartTime().compareTo(lesson2.getStartTime());
			}
			
		});
		
		if (!studentLessons.isEmpty()) {
			signupCourseLessonService.saveSignupCourseLessons(orgId, courseId, studentLessons);
		}

		log.info("save students :{} to lessonid:{}", saveStudentLessons, lessonIds);
		orgStudentLessonDao.saveAll(saveStudentLessons, new String[] { "courseId", "createTime", "lessonId", "orgId",
		        "userId", "lessonType", "lessonDuration", "kexiaoDuration" });
		for (OrgStudentLesson updateStudentLesson : updateStudentLessons)
			orgStudentLessonDao.update(updateStudentLesson, new String[] { "delStatus", "startStatus", "courseId",
			        "lessonType", "lessonDuration", "kexiaoDuration" });

	}

	private int delStudent(Long orgId, Long courseId, List<Long> lessonIds, String targetId) {
		// 当前只支持班级批量添加和删除
		OrgCourse orgCourse = orgCourseDao.getById(courseId, new String[] {});
		if (orgCourse == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "班级不存在");
		}

		if (orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "1对1课程不能删除学生，请下载新版天校");
		}

		List<Long> studentIds = null;
		try {
			studentIds = JacksonUtil.str2Obj(targetId, new TypeReference<List<Long>>() {
			});
		} catch (Exception e1) {
			log.warn("json class cast exception");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id转换异常");
		}
		if (CollectionUtils.isEmpty(studentIds)) {
			log.warn("add student ids is empty");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id为空");
		}

		Map<Long, Long> userIdMap = orgStudentDao.getStudentIdUserIdMap(studentIds);
		if (MapUtils.isEmpty(userIdMap)) {
			log.warn("add student ids is empty");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生id为空");
		}

		studentIds = new ArrayList<>(userIdMap.values());

		List<Long> courseStudents = orgStudentCourseDao.getStudents(orgId, courseId, 0);
		if (!courseStudents.containsAll(studentIds)) {
			log.warn("lesson teacher:{} is not all course teacher ids:{}", studentIds, courseStudents);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "必须从课程学生中删除课节学生");
		}

		List<Integer> statusList = Lists.newArrayList();
		statusList.add(SignStatus.SIGNED.getCode());
		statusList.add(SignStatus.LEAVE.getCode());
		statusList.add(SignStatus.ABSENT.getCode());
		Map<String, Object> countCondition = new HashMap<String, Object>();
		countCondition.put("orgId", orgId);
		countCondition.put("courseId", courseId);
		countCondition.put("lessonId", lessonIds);
		countCondition.put("userId", studentIds);
		countCondition.put("status", statusList);
		countCondition.put("userRole", UserRoleEnum.STUDENT.getCode());
		int count = orgLessonSignDao.countByCondition(countCondition, "userId", false);
		if (count > 0) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "已经签到的学生不能删除");
		}

		if(studentIds.isEmpty() || lessonIds.isEmpty()) {
			log.info("studentIds={},lessonIds={}", studentIds, lessonIds);
		} else {
			signupCourseLessonService.deleteStudentLessons(orgId,  studentIds, lessonIds);
		}
		return orgStudentLessonDao.delStudentFromLesson(orgId, lessonIds, studentIds);

	}


}
