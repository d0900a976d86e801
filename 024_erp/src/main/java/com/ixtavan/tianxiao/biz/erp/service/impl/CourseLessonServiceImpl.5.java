package com.ixtavan.tianxiao.biz.erp.service.impl;
import com.ixtavan.tianxiao.biz.erp.dto.request.ListLessonsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.ListLessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.ConflictInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.LessonScheduleInfoDto;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonConflictDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dto.TimeTableRequestDto;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.course.enums.LessonConflictEnum;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeType;
import com.ixtavan.tianxiao.sal.teacher.api.OrgTeacherService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CourseLessonServiceImpl implements CourseLessonService {

    private static final Logger log = LoggerFactory.getLogger(CourseLessonServiceImpl.class);
    @Resource
    private OrgClassLessonDao     orgClassLessonDao;
    @Resource
    private OrgTeacherLessonDao   orgTeacherLessonDao;
    @Resource
    private OrgStudentLessonDao   orgStudentLessonDao;
    @Resource
    private OrgLessonSignDao      orgLessonSignDao;
    @Resource
    private OrgCourseDao          orgCourseDao;
    @Resource
    private OrgStudentDao         orgStudentDao;
    @Autowired
    private TXCascadeAccountDao   txCascadeAccountDao;
    @Autowired
    private OrgAccountDao         orgAccountDao;

    @Resource
    private OrgLessonConflictDao  orgLessonConflictDao;

    @Autowired
    private OrgTeacherService     teacherService;

    @Override
    @Transactional(readOnly = true)
    public ListLessonResponseDto queryCourseLessons(Long orgId, ListLessonsRequestDto params) {
        ListLessonResponseDto result = new ListLessonResponseDto();
        List<OrgClassLesson> lessons = new ArrayList<OrgClassLesson>();
        Map<Long, Long> lessonIdTeacherIdMap = new HashMap<Long, Long>();
        // 是否是班主任---需要查全部排课
        boolean isMaster = false;
        // The course-master check applies only to teacher-lesson queries made by a staff
        // sub-account.
        if (params.isTeacherLesson()) {
            Integer cascadeId = TianxiaoMContext.getTXCascadeId();
            if (TianxiaoMContext.getTXCascadeId() != null) {
                TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
                if (txCascadeAccount == null) {
                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
                }
                if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                    // 获取当前员工老师id
                    Long teacherId = teacherService.getUserIdByCascadeId(orgId, TianxiaoMContext.getTXCascadeId());
                    // A staff account with no mapped teacher is given teacherId 0 rather than
                    // null.
                    params.setTeacherId(teacherId == null ? 0 : teacherId.longValue());
                    List<Long> masterCourseIds = orgCourseDao.getCourseIdsByCascadeId(cascadeId, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
                    // A staff member whose cascade account owns this course sees every lesson of
                    // the course. Everyone else goes through the teacher-filtered queryLesson
                    // path.
                    if (masterCourseIds.contains(params.getCourseId())) {
                        isMaster = true;
                    }
                }
            }
        }

        if (isMaster) {
            List<OrgClassLesson> masterLessons = orgClassLessonDao.queryLessons(orgId, Arrays.asList(params.getCourseId()), null, null, null, null, null, null);
            lessons = masterLessons;
        } else {
            lessons = queryLesson(orgId, lessonIdTeacherIdMap, params, true, false);
        }
        List<Long> courseIds = new ArrayList<Long>();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(lessons)) {
            // Lessons are ordered by their number so that newLessonId below picks the first
            // upcoming lesson in sequence.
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
            // 查询课程
            Map<Long, OrgCourse> courseMap = getOrgCourseMap(orgId, courseIds);
            Map<Long, Integer> studentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, lessonIds);
            log.info("******** params:{},{},result:{}", orgId, lessonIds, studentCountMap);
            Map<Long, Integer> signStudentCountMap = Maps.newHashMap();
            Map<Long, Integer> signedStudentCountMap = Maps.newHashMap();
            // Sign counts are loaded only for list views. A single student's sign status replaces
            // them when requested.
            if (!params.isNeedStudentSignStatus() && params.isNeedSignInfo()) {
                signStudentCountMap = orgLessonSignDao.querySignLessonStudentCountMap(orgId, lessonIds);
                signedStudentCountMap = orgLessonSignDao.querySignedLessonStudentCountMap(orgId, lessonIds);
            }

            Map<Long, Integer> commentCount = Maps.newHashMap();
            Map<Long, Integer> lessonSignStatus = Maps.newHashMap();
            if (params.isNeedStudentSignStatus()) {
                // Fails with IllegalArgumentException when a per-student sign status is requested
                // without a positive studentId.
                Preconditions.checkArgument(params.getStudentId() != null && params.getStudentId() > 0, "学生ID不正确");
                Long userId = orgStudentDao.getUserId(params.getStudentId());
                List<OrgLessonSign> lessonSign = orgLessonSignDao.getStudentSign(orgId, userId, UserRole.STUDENT.getRole(), lessonIds, new String[] { "lessonId", "status" });
                if (CollectionUtils.isNotEmpty(lessonSign)) {
                    lessonSignStatus = CollectorUtil.collectMap(lessonSign, new Function<OrgLessonSign, Long>() {
                        @Override
                        public Long apply(OrgLessonSign input) {
                            return input.getLessonId();
                        }
                    }, new Function<OrgLessonSign, Integer>() {
                        @Override
                        public Integer apply(OrgLessonSign input) {
                            return input.getStatus();
                        }
                    });
                    log.debug("student lesson sign:{}", lessonSignStatus);
                }
            }
            Map<Long, String> lessonIdTeacherNameMap = Maps.newHashMap();
            Map<Long, OrgClassRoom> classRoomMap = Maps.newHashMap();
            // The teacher-name and classroom maps are passed in empty.
            result = buildListLessonResponseDto(lessons, courseMap, lessonIdTeacherNameMap, classRoomMap, studentCountMap, signStudentCountMap, signedStudentCountMap,
                    commentCount, lessonSignStatus);
            Date now = new Date();
            // 新课件
            int lastRow = result.getList().size() - 1;
            if (lastRow >= 0) {
                result.setNewLessonId(result.getList().get(lastRow).getLessonId());
                for (LessonResponseDto response : result.getList()) {
                    if (now.before(response.getLessonEndTime())) {
                        result.setNewLessonId(response.getLessonId());
                        break;
                    }
                }
            }
        } else {
            // With no lessons, the requested time window is echoed back. If neither bound was
            // given, the first start defaults to the current date.
            result.setFirstLessonStartTime(params.getFirstLessonStartTime());
            result.setLastLessonStartTime(params.getLastLessonStartTime());
            if (params.getFirstLessonStartTime() == null && params.getLastLessonStartTime() == null) {
                result.setFirstLessonStartTime(DateUtil.getCurrentDate());
            }
        }

        return result;
    }

    @Override
    public List<LessonScheduleInfoDto> queryCourseLessonsByParams(Long orgId, TimeTableRequestDto params, PageDto pageDto) {
        Collection<Long> lessonIds = Lists.newArrayList();

        // 根据老师id 筛选课节
        if (CollectionUtils.isNotEmpty(params.getTeacherIds())) {
            List<OrgTeacherLesson> teacherLessons = orgTeacherLessonDao.queryTeacherLessons(orgId, params.getTeacherIds(), new String[] { "lessonId" });
            if (CollectionUtils.isNotEmpty(teacherLessons)) {
                lessonIds = BaseUtils.getPropertiesList(teacherLessons, "lessonId");
            }
        }

        // The org account number, not orgId, is the key used to find the org's deleted courses,
        // whose ids are passed on to the lesson query.
        Long number = orgAccountDao.getById(orgId.intValue(), "number").getNumber().longValue();
        // 已删除课程
        List<Long> delIds = Lists.transform(orgCourseDao.getCoursesByOrgNumber(number, DeleteStatus.DELETED.getValue(), "id"), new Function<OrgCourse, Long>() {
            @Override
            public Long apply(OrgCourse input) {
                return input.getId();
            }
        });

        List<OrgClassLesson> lessons = orgClassLessonDao.getOrgClassLessonByParams(delIds, orgId, params, lessonIds, pageDto);
        List<LessonScheduleInfoDto> data = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(lessons)) {
            ListLessonResponseDto ret = wrap(orgId, lessons);
            List<LessonResponseDto> result = ret.getList();
            LessonScheduleInfoDto item = null;
            if (CollectionUtils.isNotEmpty(result)) {
                Set<Long> roomIds = BaseUtils.getPropertiesList(result, "roomId");
                Map<Long, OrgClassRoom> roomCache = getAndCachedClassRoom(roomIds);
                // 设定课程状态
                Date now = new Date();
                Set<Long> courseIds = BaseUtils.getPropertiesList(result, "courseId");
                Map<Long, Integer> cache = getAndCachedFinishedLessonCount(orgId, courseIds);

                List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds);
                Map<Long, OrgCourse> map = Maps.newHashMap();
                for (OrgCourse course : courseList) {
                    map.put(course.getId(), course);
                }
                for (LessonResponseDto dto : result) {
                    // 1v1 lessons with no students are skipped before the course-type filter, so
                    // they never appear whatever type is requested.
                    if (map.get(dto.getCourseId()).getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode() && dto.getStudentCount() == 0) {
                        continue;// 如果是1v1课程，但是没有学生则不显示
                    }
                    if (params.getCourseType() == null || (params.getCourseType() != null && map.get(dto.getCourseId()).getCourseType() == params.getCourseType())) {
                        Long courseId = dto.getCourseId();
                        item = new LessonScheduleInfoDto();
                        item.setEndTime(dto.getLessonEndTime().getTime());
                        item.setStartTime(dto.getLessonStartTime().getTime());
                        item.setLessonId(dto.getLessonId());
                        item.setRoomId(dto.getRoomId());
                        item.setLessonName(dto.getLessonName());
                        if (dto.getRoomId() != null && dto.getRoomId() > 0) {
                            item.setRoomName(dto.getRoomName());
                        } else {
                            item.setRoomName("未设置");
                        }
                        item.setStudentCount(dto.getStudentCount());
                        item.setTeacherId(dto.getTeacherId());
                        if (dto.getTeacherId() != null && dto.getTeacherId() > 0) {
                            item.setTeacherName(dto.getTeacherName());
                        } else {
                            item.setTeacherName("未设置");
                        }
                        item.setCourseId(courseId);
                        item.setCourseName(dto.getCourseName());
                        item.setTotalStudents(dto.getStudentCount());
                        item.setIndex(dto.getIndex());

                        // A lesson counts as ongoing from its exact start through its exact end.
                        // It is finished only strictly after the end time.
                        if (now.before(dto.getLessonStartTime())) {
                            item.setLessonStatus(LessonStatus.UN_START.getStatus());
                        } else if (now.after(dto.getLessonEndTime())) {
                            item.setLessonStatus(LessonStatus.FINISHED.getStatus());
                        } else {
                            item.setLessonStatus(LessonStatus.ONGOING.getStatus());
                        }
                        if (cache.containsKey(courseId)) {
                            item.setFinishedLessons(cache.get(courseId));
                        }
                        item.setCourseType(dto.getCourseType() == null ? CourseTypeEnum.COURSE_TYPE_CLASS.getCode() : dto.getCourseType());
                        long roomId = dto.getRoomId();
                        // Capacity is set only for rooms found by getAndCachedClassRoom, so items
                        // for unknown or unset rooms keep the default capacity.
                        if (roomCache.containsKey(dto.getRoomId())) {
                            item.setRoomCapacity(roomCache.containsKey(roomId) ? roomCache.get(roomId).getRoomSize().intValue() : 0);
                        }
                        data.add(item);
                    }
                }
                // buildConflictInfo must run before this filter because it is what sets isConflict
                // on every item.
                if (CollectionUtils.isNotEmpty(data)) {
                    buildConflictInfo(orgId, params.getStartTime(), params.getEndTime(), data);
                    List<LessonScheduleInfoDto> tempList = Lists.newArrayList();
                    for (LessonScheduleInfoDto dto : data) {
                        // When only conflicting lessons are requested, items marked FALSE are
                        // dropped. Any other isConflict value keeps the whole list.
                        if (params.getIsConflict() == BizConf.TRUE.intValue() && dto.getIsConflict() == BizConf.FALSE.intValue()) {
                            continue;
                        }
                        tempList.add(dto);
                    }
                    log.info("end buildConflictInfo orgId:{},params={},data.size={},tempList.size={}", orgId, params, data.size(), tempList.size());
                    data = tempList;
                }
            }

        }
        log.info("queryCourseLessonsByCourseId.orgId:{}, params:{}, data:{}", orgId, params, data);
        return data;
    }

    /**
     * Sets isConflict and conflictInfo on every item in place. conflictInfo is null when there is
     * no conflict. Conflicts are looked up by teacher and room over the whole time range, so
     * lessons outside this list can also make an item conflict.
     */
    private void buildConflictInfo(Long orgId, Long startTime, Long endTime, List<LessonScheduleInfoDto> lessonScheduleDto) {
        Set<Long> teacherIdSet = Sets.newHashSet();
        Set<Long> roomIdSet = Sets.newHashSet();
        boolean needFindTime = false;
        // If either bound is missing, both are widened to span every lesson in the list. A
        // supplied start is lowered to the earliest lesson start, and a supplied end is raised to
        // the latest lesson end.
        if (startTime == null || endTime == null) {
            needFindTime = true;
        }
        // Must return before the Date construction below. With no lessons and a null bound,
        // startTime or endTime would still be null when unboxed.
        if (CollectionUtils.isEmpty(lessonScheduleDto)) {
            return;
        }
        for (LessonScheduleInfoDto dto : lessonScheduleDto) {
            if (dto.getTeacherId() != null && dto.getTeacherId() > 0) {
                teacherIdSet.add(dto.getTeacherId());
            }
            if (dto.getRoomId() != null && dto.getRoomId() > 0) {
                roomIdSet.add(dto.getRoomId());
            }
            if (needFindTime) {
                if (startTime == null || startTime > dto.getStartTime()) {
                    startTime = dto.getStartTime();
                }
                if (endTime == null || (endTime < dto.getEndTime())) {
                    endTime = dto.getEndTime();
                }
            }
        }

        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        // 查询冲突情况 person —— conflict : list
        Map<Long, List<OrgLessonConflict>> teacherConflictMap = orgLessonConflictDao.queryConfilctByTeacherIdsAndTimeRange(orgId, teacherIdSet, startDate,
                endDate);
        Map<Long, List<OrgLessonConflict>> roomConflictMap = orgLessonConflictDao.queryConfilctByClassRoomIdsAndTimeRange(orgId, roomIdSet, startDate, endDate);

        // 进行检查，是否有冲突课件
        Map<Long, Integer> lessonTeacherConflictCount = checkConflictCount(teacherConflictMap);
        log.info("finish build lessonTeacherConflictCount,orgId={},result={}", orgId, lessonTeacherConflictCount);
        Map<Long, Integer> lessonRoomConflictCount = checkConflictCount(roomConflictMap);
        log.info("finish build lessonRoomConflictCount,orgId={},result={}", orgId, lessonRoomConflictCount);
        for (LessonScheduleInfoDto dto : lessonScheduleDto) {
            LessonConflictEnum conflict = LessonConflictEnum.NO_CONFLICT;

            Integer teacherConflictNum = lessonTeacherConflictCount.get(dto.getLessonId());
            if (teacherConflictNum == null) {
                teacherConflictNum = 0;
            }
            Integer roomConflictNum = lessonRoomConflictCount.get(dto.getLessonId());
            if (roomConflictNum == null) {
                roomConflictNum = 0;
            }
            // Precedence is both, then teacher only, then room only. Any positive count marks the
            // lesson as conflicting.
            if (teacherConflictNum > 0 && roomConflictNum > 0) {
                conflict = LessonConflictEnum.TEACHER_AND_ROOM;
            } else if (teacherConflictNum > 0) {
                conflict = LessonConflictEnum.TEACHER;
            } else if (roomConflictNum > 0) {
                conflict = LessonConflictEnum.ROOM;
            }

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
    }

    /**
     * Returns lessonId to the number of other lessons it overlaps within the same list. Lessons
     * that overlap nothing are absent from the map, not zero. An empty input map gives an empty
     * result.
     */
    public Map<Long, Integer> checkConflictCount(Map<Long, List<OrgLessonConflict>> conflictMap) {
        Map<Long, Integer> conflictLessonCountMap = Maps.newHashMap();
        for (List<OrgLessonConflict> list : conflictMap.values()) {
            int size = list.size();
            // Compares every pair in one person's or one room's list, so cost grows with the
            // square of the list size. Each overlapping pair adds one to both lessons. For
            // example, with A 9:00-10:00, B 9:30-10:30 and C 10:00-11:00, the counts are A=1, B=2,
            // C=1.
            for (int i = 0; i < size - 1; i++) {
                OrgLessonConflict conflict = list.get(i);
                for (int j = i + 1; j < size; j++) {
                    OrgLessonConflict temp = list.get(j);
                    // Two lessons overlap only when each starts before the other ends, so
                    // back-to-back lessons sharing a boundary (10:00 end, 10:00 start) are not a
                    // conflict.
                    if (conflict.getEndTime().getTime() > temp.getStartTime().getTime() && conflict.getStartTime().getTime() < temp.getEndTime().getTime()) {
                        Integer count = conflictLessonCountMap.get(conflict.getLessonId());
                        if (count == null) {
                            count = new Integer(0);
                        }
                        conflictLessonCountMap.put(conflict.getLessonId(), ++count);

                        count = conflictLessonCountMap.get(temp.getLessonId());
                        if (count == null) {
                            count = new Integer(0);
                        }
                        conflictLessonCountMap.put(temp.getLessonId(), ++count);
                    }
                }
            }
        }
        return conflictLessonCountMap;
    }

    Map<Long, Integer> getAndCachedFinishedLessonCount(Long orgId, Collection<Long> courseIds) {
        Map<Long, Integer> cache = Maps.newHashMap();
        // Skips the DAO call for an empty id collection. Callers always get a map, never null.
        if (CollectionUtils.isNotEmpty(courseIds)) {
            cache = orgClassLessonDao.getFinishLessonCount(orgId, courseIds, DeleteStatus.NORMAL.getValue());
        }
        return cache;
    }

}
