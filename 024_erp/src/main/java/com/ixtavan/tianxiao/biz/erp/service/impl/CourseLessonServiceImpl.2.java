package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.dto.request.ListLessonsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonTimeTableResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.ListLessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.common.api.FilterSoftDelTeacherService;
import com.ixtavan.tianxiao.sal.course.service.CourseStudentService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseListService;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeType;
import com.ixtavan.tianxiao.sal.teacher.api.OrgTeacherService;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
    private TeacherDao teacherDao;
    @Resource
    private OrgClassRoomDao orgClassRoomDao;
    @Resource
    private OrgLessonCommentDao orgLessonCommentDao;
    @Resource
    private OrgCourseListService orgCourseListService;
    @Resource
    private CourseStudentService courseStudentService;
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private FilterSoftDelTeacherService filterSoftDelTeacherService;
    @Autowired
    private OrgCourseTeacherDao courseTeacherDao;
    @Autowired
    private OrgTeacherService teacherService;

    @Override
    @Transactional(readOnly = true)
    public ListLessonResponseDto listSignInLessons(Long orgId, ListLessonsRequestDto params) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();
        Map<Long, Long> lessonIdTeacherIdMap = new HashMap<Long, Long>();
        List<OrgClassLesson> lessons = querySignInLesson(orgId, lessonIdTeacherIdMap, params, true);
        ListLessonResponseDto result = new ListLessonResponseDto();
        if (CollectionUtils.isNotEmpty(lessons)) {
            Collections.sort(lessons, new Comparator<OrgClassLesson>() {
                @Override
                public int compare(OrgClassLesson o1, OrgClassLesson o2) {
                    // Sorts ascending by lesson number. Every lesson must have a non-null number.
                    return o1.getNumber().compareTo(o2.getNumber());
                }
            });

            for (OrgClassLesson lesson : lessons) {
                courseIds.add(lesson.getCourseId());
                roomIds.add(lesson.getRoomId());
                lessonIds.add(lesson.getId());
            }

            Map<Long, OrgCourse> courseMap = Maps.newHashMap();
            courseMap = this.getOrgCourseMap(orgId, courseIds);

            Map<Long, String> lessonIdTeacherNameMap = Maps.newHashMap();
            if (params.isNeedTeacherName()) {
                lessonIdTeacherNameMap = this.getLessonIdTeacherName(orgId, lessonIds, lessonIdTeacherIdMap);
            }
            Map<Long, OrgClassRoom> classRoomMap = Maps.newHashMap();
            if (params.isNeedRoomName()) {
                classRoomMap = this.getOrgClassRoomMap(roomIds);
            }
            Map<Long, Integer> studentCountMap = orgStudentLessonDao
                    .queryLessonStudentCountMap(orgId, lessonIds);
            Map<Long, Integer> signStudentCountMap = Maps.newHashMap();
            Map<Long, Integer> signedStudentCountMap = Maps.newHashMap();
            // Lesson-wide sign counts are loaded only for the general view. When one student's
            // sign status is requested, that student's status and comment counts are loaded
            // instead.
            if (!params.isNeedStudentSignStatus() && params.isNeedSignInfo()) {
                signStudentCountMap = orgLessonSignDao.querySignLessonStudentCountMap(orgId, lessonIds);
                signedStudentCountMap = orgLessonSignDao.querySignedLessonStudentCountMap(orgId, lessonIds);
            }
            Map<Long, Integer> commentCount = Maps.newHashMap();
            Map<Long, Integer> lessonSignStatus = Maps.newHashMap();
            if (params.isNeedStudentSignStatus()) {
                // A positive studentId is required whenever per-student sign status is requested.
                Preconditions.checkArgument(params.getStudentId() != null && params.getStudentId() > 0L,
                        "学生ID不正确");
                Long userId = orgStudentDao.getUserId(params.getStudentId());
                commentCount = orgLessonCommentDao.getLessonCommentCountMap(lessonIds, orgId, userId, null,
                        UserRole.STUDENT.getRole(), false);
                List<OrgLessonSign> lessonSign = orgLessonSignDao.getStudentSign(orgId, userId,
                        UserRole.STUDENT.getRole(), lessonIds, new String[] { "lessonId", "status" });
                if (CollectionUtils.isNotEmpty(lessonSign)) {
                    lessonSignStatus = CollectorUtil.collectMap(lessonSign,
                            new Function<OrgLessonSign, Long>() {
                                @Override
                                public Long apply(OrgLessonSign input) {
                                    return input.getLessonId();
                                }
                            },
                            new Function<OrgLessonSign, Integer>() {
                                @Override
                                public Integer apply(OrgLessonSign input) {
                                    return input.getStatus();
                                }
                            });
                    log.debug("student lesson sign:{}", lessonSignStatus);
                }
            }
            result = this.buildListLessonResponseDto(lessons, courseMap, lessonIdTeacherNameMap, classRoomMap,
                    studentCountMap, signStudentCountMap, signedStudentCountMap, commentCount, lessonSignStatus);
        } else {
            // With no lessons, the requested range is echoed back. If neither bound was given, the
            // first start time defaults to the current date.
            result.setFirstLessonStartTime(params.getFirstLessonStartTime());
            result.setLastLessonStartTime(params.getLastLessonStartTime());
            if (params.getFirstLessonStartTime() == null && params.getLastLessonStartTime() == null) {
                result.setFirstLessonStartTime(DateUtil.getCurrentDate());
            }
        }
        return result;
    }

    private Map<Long, String> getLessonIdTeacherName(Long orgId, Collection<Long> lessonIds, Map<Long, Long> lessonTeacherIdMap) {
        long start = System.currentTimeMillis();
        // An empty map means no teacher was known from the query, so each lesson's teacher is
        // looked up here.
        if (MapUtils.isEmpty(lessonTeacherIdMap)) {
            lessonTeacherIdMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
        }
        Map<Long, String> teacherNameMap = teacherDao.getTeacherRealNameMap(lessonTeacherIdMap.values());
        Map<Long, String> lessonIdTeacherNameMap = new HashMap<Long, String>(lessonTeacherIdMap.size());
        for (Long lessonId : lessonTeacherIdMap.keySet()) {
            String name = teacherNameMap.get(lessonTeacherIdMap.get(lessonId));
            // Lessons whose teacher has no real name are left out of the result.
            if (name != null) {
                lessonIdTeacherNameMap.put(lessonId, name);
            }
        }
        return lessonIdTeacherNameMap;
    }

    private List<OrgClassLesson> queryLesson(Long orgId, Map<Long, Long> lessonIdTeacherIdMap,
                                             ListLessonsRequestDto params, boolean isTimeTable, boolean includeDelCourse) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> teacherIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();
        if (params.getCourseId() != null) {
            courseIds.add(params.getCourseId());
        }
        // The staff visibility limit applies only when isTimeTable is true. queryTimeTable passes
        // false, so it reaches the lesson query without it.
        if (TianxiaoMContext.getTXCascadeId() != null && isTimeTable == true) {
            TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
            // A cascade id with no account behind it is rejected rather than treated as
            // unrestricted.
            if (txCascadeAccount == null) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
            }
            if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                handleStaffCourseIds(orgId, TianxiaoMContext.getTXCascadeId(), courseIds);
                if (CollectionUtils.isEmpty(courseIds)) {
                    return Collections.EMPTY_LIST;
                }
            }
        }
        if (params.getRoomId() != null) {
            roomIds.add(params.getRoomId());
        }
        if (params.getTeacherId() != null) {
            teacherIds.add(params.getTeacherId());
        }
        // A student with no lessons yields an empty list without querying lessons.
        if (params.getStudentId() != null) {
            lessonIds.addAll(courseStudentService.getStudentLessonIds(orgId, params.getStudentId()));
            if (CollectionUtils.isEmpty(lessonIds)) {
                return Collections.emptyList();
            }
        }
        // Reassigning the parameter replaces only the local reference, so the caller's map is
        // never filled. listSignInLessons and queryTimeTable therefore find their own map still
        // empty and look teachers up again through orgTeacherLessonDao.
        lessonIdTeacherIdMap = this.queryLessonIdByTeacherId(orgId, teacherIds);
        // A teacher filter that matches no lessons ends the query with an empty list.
        if (CollectionUtils.isNotEmpty(teacherIds) && lessonIdTeacherIdMap.isEmpty()) {
            return Collections.emptyList();
        }
        // Student lessons and teacher lessons are merged into one set, not intersected.
        lessonIds.addAll(lessonIdTeacherIdMap.keySet());
        Date startTime = params.getStartTime();
        Date endTime = params.getEndTime();
        if (isTimeTable) {
            // The timetable mode filters on the first and last lesson start bounds instead of
            // startTime and endTime.
            startTime = params.getFirstLessonStartTime();
            endTime = params.getLastLessonStartTime();
        }
        List<Long> notInCourseIds = null;

        OrgAccount orgAccount = orgAccountDao.getById(orgId, "number");
        Long number = orgAccount.getNumber().longValue();
        // Lists.transform gives a lazy view, so the id function runs on every read of
        // notInCourseIds. The ids are the org's deleted courses, found by the org number rather
        // than the org id.
        notInCourseIds = Lists.transform(orgCourseDao.getCoursesByOrgNumber(number, DeleteStatus.DELETED.getValue(),
                new String []{"id", "courseType"}), new Function<OrgCourse, Long>() {
            @Override
            public Long apply(OrgCourse input) {
                return input.getId();
            }
        });

        List<OrgClassLesson> lessons = orgClassLessonDao.queryLessons(notInCourseIds, orgId, courseIds, roomIds, lessonIds, startTime, endTime,
                params.getPageDto(), null);
        return lessons;
    }

    /*
     * 查询员工可见的课程id
     */
    @Override
    @Transactional(readOnly = true)
    public void handleStaffCourseIds(Long orgId, Integer cascadeId, Set<Long> courseIds) {
        Set<Long> courseIdSet = new HashSet<>();
        List<Long> tmpIds = orgCourseDao.getCourseIdsByCascadeId(cascadeId, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(),
                null);
        courseIdSet.addAll(tmpIds);
        Long teacherId = teacherService.getUserIdByCascadeId(orgId, cascadeId);
        if (teacherId != null) {
            courseIdSet.addAll(courseTeacherDao.getCourseIdByTeacherId(teacherId));
        }

        // With no requested courses, the set becomes every course the staff account can see. If
        // any requested course is outside that scope, the set is cleared, and callers then return
        // an empty list. Example: visible {1,2,3}, request {2} keeps {2}; request {2,4} clears to
        // {}.
        if (CollectionUtils.isEmpty(courseIds)) {
            courseIds.addAll(courseIdSet);
        } else if (!courseIdSet.containsAll(courseIds)) {
            courseIds.clear();
        }
        log.debug("after set courseIds:{}", courseIds);
    }

    private List<OrgClassLesson> querySignInLesson(Long orgId, Map<Long, Long> lessonIdTeacherIdMap,
                                                   ListLessonsRequestDto params, boolean isTimeTable) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Set<Long> teacherIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();

        OrgAccount orgAccount = orgAccountDao.getById(orgId, "number");
        Long number = orgAccount.getNumber().longValue();
        // Lazy view of the ids of the org's deleted courses. It is used both to drop a deleted
        // requested course and to exclude deleted courses from the query.
        List<Long> delCourseIds = Lists.transform(orgCourseDao.getCoursesByOrgNumber(number, DeleteStatus.DELETED.getValue(),
                new String[] {"id"}),new Function<OrgCourse, Long>() {
                    @Override
                    public Long apply(OrgCourse input) {
                        return input.getId();
                    }
                });

        if (params.getCourseId() != null) {
            courseIds.add(params.getCourseId());
            // A requested course that is deleted leaves the set empty here. For a staff account,
            // handleStaffCourseIds then widens it to every visible course instead of returning
            // nothing.
            courseIds.removeAll(delCourseIds);
        }
        if (TianxiaoMContext.getTXCascadeId() != null) {
            TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
            // A cascade id with no account behind it is rejected rather than treated as
            // unrestricted.
            if (txCascadeAccount == null) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
            }
            if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                handleStaffCourseIds(orgId, TianxiaoMContext.getTXCascadeId(), courseIds);
                if (CollectionUtils.isEmpty(courseIds)) {
                    return Collections.EMPTY_LIST;
                }
            }
        }
        if (params.getRoomId() != null) {
            roomIds.add(params.getRoomId());
        }
        if (params.getTeacherId() != null) {
            teacherIds.add(params.getTeacherId());
        }
        // A student with no lessons yields an empty list without querying lessons.
        if (params.getStudentId() != null) {
            lessonIds.addAll(courseStudentService.getStudentLessonIds(orgId, params.getStudentId()));
            if (CollectionUtils.isEmpty(lessonIds)) {
                return Collections.emptyList();
            }
        }
        // Reassigning the parameter replaces only the local reference, so the caller's map is
        // never filled. getLessonIdTeacherName then sees it empty and queries the teacher of each
        // lesson itself.
        lessonIdTeacherIdMap = this.queryLessonIdByTeacherId(orgId, teacherIds);
        // A teacher filter that matches no lessons ends the query with an empty list.
        if (CollectionUtils.isNotEmpty(teacherIds) && lessonIdTeacherIdMap.isEmpty()) {
            return Collections.emptyList();
        }
        // Student lessons and teacher lessons are merged into one set, not intersected.
        lessonIds.addAll(lessonIdTeacherIdMap.keySet());
        Date startTime = params.getStartTime();
        Date endTime = params.getEndTime();
        if (isTimeTable) {
            // The timetable mode filters on the first and last lesson start bounds instead of
            // startTime and endTime. listSignInLessons always passes true.
            startTime = params.getFirstLessonStartTime();
            endTime = params.getLastLessonStartTime();
        }

        List<OrgClassLesson> lessons = orgClassLessonDao.querySignInLessons(orgId, courseIds, delCourseIds,roomIds,
                lessonIds, startTime, endTime, params.getPageDto(), params.getLessonId());
        return lessons;
    }

    @Override
    @Transactional(readOnly = true)
    public List<LessonTimeTableResponseDto> queryTimeTable(Long orgId, ListLessonsRequestDto params) {
        Preconditions.checkArgument(params.getStartTime() != null && params.getEndTime() != null,
                "start time or end time is null");
        // The end time must be strictly after the start time; equal times are rejected.
        Preconditions.checkArgument(params.getEndTime().after(params.getStartTime()), "time condition error");
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> roomIds = Sets.newHashSet();
        Map<Long, Long> lessonIdTeacherIdMap = new HashMap<Long, Long>();
        List<OrgClassLesson> lessons = queryLesson(orgId, lessonIdTeacherIdMap, params, false, false);
        if (CollectionUtils.isNotEmpty(lessons)) {
            Set<Long> lessonIds = Sets.newHashSet();
            for (OrgClassLesson lesson : lessons) {
                courseIds.add(lesson.getCourseId());
                roomIds.add(lesson.getRoomId());
                lessonIds.add(lesson.getId());
            }
            // Teacher ids are always looked up here, because queryLesson never fills this map.
            if (lessonIdTeacherIdMap.isEmpty()) {
                lessonIdTeacherIdMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
                log.debug("query lessonId teacherId map:{}by lessonIds:{}", lessonIdTeacherIdMap, lessonIds);
            }
            Map<Long, OrgCourse> courseMap = this.getOrgCourseMap(orgId, courseIds);
            Map<Long, String> teacherNameMap = teacherDao.getTeacherRealNameMap(lessonIdTeacherIdMap.values());
            // keySet is a view of teacherNameMap, so any removal made through it also drops that
            // teacher's name from the map.
            Collection<Long> orgCourseTeacherUserIds = teacherNameMap.keySet();
            filterSoftDelTeacherService.filterOrgCourseTeacherWithUserIds(orgId, orgCourseTeacherUserIds);
            Map<Long, OrgClassRoom> classRoomMap = this.getOrgClassRoomMap(roomIds);
            List<LessonTimeTableResponseDto> result = Lists.newArrayList();
            Date currentDate = new Date();

            for (OrgClassLesson lesson : lessons) {
                Long teacherId = lessonIdTeacherIdMap.get(lesson.getId());
                String teacherName = "";
                // A lesson that has already ended always shows its teacher name. A lesson still
                // running or upcoming shows it only if the teacher remains in
                // orgCourseTeacherUserIds after the filter above.
                boolean needShow = (orgCourseTeacherUserIds.contains(teacherId) || lesson.getEndTime().compareTo(currentDate) < 0);
                if (needShow) {
                    teacherName = teacherNameMap.get(teacherId);
                }
                OrgCourse tempCourse = courseMap.get(lesson.getCourseId());
                // Deleted courses are skipped. A courseType filter, when given, keeps only lessons
                // of that course type.
                if (tempCourse != null && tempCourse.getIsDel()==0 && (params.getCourseType()==null || params.getCourseType()==tempCourse.getCourseType())) {
                    LessonTimeTableResponseDto dto = this.buildTimeTableDto(lesson, tempCourse, classRoomMap.get(lesson.getRoomId()), teacherId, teacherName);
                    result.add(dto);
                }
            }
            return result;
        }
        return Collections.emptyList();
    }

    private Map<Long, OrgClassRoom> getOrgClassRoomMap(Collection<Long> roomIds) {
        // Only these columns are loaded, so other room fields stay unset.
        List<OrgClassRoom> classRooms = orgClassRoomDao.getByIds(roomIds, "id", "roomName", "roomSize", "recycleStatus");
        return CollectorUtil.collectMap(classRooms, new Function<OrgClassRoom, Long>() {
            @Override
            public Long apply(OrgClassRoom input) {
                return input.getId();
            }
        });
    }

    private Map<Long, OrgCourse> getOrgCourseMap(Long orgId, Collection<Long> courseIds) {
        // Only these columns are loaded; isDel and courseType are what queryTimeTable filters on.
        List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds, "id", "cover", "name", "color", "isDel",
                "courseType");
        // Called for its effect on courseList; the returned value is not used.
        orgCourseListService.getCourseList(courseList, orgId, false, false, false, false, false, false, false);
        return CollectorUtil.collectMap(courseList, new Function<OrgCourse, Long>() {
            @Override
            public Long apply(OrgCourse input) {
                return input.getId();
            }
        });
    }

}
