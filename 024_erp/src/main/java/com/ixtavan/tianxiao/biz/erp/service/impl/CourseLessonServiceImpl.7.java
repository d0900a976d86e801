package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.constant.CourseSignStatus;
import com.ixtavan.tianxiao.biz.erp.dto.LessonTime;
import com.ixtavan.tianxiao.biz.erp.dto.request.FastSignInLessonEditRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.FastSignInLessonsEditRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.H5LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.course.service.CourseStudentService;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonConflictService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sal.room.dto.ClassRoomDto;
import com.ixtavan.tianxiao.sal.room.service.ClassRoomService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.date.TimeStamp;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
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
    private TeacherDao teacherDao;
    @Resource
    private CourseStudentService courseStudentService;
    @Resource
    private CourseTeacherService courseTeacherService;
    @Resource
    private ClassRoomService classRoomService;
    @Resource
    private OrgCourseTeacherDao orgCourseTeacherDao;
    @Resource
    private OrgLessonConflictService orgLessonConflictService;
    @Resource
    private OrgSignupCourseLessonService signupCourseLessonService;

    /**
     * Keeps only the lessons whose stored org id equals orgId, so ids that belong to another org
     * are dropped. A null orgId always yields an empty list.
     */
    private List<Long> getOrgLessonIds(Long orgId, List<Long> lessonIds) {
        List<Long> orgLessonIds = Lists.newArrayList();
        for (OrgClassLesson lesson : orgClassLessonDao.getByIds(lessonIds)) {
            if (orgId != null && orgId.equals(lesson.getOrgId())) {
                orgLessonIds.add(lesson.getId());
            }
        }
        return orgLessonIds;
    }

    /**
     * Leaves each given lesson with exactly one teacher. Existing teacher rows are deleted before
     * the new rows are saved, and nothing is written when none of the ids belong to orgId.
     */
    private void changeTeacher(Long orgId, Long courseId, List<Long> lessonIds, Long teacherId) {
        // The parameter is replaced by the filtered list, so every step below acts only on this
        // org's lessons.
        lessonIds = getOrgLessonIds(orgId, lessonIds);
        if (lessonIds.isEmpty()) {
            return;
        }

        Map<String, Object> delCondition = new HashMap<String, Object>();
        delCondition.put("lessonId", lessonIds);
        int result = orgTeacherLessonDao.delByCondition(delCondition);
        log.info("del from org teacher lesson by lessonId:{},result:{}", lessonIds, result);
        // 为每个课次保存老师
        List<OrgTeacherLesson> saveLessonTeachers = Lists.newArrayList();
        OrgTeacherLesson po = null;
        for (Long lessonId : lessonIds) {
            po = new OrgTeacherLesson();
            po.setCreateTime(new Date());
            po.setLessonId(lessonId);
            po.setOrgId(orgId);
            po.setTeacherId(teacherId);
            saveLessonTeachers.add(po);
        }
        log.info("save teachers :{} to lessonId:{}", saveLessonTeachers, lessonIds);
        orgTeacherLessonDao.saveAll(saveLessonTeachers, new String[] { "createTime", "lessonId", "orgId", "teacherId" });
        List<OrgCourseTeacher> courseTeachers = orgCourseTeacherDao.getTeacher(orgId, courseId);
        Set<Long> userIds = Sets.newHashSet();
        for (OrgCourseTeacher courseTeacher : courseTeachers) {
            userIds.add(courseTeacher.getUserId());
        }
        // The teacher is added to the course only when not already linked, so repeating the same
        // edit does not add the course teacher twice.
        if (!userIds.contains(teacherId)) {
            List<Long> teacherIds = new ArrayList<Long>();
            teacherIds.add(teacherId);
            courseTeacherService.addTeacherToCourse(orgId, courseId, teacherIds);
        }
        // Conflicts are recalculated after the new teacher rows are saved, and all lessons go to
        // the service in one call.
        List<OrgLessonConflict> conflictList = Lists.newArrayList();
        for (Long lessonId : lessonIds) {
            OrgLessonConflict conflict = new OrgLessonConflict();
            conflict.setOrgId(orgId);
            conflict.setLessonId(lessonId);
            conflict.setTeacherId(teacherId);
            conflictList.add(conflict);
        }
        orgLessonConflictService.updateOrgLessonConflictForTeacherChange(conflictList);
    }

    /**
     * Sets the room on the lessons and then links the room to the course if it is not already
     * linked. Conflicts are recalculated one lesson at a time.
     */
    private void changeClassroom(Long orgId, Long courseId, List<Long> lessonIds, Long roomId) {
        orgClassLessonDao.updateLessonClassRoom(orgId, lessonIds, roomId);
        List<ClassRoomDto> roomList = classRoomService.listOrgCourseRooms(orgId, courseId);
        List<Long> currentRoomIds = new ArrayList<>();
        for (ClassRoomDto dto : roomList) {
            currentRoomIds.add(dto.getRoomId());
        }
        if (!currentRoomIds.contains(roomId)) {
            // This list carries the single room id passed to addClassRoomCourse.
            List<Long> newCourseIds = new ArrayList<>();
            newCourseIds.add(roomId);
            classRoomService.addClassRoomCourse(orgId, courseId, newCourseIds);
        }
        for (Long lessonId : lessonIds) {
            OrgLessonConflict conflict = new OrgLessonConflict();
            conflict.setOrgId(orgId);
            conflict.setLessonId(lessonId);
            conflict.setRoomId(roomId);
            orgLessonConflictService.updateOrgLessonConflictForRoomOrTimeChange(conflict);
        }
    }

    /**
     * For each lesson in orgId, a LessonTime is built from the lesson's current start and the
     * parsed times. The lesson row, its conflicts, the student lesson durations and the signup
     * lesson duration are then all updated from that result.
     */
    private void changeTime(Long orgId, Long courseId, List<Long> lessonIds, String startTimeStr, String endTimeStr) {
        TimeStamp startTime = TimeStamp.parse(startTimeStr);
        TimeStamp endTime = TimeStamp.parse(endTimeStr);
        List<OrgClassLesson> list = orgClassLessonDao.getByIds(lessonIds);
        for (OrgClassLesson lesson : list) {
            if (orgId == null || !orgId.equals(lesson.getOrgId())) {
                continue;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(lesson.getStartTime());
            LessonTime lessonTime = new LessonTime(cal, startTime, endTime);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", lesson.getId());
            map.put("startTime", lessonTime.getStartTime());
            map.put("endTime", lessonTime.getEndTime());
            orgClassLessonDao.update(map, new String[] { "startTime", "endTime" });
            OrgLessonConflict conflict = new OrgLessonConflict();
            conflict.setOrgId(orgId);
            conflict.setLessonId(lesson.getId());
            conflict.setStartTime(lessonTime.getStartTime());
            conflict.setEndTime(lessonTime.getEndTime());
            orgLessonConflictService.updateOrgLessonConflictForRoomOrTimeChange(conflict);
            // Duration is in minutes; for example, a start of 09:00 and an end of 10:30 give 90.
            Integer duration = DateUtil.getMinuteDiff(lessonTime.getStartTime(), lessonTime.getEndTime());
            List<Long> userIds = orgStudentLessonDao.getUserIds(lesson.getId(), orgId);
            orgStudentLessonDao.batchUpdateLessonDuration(userIds, duration, lesson.getId());
            signupCourseLessonService.updateLessonDuration(orgId, lesson);
        }
        // Runs once, after every lesson has its new times, not once per lesson.
        resetLessonNumber(orgId, courseId);
    }

    /**
     * Gives every listed lesson in orgId the same absolute start and end. Only the lesson times
     * and conflicts are updated here.
     */
    private void changeTime(Long orgId, Long courseId, List<Long> lessonIds, Date startTime, Date endTime) {

        List<OrgClassLesson> list = orgClassLessonDao.getByIds(lessonIds);

        for (OrgClassLesson lesson : list) {
            if (orgId == null || !orgId.equals(lesson.getOrgId())) {
                continue;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", lesson.getId());
            map.put("startTime", startTime);
            map.put("endTime", endTime);
            orgClassLessonDao.update(map, new String[] { "startTime", "endTime" });

            OrgLessonConflict conflict = new OrgLessonConflict();
            conflict.setOrgId(orgId);
            conflict.setLessonId(lesson.getId());
            conflict.setStartTime(startTime);
            conflict.setEndTime(endTime);
            orgLessonConflictService.updateOrgLessonConflictForRoomOrTimeChange(conflict);
        }

        resetLessonNumber(orgId, courseId);
    }

    /**
     * Creates one lesson per time range, in list order, with no room and layout 0, then adds the
     * given students to each new lesson. Throws IllegalArgumentException unless orgId and courseId
     * are positive. Any exception rolls back the whole batch.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<Long> addClassLessonsBatchForFastSignIn(Long orgId, Long courseId, List<TimeRange> timeRangeList,
            Collection<Long> studentIds) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        Long defaultTeacherId = 0L;
        Long defaultRoomId = 0L;
        List<OrgClassLesson> lessons = Lists.newArrayList();
        OrgClassLesson po = null;
        int i = 1;
        for (TimeRange timeRange : timeRangeList) {
            po = new OrgClassLesson();
            po.setStartTime(timeRange.getStartTime());
            po.setEndTime(timeRange.getEndTime());
            po.setCourseId(courseId);
            po.setCreateTime(new Date());
            po.setDelStatus(DataStatus.NORMAL.getValue());
            po.setLayoutId(0L);
            po.setRoomId(defaultRoomId != null ? defaultRoomId : 0L);
            po.setUpdateTime(new Date());
            // The number counts up from 1 in list order. "number" is not in the column list passed
            // to saveAll below.
            po.setNumber(i++);
            po.setOrgId(orgId);
            lessons.add(po);
        }
        log.info("save {} lessons into db,params:{}", lessons.size(), "courseId=" + courseId);
        orgClassLessonDao.saveAll(lessons, new String[] { "startTime", "endTime", "courseId", "createTime",
                "delStatus", "layoutId", "roomId", "updateTime", "orgId" });
        resetLessonNumber(orgId, courseId);
        List<Long> newLessonsIds = Lists.newArrayList();
        // Reads ids from the same objects passed to saveAll, so the ids must be filled in on them
        // by the save.
        for (OrgClassLesson classLesson : lessons) {
            newLessonsIds.add(classLesson.getId());
            courseStudentService.addStudentToLesson(orgId, classLesson.getCourseId(), classLesson.getId(), studentIds,
                    true);
            // defaultTeacherId is 0 here, so this branch runs only if that value becomes positive.
            if (defaultTeacherId != null && defaultTeacherId > 0) {
                List<Long> tearcherIds = Lists.newArrayList();
                tearcherIds.add(defaultTeacherId);
                courseTeacherService.addTeacherToLesson(orgId, classLesson.getCourseId(), classLesson.getId(),
                        tearcherIds);
            }
        }
        return newLessonsIds;
    }

    /**
     * Each field is applied only when given: room and teacher must be positive, and both time
     * strings must be non-blank. The name is applied whenever it is non-null, so an empty name is
     * still written. The order is room, teacher, time, then name, all in one transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchEditLessonsForFastSignIn(FastSignInLessonsEditRequestDto dto) {
        List<Long> lessonIds = Lists.newArrayList(dto.getLessonId());
        Long orgId = dto.getOrgId();
        Long courseId = dto.getCourseId();
        Long roomId = dto.getRoomId();
        Long teacherId = dto.getTeacherId();
        String startTimeStr = dto.getStartTime();
        String endTimeStr = dto.getEndTime();
        String lessonName = dto.getLessonName();
        // A null or empty id list makes the whole call a no-op.
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            if (roomId != null && roomId > 0) {
                changeClassroom(orgId, courseId, lessonIds, roomId);
            }
            if (teacherId != null && teacherId > 0) {
                changeTeacher(orgId, courseId, lessonIds, teacherId);
            }
            if (StringUtils.isNotBlank(startTimeStr) && StringUtils.isNotBlank(endTimeStr)) {
                changeTime(orgId, courseId, lessonIds, startTimeStr, endTimeStr);
            }
            if (null != dto.getLessonName()) {
                orgClassLessonDao.updateLessonName(orgId, lessonIds, lessonName);
            }
        }
    }

    /**
     * orgId comes from the request context, not from the dtos, and each dto edits one lesson. A
     * time change needs both start and end to be non-null.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchEditLessonsForFastSignIn(List<FastSignInLessonEditRequestDto> dtos) {
        log.debug("request is :{}", dtos);
        Long orgId = TianxiaoMContext.getOrgId().longValue();
        for (FastSignInLessonEditRequestDto dto : dtos) {
            if (dto.getRoomId() != null && dto.getRoomId() > 0) {
                changeClassroom(orgId, dto.getCourseId(), Lists.newArrayList(dto.getLessonId()), dto.getRoomId());
            }
            if (dto.getTeacherId() != null && dto.getTeacherId() > 0) {
                changeTeacher(orgId, dto.getCourseId(), Lists.newArrayList(dto.getLessonId()), dto.getTeacherId());
            }
            if (null != dto.getStartTime() && null != dto.getEndTime()) {
                changeTime(orgId, dto.getCourseId(), Lists.newArrayList(dto.getLessonId()), dto.getStartTime(),
                        dto.getEndTime());
            }
            if (null != dto.getLessonName()) {
                orgClassLessonDao.updateLessonName(orgId, Lists.newArrayList(dto.getLessonId()), dto.getLessonName());
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<LessonResponseDto> findLessonBaseInfoByLessonIds(Long orgId, Long courseId, List<Long> lessonIds, Date startTime,
            Date endTime, PageDto pageDto) {
        List<OrgClassLesson> lessons = orgClassLessonDao.queryLessons(orgId,
                Lists.newArrayList(courseId), null, lessonIds, startTime, endTime,
                pageDto, true);
        return buildLessonBaseInfoList(orgId, lessons);
    }

    @Override
    @Transactional
    public List<LessonResponseDto> findLessonBaseInfoByEndTime(Long orgId, Long courseId, Date endTime, PageDto pageDto) {
        List<OrgClassLesson> lessons = orgClassLessonDao.queryLessonsByEndTime(orgId, Lists.newArrayList(courseId), endTime, pageDto);

        return buildLessonBaseInfoList(orgId, lessons);
    }

    /**
     * 批量获取课程基础信息
     */
    @Override
    @Transactional(readOnly = true)
    public List<LessonResponseDto> buildLessonBaseInfoList(Long orgId, List<OrgClassLesson> lessons) {
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();

        lessons.forEach(lesson -> {
            courseIds.add(lesson.getCourseId());
            lessonIds.add(lesson.getId());
            if (lesson.getRoomId() != null && lesson.getRoomId() > 0) {
                roomIds.add(lesson.getRoomId());
            }
        });
        List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds, new String[] { "id", "name", "courseType",
                "status" });
        Map<Long, OrgCourse> courseMap = Maps.newHashMap();
        for (OrgCourse course : courseList) {
            courseMap.put(course.getId(), course);
        }
        Map<Long, Long> lessonTeacherIdMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
        Map<Long, String> teacherNameMap = teacherDao.getTeacherRealNameMap(lessonTeacherIdMap.values());
        Map<Long, String> lessonIdTeacherNameMap = new HashMap<>(lessonTeacherIdMap.size());

        // 获取班级签到策略
        List<OrgLessonSign> signList = orgLessonSignDao.getCourseLessonSignIn(orgId, Lists.newArrayList(courseIds));
        // 获取课次学生数
        Map<Long, Integer> studentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, lessonIds);

        Map<Long, Integer> courseLessonSignInCount = orgLessonSignDao.querySignLessonStudentCountMap(orgId, lessonIds);

        Map<Long, Integer> courseLessonSignedCount = orgLessonSignDao.querySignedLessonStudentCountMap(orgId, lessonIds);

        log.debug("sign count. signList:{}, SignInCount:{}, SignedCount:{}", signList.size(), courseLessonSignInCount.size(), courseLessonSignedCount.size());

        Map<Long, Integer> lessonSignStatus = Maps.newHashMap();
        // With no sign settings the map stays empty, and every lesson falls back to the
        // course-level status below.
        if (CollectionUtils.isNotEmpty(signList)) {
            lessonSignStatus = CollectorUtil.collectMap(signList,
                    sign -> _lambda$buildLessonBaseInfoList$0((OrgLessonSign) sign),
                    sign -> _lambda$buildLessonBaseInfoList$1((OrgLessonSign) sign));
        }

        for ( Long lessonId : lessonTeacherIdMap.keySet() ) {
            lessonIdTeacherNameMap.put(lessonId, teacherNameMap.get(lessonTeacherIdMap.get(lessonId)));
        }

        Map<Long, OrgClassRoom> lessonRoomMap = getOrgClassRoomMap(roomIds);

        List<LessonResponseDto> dtoList = new ArrayList<>();
        LessonResponseDto dto;
        OrgCourse course;
        Long roomId;
        Date now = new Date();

        for (OrgClassLesson lesson : lessons) {
            // Each entry is created as an H5LessonResponseDto.
            dto = new H5LessonResponseDto();
            dto.setCourseId(lesson.getCourseId());
            course = courseMap.get(lesson.getCourseId());
            dto.setCourseName(course.getName());
            dto.setCourseType(course.getCourseType());
            dto.setLessonId(lesson.getId());
            dto.setLessonName(lesson.getName());
            dto.setIndex(lesson.getNumber());
            roomId = lesson.getRoomId();
            Integer signCount = courseLessonSignInCount.get(lesson.getId());
            Integer inClassCount = courseLessonSignedCount.get(lesson.getId());
            Integer studentCount = studentCountMap.get(lesson.getId());

            // A lesson missing from a count map is shown with 0.
            dto.setTotalSignCount(signCount != null ? signCount : 0);
            dto.setSignCount(inClassCount != null ? inClassCount : 0);
            dto.setStudentCount(studentCount != null ? studentCount : 0);

            CourseSignStatus signStatus = CourseSignStatus.HAS_NOT_STARTED;

            // For example, take a lesson from 09:00 to 10:00. At 10:30 it is NO_SIGN and marked
            // over; at 09:30 it is SIGNING. At exactly 09:00 or 10:00 neither test passes, so it
            // stays HAS_NOT_STARTED.
            if (now.after(lesson.getEndTime())) {
                signStatus = CourseSignStatus.NO_SIGN;
                dto.setIsOver(1);
            }

            if (now.after(lesson.getStartTime()) && now.before(lesson.getEndTime())) {
                signStatus = CourseSignStatus.SIGNING;
            }

            // When a sign setting exists for the lesson, only the student sign status is set and
            // the course status is left unset. A null result takes the else branch, where any
            // sign-in count above 0 turns the time-based status into SIGNED.
            SignStatus stuSignStatus = SignStatus.getSignStatusByCode(lessonSignStatus.get(lesson.getId()));
            if (stuSignStatus != null) {
                dto.setSignStatusEnum(stuSignStatus);
            } else {
                if (signCount != null && signCount > 0) {
                    signStatus = CourseSignStatus.SIGNED;
                }
                dto.setCourseSignStatusEnum(signStatus);
            }
            // Room id and name are set only when the room was found, so lessons without a room
            // leave both unset.
            OrgClassRoom classRoom = lessonRoomMap.get(roomId);
            if (classRoom != null) {
                dto.setRoomId(roomId);
                dto.setRoomName(classRoom.getRoomName());
            }

            Long teacherId = lessonTeacherIdMap.get(lesson.getId());
            if (teacherId != null && teacherId > 0) {
                dto.setTeacherId(teacherId);
                // A teacher whose name is not found is shown with an empty name.
                dto.setTeacherName(teacherNameMap.get(teacherId) == null ? "" : teacherNameMap.get(teacherId));
            }
            dto.setLessonStartTime(lesson.getStartTime());
            dto.setLessonEndTime(lesson.getEndTime());
            dtoList.add(dto);
        }
        return dtoList;
    }
}
