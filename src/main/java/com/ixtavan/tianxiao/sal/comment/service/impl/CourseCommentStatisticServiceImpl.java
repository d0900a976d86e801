/*
 * Builds comment statistics for an organisation's class courses from database lookups and, for
 * weekly figures, an Elasticsearch-backed queryer. Each method starts the same way: when cascadeId
 * is positive and its account type is EMPLOYEE, it gathers that account's own classes and the
 * lessons or courses of the matching teacher record, and returns an empty list if nothing is
 * found. The two course-level methods also take an optional search key that selects courses by
 * teacher or course name, and they exclude deleted or finished courses. The surviving page of
 * course ids is then enriched in bulk with names, teacher names and avatars, and counts. No state
 * is kept between calls beyond the injected collaborators.
 */
package com.ixtavan.tianxiao.sal.comment.service.impl;

import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.sal.comment.dto.ClassBasicDto;
import com.ixtavan.tianxiao.sal.comment.dto.LessonBasicDto;
import com.ixtavan.tianxiao.sal.comment.dto.response.CommentCourseStatisticData;
import com.ixtavan.tianxiao.sal.comment.dto.response.CommentUserDto;
import com.ixtavan.tianxiao.sal.comment.service.CourseCommentStatisticService;
import com.ixtavan.tianxiao.sal.common.api.OrgTeacherApiService;
import com.ixtavan.tianxiao.sal.elastic.dto.CourseCommentStatistic;
import com.ixtavan.tianxiao.sal.elastic.service.CourseCommentStatisticEsQueryer;
import com.ixtavan.tianxiao.sal.elastic.service.OrgTeacherDocumentQueryService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CourseCommentStatisticServiceImpl implements CourseCommentStatisticService {

    private static final Logger log = LoggerFactory.getLogger(CourseCommentStatisticServiceImpl.class);
    /**
     * Source of the weekly course comment aggregates; getByParams queries it twice per call, once
     * for the current week and once for the previous one.
     */
    @Autowired
    private CourseCommentStatisticEsQueryer courseCommentStatisticEsQueryer;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgCourseTeacherDao orgCourseTeacherDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgTeacherDocumentQueryService orgTeacherDocumentQueryService;
    @Autowired
    private OrgTeacherApiService orgTeacherApiService;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    @Autowired
    private TxCascadeCredentialService txCascadeCredentialService;
    @Autowired
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Autowired
    private OrgStudentCourseDao orgStudentCourseDao;
    /**
     * Resolves the cascade account's type, which decides whether results are narrowed to an
     * employee's own classes and lessons.
     */
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;

    /**
     * Lists a class's uncommented lessons, each with how many of its students still lack a teacher
     * comment. For an employee account the lookup is limited to lessons of the account's own
     * classes plus lessons assigned to its teacher record; other accounts pass an empty lesson-id
     * set.
     */
    @Override
    public List<LessonBasicDto> listUncommentedLessonsByClass(Long orgId, Long cascadeId, Long classId) {
        List<LessonBasicDto> result = Lists.newArrayList();
        Set<Long> lessonIds = Sets.newHashSet();
        // cascadeId is unboxed here, so it must not be null; zero or a negative value skips the
        // employee narrowing altogether.
        if (cascadeId > 0) {
            //如果是老师角色，需要使用该老师的课程进行统计用于满足
            RoleType roleType = RoleType.getRoleType(txCascadeAccountDao.getAccountTypeById(cascadeId));
            if (roleType == RoleType.EMPLOYEE) {
                // Class ids come from the cascade account itself, separately from the teacher
                // record looked up next, so an account without a teacher record still sees its own
                // classes' lessons.
                List<Long> classIds = orgCourseDao.getCourseIdsByCascadeId(cascadeId.intValue(), null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
                OrgTeacher orgTeacher = txCascadeCredentialService.getTeacherByAccount(orgId, cascadeId.intValue());
                log.info("statistic find teacher:{} ", orgTeacher);
                lessonIds.addAll(orgClassLessonDao.getLessonIdsByClassIdsAndTime(orgId, classIds, null, null));
                if (null != orgTeacher) {
                    // The Set merges lessons reached both ways, so a lesson of an owned class that
                    // the teacher is also assigned to appears once.
                    lessonIds.addAll(orgTeacherLessonDao.listLessonIdByTeacher(orgId, orgTeacher.getUserId()));
                }
                // Returning here keeps an employee with no lessons from reaching the DAO with an
                // empty set, which is what non-employee callers pass.
                if (CollectionUtils.isEmpty(lessonIds)) {
                    return result;
                }
            }
        }
        // classId is wrapped in a one-element list; lessonIds is empty unless the employee branch
        // filled it.
        List<OrgClassLesson> lessons = orgClassLessonDao.getUncommentedLessons(orgId, lessonIds, Lists.newArrayList(classId));
        for (OrgClassLesson lesson : lessons) {
            LessonBasicDto dto = new LessonBasicDto();
            dto.setClassId(lesson.getCourseId());
            dto.setLessonId(lesson.getId());
            dto.setIndex(lesson.getNumber());
            dto.setStartTime(lesson.getStartTime());
            dto.setEndTime(lesson.getEndTime());
            // Remaining comments per lesson: for example 30 students and 12 teacher comments give
            // a leftCount of 18.
            dto.setLeftCount(lesson.getStudentCount() - lesson.getTeacherCommentCount());
            result.add(dto);
        }
        return result;
    }

    /**
     * Returns one page of classes, as chosen by the lesson grouping query at the current time,
     * enriched with class name, teachers, lesson count and student count. Search filtering runs
     * before the employee narrowing, and either can end the call early with an empty list.
     */
    @Override
    public List<ClassBasicDto> listUncommentedClasses(Long orgId, Long cascadeId, String searchKey, PageDto pageDto) {
        Set<Long> lessonIds = Sets.newHashSet();
        Set<Long> classIds = Sets.newHashSet();
        Set<Long> notInClassIds = Sets.newHashSet();
        List<ClassBasicDto> result = Lists.newArrayList();

        // Only the number column of the org account is loaded; the org number, not orgId, keys the
        // course-name search and the deleted-or-finished lookup, and the account is dereferenced
        // directly, so it must exist.
        Long orgNumber = orgAccountDao.getById(orgId, new String[]{"number"}).getNumber().longValue();
        // A non-blank key collects classes taught by teachers whose documents match it plus class
        // courses whose name matches; a blank key leaves classIds empty.
        if (StringUtils.isNotBlank(searchKey)) {
            //todo 为什么不直接根据teacher的课程id查询
            List<Long> teacherUserIds = orgTeacherDocumentQueryService.quertTeacherUserIds(orgId, searchKey);
            classIds.addAll(orgCourseTeacherDao.getCourseIdsByteacherIds(teacherUserIds));
            classIds.addAll(orgCourseDao.getCourseIdsByOrgNumberAndCourseName(orgNumber, searchKey, null, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null));
            // No match for the search key means no result, before any role check runs.
            if (CollectionUtils.isEmpty(classIds)) {
                return Lists.newArrayList();
            }
        }
        if (cascadeId > 0) {
            //如果是老师角色，需要使用该老师的课程进行统计用于满足
            RoleType roleType = RoleType.getRoleType(txCascadeAccountDao.getAccountTypeById(cascadeId));
            if (roleType == RoleType.EMPLOYEE) {
                List<Long> classIdsCascade = orgCourseDao.getCourseIdsByCascadeId(cascadeId.intValue(), null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
                // Unlike the search branch, the employee's own classes contribute lesson ids
                // rather than class ids, so classIds keeps holding only search matches.
                lessonIds.addAll(orgClassLessonDao.getLessonIdsByClassIdsAndTime(orgId, classIdsCascade, null, null));
                OrgTeacher orgTeacher = txCascadeCredentialService.getTeacherByAccount(orgId, cascadeId.intValue());
                log.info("statistic find teacher:{} ", orgTeacher);
                if (null != orgTeacher) {
                    lessonIds.addAll(orgTeacherLessonDao.listLessonIdByTeacher(orgId, orgTeacher.getUserId()));
                }
                if (CollectionUtils.isEmpty(lessonIds)) {
                    return result;
                }
            }
        }
        // Deleted or finished courses are excluded whatever the role or search key.
        notInClassIds.addAll(orgCourseDao.getDeletedOrFinishedCourseIdsByOrgNumber(orgNumber));
        // Lesson ids, excluded ids and search class ids go in together with the current time and
        // the paging; the returned course ids fix both which classes appear and their order in the
        // result.
        List<Long> resultClassIds = orgClassLessonDao.groupCourseIdByParams(orgId, lessonIds, notInClassIds, classIds, null, new Date(), pageDto);
        log.info("resultClassIds:{} ", resultClassIds);
        // Each enrichment map is fetched once for the whole page rather than per class.
        Map<Long, List<Long>> courseIdTeacherListMap = orgCourseTeacherDao.getTeacherMap(resultClassIds);
        // Reducing with ListUtils.union concatenates every course's teacher list into one, keeping
        // duplicates for teachers shared by courses; an empty map yields an empty list.
        Map<Long, TwoTuple<String, String>> teacherMap = orgTeacherApiService.getNameAndAvatarByUserIds(orgId,
                courseIdTeacherListMap.values().stream().reduce((longs, longs2) -> ListUtils.union(longs, longs2)).orElse(Lists.newArrayList()));
        Map<Long, String> courseNameMap = orgCourseDao.getCourseNameMap(resultClassIds);
        Map<Long, Integer> lessonCountMap = orgClassLessonDao.getLessonCount(orgId, resultClassIds, DeleteStatus.NORMAL.getValue());
        Map<Long, Integer> studentCountMap = orgStudentCourseDao.mapStudentCount(resultClassIds);
        for (Long classId : resultClassIds) {
            ClassBasicDto dto = new ClassBasicDto();
            dto.setClassId(classId);
            dto.setClassName(courseNameMap.get(classId));
            List<CommentUserDto> teachers = Lists.newArrayList();
            // A class without teacher rows gets an empty teacher list.
            for (Long teacherUserId : courseIdTeacherListMap.getOrDefault(classId, Lists.newArrayList())) {
                CommentUserDto teacher = new CommentUserDto();
                // Teachers the API service does not return still appear, with empty name and
                // avatar.
                TwoTuple<String, String> tuple = teacherMap.getOrDefault(teacherUserId, new TwoTuple<>("", ""));
                teacher.setId(teacherUserId);
                teacher.setName(tuple.getFirst());
                teacher.setAvatarUrl(tuple.getSecond());
                teachers.add(teacher);
            }
            dto.setTeachers(teachers);
            // Missing counts default to 0, while a missing class name stays null.
            dto.setLessonCount(lessonCountMap.getOrDefault(classId, 0));
            dto.setStudentCount(studentCountMap.getOrDefault(classId, 0));
            result.add(dto);
        }
        return result;
    }

    /**
     * Returns one page of weekly comment statistics per class course: comment ratios, average
     * score, its change against the previous week and the most recently ended lesson. Course ids
     * are narrowed by role and search before the current week is queried; the previous week is
     * then fetched only for the courses that page returned.
     */
    @Override
    public List<CommentCourseStatisticData> getByParams(Long orgId, Long cascadeId, TimeRange timeRange, Integer order, String searchKey,
                                                        PageDto pageDto) {
        List<CommentCourseStatisticData> result = Lists.newArrayList();
        Set<Long> courseIds = Sets.newHashSet();
        Long orgNumber = orgAccountDao.getById(orgId, new String[]{"number"}).getNumber().longValue();
        // Computed once and applied to the employee set, the search set and both statistic
        // queries.
        List<Long> notInCourseIds = orgCourseDao.getDeletedOrFinishedCourseIdsByOrgNumber(orgNumber);
        // Same unboxing precondition on cascadeId as in the list methods.
        if (cascadeId > 0) {
            //todo 提取一个方法
            RoleType roleType = RoleType.getRoleType(txCascadeAccountDao.getAccountTypeById(cascadeId));
            if (roleType == RoleType.EMPLOYEE) {
                courseIds.addAll(orgCourseDao.getCourseIdsByCascadeId(cascadeId.intValue(), null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null));
                OrgTeacher orgTeacher = txCascadeCredentialService.getTeacherByAccount(orgId, cascadeId.intValue());
                if (null != orgTeacher) {
                    courseIds.addAll(orgCourseTeacherDao.getCourseIdsByteacherIds(Lists.newArrayList(orgTeacher.getUserId())));
                }
                // Excluded courses are pruned before the emptiness check, so an employee whose
                // classes are all deleted or finished gets an empty list.
                courseIds.removeAll(notInCourseIds);
                if (CollectionUtils.isEmpty(courseIds)) {
                    return result;
                }
            }
        }
        if (StringUtils.isNotBlank(searchKey)) {
            Set<Long> courseIdsSearch = Sets.newHashSet();
            //todo 为什么不直接根据teacher的课程id查询
            List<Long> teacherUserIds = orgTeacherDocumentQueryService.quertTeacherUserIds(orgId, searchKey);
            courseIdsSearch.addAll(orgCourseTeacherDao.getCourseIdsByteacherIds(teacherUserIds));
            //注意课程名称写在下面
            courseIdsSearch.addAll(orgCourseDao.getCourseIdsByOrgNumberAndCourseName(orgNumber, searchKey, null, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null));
            // Pruned the same way as the employee set before its own emptiness check.
            courseIdsSearch.removeAll(notInCourseIds);
            if (CollectionUtils.isEmpty(courseIdsSearch)) {
                return Lists.newArrayList();
            }

            // For an employee courseIds is non-empty at this point, so the two sets are
            // intersected; for example own courses {1, 2, 3} and search matches {2, 5} leave {2}.
            // For other accounts courseIds is still empty and simply takes the search matches.
            if (CollectionUtils.isNotEmpty(courseIds)) {
                // SetUtils.intersection returns an unmodifiable view, and courseIds is only read
                // from here on.
                courseIds = SetUtils.intersection(courseIds, courseIdsSearch);
                if (CollectionUtils.isEmpty(courseIds)) {
                    return result;
                }
            } else {
                courseIds.addAll(courseIdsSearch);
            }
        }
        // Weekly statistics are keyed by the end of the week containing the range's end time.
        Date weekEnd = DateUtil.getEndOfWeek(timeRange.getEndTime());
        // The previous snapshot key is weekEnd shifted by getDiffDateTime(-7); weekStart serves as
        // last week's end key.
        Date weekStart = DateUtil.getDiffDateTime(weekEnd, -7);
        String weekEndStr = DateUtil.getStrByDate(weekEnd);
        String lastWeekEndStr = DateUtil.getStrByDate(weekStart);
        log.debug("weekEndStr:{} ", weekEndStr);
        // The current-week query applies order and the caller's paging, so commentStatistics holds
        // only this page, in the queryer's order.
        List<CourseCommentStatistic> commentStatistics =
                courseCommentStatisticEsQueryer.getCourseCommentStatistic(orgId, courseIds, notInCourseIds, weekEndStr, order, pageDto);
        // selectedCourseIds keeps that order and limits every later lookup to this page's courses.
        List<Long> selectedCourseIds = commentStatistics.stream()
                .map(courseCommentStatistic -> courseCommentStatistic.getCourseId())
                .collect(Collectors.toList());
        // Last week's figures are fetched only for courses on the current page, so both lists
        // cover the same courses; a first page of the same size holds them all.
        PageDto lastWeekPage = new PageDto();
        lastWeekPage.setPageSize(pageDto.getPageSize());
        List<CourseCommentStatistic> lastWeekCommentStatistics =
                courseCommentStatisticEsQueryer.getCourseCommentStatistic(orgId, selectedCourseIds, notInCourseIds, lastWeekEndStr, order, lastWeekPage);
        // Keyed by course id; if a course came back twice, the later entry wins.
        Map<Long, CourseCommentStatistic> lastWeekCommentStatisticMap = Maps.newHashMap();
        lastWeekCommentStatistics.stream().forEach(courseCommentStatistic -> {
            CourseCommentStatistic statistic = lastWeekCommentStatisticMap.put(courseCommentStatistic.getCourseId(), courseCommentStatistic);
        });

        // Teacher and name lookups use the same bulk pattern as listUncommentedClasses, including
        // empty name and avatar for unknown teachers.
        Map<Long, List<Long>> courseIdTeacherListMap = orgCourseTeacherDao.getTeacherMap(selectedCourseIds);
        //TODO: 获取所有在这人中的教师的信息
        Map<Long, TwoTuple<String, String>> teacherMap = orgTeacherApiService.getNameAndAvatarByUserIds(orgId,
                courseIdTeacherListMap.values().stream().reduce((longs, longs2) -> ListUtils.union(longs, longs2)).orElse(Lists.newArrayList()));
        Map<Long, String> courseNameMap = orgCourseDao.getCourseNameMap(selectedCourseIds);
        // Rows follow commentStatistics order; for each, the latest ended lesson id is fetched
        // with its own DAO call, so a page costs one such call per course.
        for (CourseCommentStatistic statistic : commentStatistics) {
            CommentCourseStatisticData data = new CommentCourseStatisticData();
            data.setClassId(statistic.getCourseId());
            data.setClassName(courseNameMap.get(statistic.getCourseId()));
            List<CommentUserDto> teachers = Lists.newArrayList();
            for (Long teacherUserId : courseIdTeacherListMap.getOrDefault(statistic.getCourseId(), Lists.newArrayList())) {
                CommentUserDto dto = new CommentUserDto();
                TwoTuple<String, String> tuple = teacherMap.getOrDefault(teacherUserId, new TwoTuple<>("", ""));
                dto.setId(teacherUserId);
                dto.setName(tuple.getFirst());
                dto.setAvatarUrl(tuple.getSecond());
                teachers.add(dto);
            }
            data.setTeachers(teachers);
            // Ratios are whole percentages truncated by long division: 7 student comments from 20
            // students give 35; zero students gives 0 instead of dividing by zero.
            data.setStudentCommentRatio(statistic.getStudentCountSum().longValue() > 0L ?
                    statistic.getStudentCommentCountSum().longValue() * 100L / statistic.getStudentCountSum().longValue() : 0L);
            // The teacher ratio uses the same student count as its denominator, for example 12
            // teacher comments over 20 students give 60.
            data.setTeacherCommentRatio(statistic.getStudentCountSum().longValue() > 0L ?
                    statistic.getTeacherCommentCountSum().longValue() * 100L / statistic.getStudentCountSum().longValue() : 0L);
            data.setScore(statistic.getAvgScore());
            // A course without a previous-week entry keeps scoreChange unset rather than getting a
            // change measured against zero.
            CourseCommentStatistic lastWeek = lastWeekCommentStatisticMap.get(statistic.getCourseId());
            if (null != lastWeek) {
                data.setScoreChange(statistic.getAvgScore() - lastWeek.getAvgScore());
            }
            //todo 可以集合里在添加一个属性，传到ES
            data.setRecentLessonId(orgClassLessonDao.getLatestEndLessonId(orgId, statistic.getCourseId()));
            result.add(data);
        }
        return result;
    }
}
