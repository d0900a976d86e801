/*
 * Serves teacher class-hour statistics for an organization: a summary list per class-hour row, one
 * teacher's per-course and per-lesson detail, data for export, and an Excel download of that data.
 * Each query path starts the same way. It takes lesson ids from queryFinishedLessonIds for the
 * org, optional teacher and time range, passes them through filterNoKexiaoLessons and removes
 * duplicates. When no ids remain, it returns early. The remaining ids drive batch lookups of
 * class-hour rows, teachers, sign audits and student counts, which are joined in memory by lesson,
 * course or teacher id into DTOs. buildTeacherCourseDto is shared by the detail and export-data
 * paths, and export writes a list such as the one exportTeacherClassHoursData returns into a
 * two-sheet workbook on the response.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.constants.TianXiaoConstant;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.ClassHour;
import com.ixtavan.tianxiao.dal.org.po.LessonSignAudit;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.excel.dto.ExportField;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.dto.request.TeacherClassHourRequestDto;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgTeacherLessonInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherClassHourDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherCourseDto;
import com.ixtavan.tianxiao.sal.course.service.OrgTeacherClassHourService;
import com.ixtavan.tianxiao.sal.course.util.ExcelExportService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring service whose only fields are the logger and the injected DAOs; every public method
 * builds its own lookup maps per call and keeps nothing between calls.
 */
@Service
public class OrgTeacherClassHourServiceImpl implements OrgTeacherClassHourService {
    private static final Logger log = LoggerFactory.getLogger(OrgTeacherClassHourServiceImpl.class);

    /**
     * DAOs injected by Spring; orgClassRoomDao is used only by exportTeacherClassHoursData and
     * orgInfoDao only by export, while orgTeacherLessonDao serves the list and export-data paths
     * but not the detail query.
     */
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    @Resource
    private OrgLessonSignDao orgLessonSignDao;
    @Resource
    private OrgStudentLessonDao orgStudentLessonDao;
    @Resource
    private TeacherDao teacherDao;
    @Resource
    private StorageDao storageDao;
    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private OrgClassRoomDao orgClassRoomDao;
    @Resource
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Resource
    private OrgInfoDao orgInfoDao;

    /**
     * Returns one row per class-hour row, carrying the teacher's name, avatar URL, minutes, lesson
     * count and summed sign count. teacherId in params is optional here and only narrows the
     * lesson id lookup. The class-hour query itself is called with a null teacher and the given
     * page.
     */
    @Override
    public List<TeacherClassHourDto> queryTeacherClassHourList(Long orgId, TeacherClassHourRequestDto params,
                                                               PageDto page) {
        // These checks throw IllegalArgumentException before any DAO call; params itself must be
        // non-null because it is dereferenced at once.
        Preconditions.checkArgument(orgId != null, "orgId is null!");
        Preconditions.checkArgument(params.getStartTimeDate() != null, "startTime is null!");
        Preconditions.checkArgument(params.getEndTimeDate() != null, "endTime is null!");
        log.info("query classHour list of teacher, orgId={},params={},page={}", orgId, params, page);
        List<Long> lessonIds = orgClassLessonDao.queryFinishedLessonIds(orgId, params.getTeacherId(),
                params.getStartTimeDate(), params.getEndTimeDate());
        lessonIds = orgStudentLessonDao.filterNoKexiaoLessons(lessonIds);
        // LinkedHashSet drops repeated ids but keeps first-seen order, e.g. [5, 3, 5] becomes [5,
        // 3], so later queries see the DAO's order.
        Set<Long> distinctLessonIds = new LinkedHashSet<Long>();
        distinctLessonIds.addAll(lessonIds);
        log.debug("teacher lessonIds={},distinctLessonIds={}", lessonIds, distinctLessonIds);
        // Testing the list instead of the set gives the same answer, since the set is empty
        // exactly when the list is; a new mutable empty list is returned.
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Lists.newArrayList();
        }
        List<ClassHour> classHourList = orgClassLessonDao.queryTeacherClassHourList(distinctLessonIds, null, page,
                false);
        log.debug("teacher ClassHourList={},size={}", classHourList, classHourList.size());
        // These ids are matched against Teacher.getUserId in the map below, so a row survives
        // buildDtoList only when its teacher id equals some teacher's user id.
        Set<Long> teacherIds = Sets.newHashSet();
        for (ClassHour classHour : classHourList) {
            teacherIds.add(classHour.getTeacherId());
        }
        List<Teacher> teacherList = teacherDao.getByTeacherIds(teacherIds);
        Map<Long, Teacher> teacherMap = CollectorUtil.collectMap(teacherList, new Function<Teacher, Long>() {
            @Override
            public Long apply(Teacher teacher) {
                return teacher.getUserId();
            }
        });
        // The three lookups here are all keyed by lesson id and are used only to build the
        // per-teacher sign totals.
        Map<Long, LessonSignAudit> signAuditMap = orgLessonSignDao.queryLessonSignAudit(orgId, distinctLessonIds);
        Map<Long, Integer> lessonStudentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId,
                distinctLessonIds);
        Map<Long, Long> lessonTeacherMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, distinctLessonIds);
        // 老师上课签到学生数
        Map<Long, Integer> teacherSignCountMap = buildAllTeacherLessonSign(distinctLessonIds, lessonTeacherMap,
                signAuditMap, lessonStudentCountMap);
        return buildDtoList(classHourList, teacherMap, teacherSignCountMap);
    }

    /**
     * Sums the signed-in students per teacher across the given lessons, taking each lesson's
     * teacher from lessonTeacherMap rather than from the class-hour rows. A lesson is skipped when
     * it has no teacher mapping, no sign audit or no student count. A teacher with no usable
     * lesson gets no entry, and buildDtoList then leaves that sign count unset.
     */
    private Map<Long, Integer> buildAllTeacherLessonSign(Collection<Long> lessonIds, Map<Long, Long> lessonTeacherMap,
                                                         Map<Long, LessonSignAudit> signAuditMap,
                                                         Map<Long, Integer> lessonStudentCountMap) {
        Map<Long, Integer> teacherSignCountMap = Maps.newHashMap();
        for (Long lessonId : lessonIds) {
            Long teacherId = lessonTeacherMap.get(lessonId);
            // Only signAuditMap is allowed to be null here; lessonStudentCountMap is dereferenced
            // directly and must be a map.
            if (teacherId == null || signAuditMap == null || !signAuditMap.containsKey(lessonId) || !lessonStudentCountMap.containsKey(lessonId)) {
                continue;
            }
            int studentCount = lessonStudentCountMap.get(lessonId);

            LessonSignAudit signAudit = signAuditMap.get(lessonId);
            // Each audited count is capped at the lesson's student count, e.g. 12 sign-ins
            // recorded for 10 students count as 10.
            int signCount = (signAudit.getSignCount() > studentCount ? studentCount : signAudit.getSignCount());
            int leaveCount = (signAudit.getLeaveCount() > studentCount ? studentCount : signAudit.getLeaveCount());
            int absentCount = (signAudit.getAbsentCount() > studentCount ? studentCount : signAudit.getAbsentCount());
            int unsignCount = studentCount - signCount - leaveCount - absentCount;
            unsignCount = unsignCount < 0 ? 0 : unsignCount;

            // Running total per teacher: two lessons of the same teacher with 8 and 10 capped
            // sign-ins give 18.
            Integer teacherSignCount = teacherSignCountMap.get(teacherId);
            if (teacherSignCount == null) {
                teacherSignCount = new Integer(0);
            }
            teacherSignCount += signCount;
            teacherSignCountMap.put(teacherId, teacherSignCount);
        }
        return teacherSignCountMap;

    }

    /**
     * Builds one DTO per class-hour row whose teacher was found, or returns an immutable empty
     * list when no teacher was loaded at all. Avatar URLs for all teachers are resolved with a
     * single storage lookup before the rows are walked.
     */
    private List<TeacherClassHourDto> buildDtoList(List<ClassHour> classHourList, Map<Long, Teacher> teacherMap,
                                                   Map<Long, Integer> teacherSignCountMap) {
        if (!teacherMap.isEmpty()) {
            List<TeacherClassHourDto> result = Lists.newArrayList();
            Set<Long> avatarIds = Sets.newHashSet();
            for (Teacher teacher : teacherMap.values()) {
                // Null and non-positive avatar ids are left out, so those teachers get a null
                // avatar URL from the map lookup below.
                if (teacher.getAvatar() != null && teacher.getAvatar() > 0) {
                    avatarIds.add(teacher.getAvatar());
                }
            }
            List<Storage> storageList = storageDao.getByIds(avatarIds);
            Map<Long, String> avatarMap = getAvatarMap(storageList);
            for (ClassHour classHour : classHourList) {
                TeacherClassHourDto dto = new TeacherClassHourDto();
                Teacher teacher = teacherMap.get(classHour.getTeacherId());
                // Rows whose teacher id matched no loaded Teacher are dropped rather than emitted
                // with a blank name.
                if (teacher == null) {
                    continue;
                }
                dto.setTeacherId(teacher.getUserId());
                dto.setTeacherName(teacher.getRealName());
                dto.setAvatar(avatarMap.get(teacher.getAvatar()));
                dto.setMinutes(classHour.getMinutes());
                dto.setLessonCount(classHour.getLessonCount());
                // With no entry for this teacher, the DTO keeps its default sign count.
                Integer signCount = teacherSignCountMap.get(classHour.getTeacherId());
                if (signCount != null) {
                    dto.setSignCount(signCount);
                }
                result.add(dto);
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * Maps storage id to a URL built by StorageUtil.constructUrl from the fid, mimetype and sn. A
     * null or empty list yields an immutable empty map, on which every avatar lookup returns null.
     */
    private Map<Long, String> getAvatarMap(List<Storage> storageList) {
        if (CollectionUtils.isNotEmpty(storageList)) {
            Map<Long, String> result = Maps.newHashMap();
            for (Storage storage : storageList) {
                result.put(storage.getId(),
                        StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn()));
            }
            return result;
        }
        return Collections.emptyMap();
    }

    /**
     * Returns one teacher's totals for the period plus a per-course breakdown listing each
     * course's lessons with attendance figures. teacherId is required here. When no lesson id
     * remains after filtering, an empty DTO with no counts or courses is returned.
     */
    @Override
    public TeacherClassHourDto queryTeacherClassHourDetail(Long orgId, TeacherClassHourRequestDto params, PageDto page) {
        Preconditions.checkArgument(orgId != null, "orgId is null!");
        Preconditions.checkArgument(params.getStartTimeDate() != null, "startTime is null!");
        Preconditions.checkArgument(params.getEndTimeDate() != null, "endTime is null!");
        Preconditions.checkArgument(params.getTeacherId() != null, "teacherId is null!");
        log.info("query classHour detail of teacher, orgId={},page={},params={}", orgId, page, params);
        List<Long> lessonIds = orgClassLessonDao.queryFinishedLessonIds(orgId, params.getTeacherId(),
                params.getStartTimeDate(), params.getEndTimeDate());
        log.info("all teacher lessonIds={},size={}", lessonIds, lessonIds.size());
        lessonIds = orgStudentLessonDao.filterNoKexiaoLessons(lessonIds);
        // Order is not kept here because the ids are only used for lookups and counting; course
        // order comes from classHourList.
        Set<Long> distinctLessonIds = new HashSet<Long>();
        distinctLessonIds.addAll(lessonIds);
        log.info("Available teacher lessonIds={},distinctLessonIds={}", lessonIds, distinctLessonIds);
        TeacherClassHourDto teacherClassHourDto = new TeacherClassHourDto();
        if(CollectionUtils.isEmpty(distinctLessonIds)) {
            return teacherClassHourDto;
        }
        // The lesson count is the number of distinct ids and does not depend on the page, e.g. ids
        // [7, 7, 9] give 2.
        teacherClassHourDto.setLessonCount(distinctLessonIds.size());
        List<ClassHour> classHourList = orgClassLessonDao.queryTeacherClassHourList(distinctLessonIds, params.getTeacherId(), page, true);
        // queryTeacherClassHour takes no page, so the total minutes do not depend on the page
        // passed to the list query above.
        ClassHour teacherClassHour = orgClassLessonDao.queryTeacherClassHour(distinctLessonIds, params.getTeacherId());
        teacherClassHourDto.setMinutes(teacherClassHour.getMinutes());
        log.debug("teacher classHourList={},size={}", classHourList, classHourList.size());
        // Indexed by course id so each row can be found by course in the loop; the key set also
        // chooses which courses' lessons and names are loaded.
        Map<Long, ClassHour> classHourMap = CollectorUtil.collectMap(classHourList, new Function<ClassHour, Long>() {

            @Override
            public Long apply(ClassHour classHour) {
                return classHour.getCourseId();
            }

        });
        log.debug("teacher courseIds={},size={}", classHourMap.keySet(), classHourMap.keySet().size());
        // Lessons for those courses, limited to the filtered lesson ids and grouped by course id.
        Map<Long, List<OrgClassLesson>> lessonMap = orgClassLessonDao.getLessonMapByCourseAndLessonIds(orgId,
                classHourMap.keySet(), distinctLessonIds);
        // 获取course
        Map<Long, String> courseNameMap = orgCourseDao.getCourseNameMap(classHourMap.keySet());
        log.debug("courseNameMap={}", courseNameMap);
        // 签到
        Map<Long, LessonSignAudit> signAuditMap = orgLessonSignDao.queryLessonSignAudit(orgId, distinctLessonIds);
        // 学生
        Map<Long, Integer> lessonStudentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, distinctLessonIds);
        //免费试听学生上课人数
        Map<Long, Integer> freeLessonCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, distinctLessonIds, Lists
            .newArrayList(LessonType.FREE.getCode()));
        // 构建dto
        List<TeacherCourseDto> result = Lists.newArrayList();
        for (ClassHour classHour : classHourList) {
            // Room names are not loaded in this view; passing null makes buildTeacherCourseDto
            // leave every lesson's room name unset.
            Map<Long, String> roomNameMap = null;
            result.add(buildTeacherCourseDto(classHourMap.get(classHour.getCourseId()),
                    lessonMap.get(classHour.getCourseId()), courseNameMap.get(classHour.getCourseId()),
                    roomNameMap, signAuditMap, lessonStudentCountMap,freeLessonCountMap));
        }
        teacherClassHourDto.setCourses(result);
        return teacherClassHourDto;
    }

    /**
     * Turns one course's class-hour row and its lessons into a course DTO with one entry per
     * lesson. Course minutes and lesson count come from the row, while each lesson's minutes are
     * recomputed from its own start and end times. Every map argument may be null, and the field
     * it feeds is then left unset. The lessons list, however, is iterated directly and must not be
     * null.
     */
    private TeacherCourseDto buildTeacherCourseDto(ClassHour classHour, List<OrgClassLesson> lessons,
                                                   String courseName, Map<Long, String> roomNameMap, Map<Long, LessonSignAudit> signAuditMap,
                                                   Map<Long, Integer> lessonStudentCountMap, Map<Long, Integer> freeLessonCount) {
        TeacherCourseDto teacherCourseDto = new TeacherCourseDto();
        teacherCourseDto.setCourseId(classHour.getCourseId());
        teacherCourseDto.setCourseName(courseName);
        teacherCourseDto.setMinutes(classHour.getMinutes());
        teacherCourseDto.setLessonCount(classHour.getLessonCount());
        List<OrgTeacherLessonInfoDto> teacherLessons = Lists.newArrayList();
        for (OrgClassLesson lesson : lessons) {
            OrgTeacherLessonInfoDto dto = new OrgTeacherLessonInfoDto();
            dto.setLessonId(lesson.getId());
            dto.setStartTime(lesson.getStartTime());
            dto.setEndTime(lesson.getEndTime());
            dto.setName(lesson.getName());
            dto.setMinutes(DateUtil.getMinuteDiff(lesson.getStartTime(), lesson.getEndTime()));
            dto.setIndex(lesson.getNumber());
            if (roomNameMap != null && lesson.getRoomId() != null) {
                dto.setRoomName(roomNameMap.get(lesson.getRoomId()));
            }
            // Student count is set before the attendance block, which reads it back from this dto.
            if (lessonStudentCountMap != null && lessonStudentCountMap.containsKey(lesson.getId())) {
                dto.setStudentCount(lessonStudentCountMap.get(lesson.getId()));
            }
            
            if (null != freeLessonCount && freeLessonCount.containsKey(lesson.getId())) {
                dto.setFreeLessonCount(freeLessonCount.get(lesson.getId()));
            }
            
            // Each audited count is capped at the student count set above, and the unsigned count
            // is whatever remains, floored at zero. E.g. 10 students with 7 signed, 2 on leave and
            // 3 absent give 10 - 7 - 2 - 3 = -2, stored as 0.
            if (signAuditMap != null && signAuditMap.containsKey(lesson.getId())) {
                LessonSignAudit signAudit = signAuditMap.get(lesson.getId());
                int signCount = signAudit.getSignCount() > dto.getStudentCount() ? dto.getStudentCount() : signAudit
                        .getSignCount();
                int leaveCount = signAudit.getLeaveCount() > dto.getStudentCount() ? dto.getStudentCount() : signAudit
                        .getLeaveCount();
                int absentCount = signAudit.getAbsentCount() > dto.getStudentCount() ? dto.getStudentCount() : signAudit
                        .getAbsentCount();
                int unsignCount = dto.getStudentCount() - signCount - leaveCount - absentCount;
                unsignCount = unsignCount < 0 ? 0 : unsignCount;
                dto.setSignCount(signCount);
                dto.setLeaveCount(leaveCount);
                dto.setAbsentCount(absentCount);
                dto.setUnsignCount(unsignCount);
            }
            teacherLessons.add(dto);
        }
        teacherCourseDto.setLessons(teacherLessons);
        return teacherCourseDto;
    }

    /**
     * Builds the export data: one DTO per teacher found among the class-hour rows, each with that
     * teacher's courses and only the lessons that teacher taught, ordered by total minutes with
     * the largest first. The class-hour query gets the optional teacher id and no page, so it is
     * not limited to one page.
     */
    @Override
    public List<TeacherClassHourDto> exportTeacherClassHoursData(Long orgId, TeacherClassHourRequestDto params) {
        Preconditions.checkArgument(orgId != null, "orgId is null!");
        Preconditions.checkArgument(params.getStartTimeDate() != null, "startTime is null!");
        Preconditions.checkArgument(params.getEndTimeDate() != null, "endTime is null!");
        log.info("export teacher classHour List data,orgId={},params={}", orgId, params);
        List<Long> lessonIds = orgClassLessonDao.queryFinishedLessonIds(orgId, params.getTeacherId(),
                params.getStartTimeDate(), params.getEndTimeDate());
        lessonIds = orgStudentLessonDao.filterNoKexiaoLessons(lessonIds);
        Set<Long> distinctLessonIds = new LinkedHashSet<Long>();
        distinctLessonIds.addAll(lessonIds);
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Lists.newArrayList();
        }
        List<ClassHour> classHourList = orgClassLessonDao.queryTeacherClassHourList(distinctLessonIds,
                params.getTeacherId(), null, true);
        // Groups the rows by teacher id; the group keys choose which teachers are loaded, and each
        // Teacher later fetches its group by getUserId.
        Map<Long, List<ClassHour>> classHourMap = CollectorUtil.group(classHourList, new Function<ClassHour, Long>() {

            @Override
            public Long apply(ClassHour classHour) {
                return classHour.getTeacherId();
            }
        });
        List<Teacher> teacherList = teacherDao.getByTeacherIds(classHourMap.keySet());
        List<OrgClassLesson> lessons = orgClassLessonDao.getByIds(new HashSet<Long>(distinctLessonIds));
        // Maps each lesson to its teacher; used to split a course's lessons between the teachers
        // who taught them.
        Map<Long, Long> lessonTeacherMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, distinctLessonIds);
        log.debug("lessonTeacherMap={}", lessonTeacherMap);
        // Filled as a side effect of the grouping function below, so the room-name query must run
        // after the group call. A lesson with a null room id adds null to this set.
        final Set<Long> roomIds = Sets.newHashSet();
        Map<Long, List<OrgClassLesson>> lessonMap = CollectorUtil.group(lessons, new Function<OrgClassLesson, Long>() {

            @Override
            public Long apply(OrgClassLesson lesson) {
                roomIds.add(lesson.getRoomId());
                return lesson.getCourseId();
            }
        });
        Map<Long, String> roomNameMap = orgClassRoomDao.getRoomName(orgId, roomIds);
        List<TeacherClassHourDto> result = Lists.newArrayList();
        // Course names are keyed by the courses that have lessons, taken from lessonMap, not from
        // the class-hour rows.
        Map<Long, String> courseNameMap = orgCourseDao.getCourseNameMap(lessonMap.keySet());
        // 签到
        Map<Long, LessonSignAudit> signAuditMap = orgLessonSignDao.queryLessonSignAudit(orgId, distinctLessonIds);
        // 学生
        Map<Long, Integer> lessonStudentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, distinctLessonIds);
        // 免费学生上课数
        Map<Long, Integer> freeLessonCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, distinctLessonIds,
            Lists.newArrayList(LessonType.FREE.getCode()));
        log.debug("signAuditMap={}", signAuditMap);
        log.debug("lessonStudentCountMap={}", lessonStudentCountMap);
        // Teachers are taken in the order teacherDao returns them; the sort below sets the final
        // order.
        for (Teacher teacher : teacherList) {
            result.add(buildTeacherClassHourDto(teacher, classHourMap.get(teacher.getUserId()), lessonMap,
                    courseNameMap, roomNameMap, signAuditMap, lessonStudentCountMap, lessonTeacherMap, freeLessonCountMap));
        }
        sortTeacherClassHourDto(result);
        return result;
    }

    //根据课时排序
    private void sortTeacherClassHourDto(List<TeacherClassHourDto> result) {
        // Sorts in place by each teacher's summed course minutes, largest first. E.g. totals of
        // 150 (90 + 60) and 200 put the 200-minute teacher first, and a teacher with no courses
        // counts as 0. Sums are recomputed on every comparison.
        Collections.sort(result, new Comparator<TeacherClassHourDto>() {
            @Override
            public int compare(TeacherClassHourDto o1, TeacherClassHourDto o2) {
                Integer minute1 = 0;
                Integer minute2 = 0;
                if (CollectionUtils.isNotEmpty(o1.getCourses())) {
                    for (TeacherCourseDto teacherCourseDto : o1.getCourses()) {
                        minute1 += teacherCourseDto.getMinutes();
                    }
                }
                if (CollectionUtils.isNotEmpty(o2.getCourses())) {
                    for (TeacherCourseDto teacherCourseDto : o2.getCourses()) {
                        minute2 += teacherCourseDto.getMinutes();
                    }
                }
                return minute2.compareTo(minute1);
            }
        });

    }

    /**
     * Builds one teacher's export DTO. For each class-hour row it takes that course's lessons and
     * keeps only those whose lessonTeacherMap entry equals the teacher's user id, so a course
     * shared by several teachers lists only each teacher's own lessons. classHours is iterated
     * directly and must not be null.
     */
    private TeacherClassHourDto buildTeacherClassHourDto(Teacher teacher, List<ClassHour> classHours,
                                                         Map<Long, List<OrgClassLesson>> lessonMap, Map<Long, String> courseNameMap,
                                                         Map<Long, String> roomNameMap, Map<Long, LessonSignAudit> signAuditMap,
                                                         Map<Long, Integer> lessonStudentCountMap, Map<Long, Long> lessonTeacherMap, Map<Long, Integer> freeLessonCount) {
        TeacherClassHourDto teacherClassHourDto = new TeacherClassHourDto();
        teacherClassHourDto.setTeacherId(teacher.getUserId());
        teacherClassHourDto.setTeacherName(teacher.getRealName());
        List<TeacherCourseDto> courses = Lists.newArrayList();
        for (ClassHour classHour : classHours) {
            List<OrgClassLesson> lessons = Lists.newArrayList();
            if (CollectionUtils.isNotEmpty(lessonMap.get(classHour.getCourseId()))) {
                for (OrgClassLesson orgClassLesson : lessonMap.get(classHour.getCourseId())) {
                    // Calling equals on the teacher's id means a lesson missing from
                    // lessonTeacherMap yields null and simply fails the test.
                    if (teacher.getUserId().equals(lessonTeacherMap.get(orgClassLesson.getId()))) {
                        lessons.add(orgClassLesson);
                    }
                }
            }
            // A course with no matching lessons still gets a course entry, with an empty lesson
            // list.
            courses.add(buildTeacherCourseDto(classHour, lessons, courseNameMap.get(classHour.getCourseId()),
                    roomNameMap, signAuditMap, lessonStudentCountMap, freeLessonCount));
        }
        teacherClassHourDto.setCourses(courses);
        return teacherClassHourDto;
    }

    /**
     * Writes dtoList as an .xlsx download whose name combines the org's short name and the month
     * of date. The summary sheet gets two title rows above its header, and the detail sheet gets
     * none. Any failure while building or sending the workbook is logged and rethrown as a
     * BussinessException with CommonErrorCode.BUSINESS_ERROR.
     */
    @Override
    public void export(HttpServletResponse response, Long orgId, Date date, List<TeacherClassHourDto> dtoList) {
        Preconditions.checkArgument(date != null, "日期不能为空");
        // orgId must be positive; it is narrowed with intValue for the short-name lookup.
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构ID不能为空");
        String orgName = orgInfoDao.getOrgShortNameByOrgId(orgId.intValue());
        String timeStr = TianXiaoConstant.MONTH_FORMAT.format(date);
        String fileName = orgName + "-课时统计-" + timeStr + ".xlsx";
        Workbook workbook = null;
        try {
            // SXSSFWorkbook(100) keeps at most 100 rows per sheet in memory and flushes older rows
            // to temporary files, so large exports do not hold every row at once.
            workbook = new SXSSFWorkbook(100);
            Map<String, CellStyle> cellStyleMap = new HashMap<String, CellStyle>();
            // Fifteen summary columns, indexes 0 to 14. The title spans below refer to these
            // indexes, so adding or removing a column means updating them. The format strings
            // follow Excel syntax: @ for text, 0 for whole numbers and 0.0 for one decimal.
            List<ExportField> summaryFields = Lists.newArrayList();
            summaryFields.add(new ExportField("老师名称", "@", 5 * 1024));
            summaryFields.add(new ExportField("班级名称", "@", 10 * 1024));
            summaryFields.add(new ExportField("课节数", "0", 2 * 1024 + 512, 0));
            summaryFields.add(new ExportField("总时长(分钟)", "0", 5 * 1024, 0));
            summaryFields.add(new ExportField("应到人数", "0", 5 * 1024, 0));
            summaryFields.add(new ExportField("到课人数", "0", 5 * 1024, 0));
            summaryFields.add(new ExportField("请假人数", "0", 5 * 1024, 0));
            summaryFields.add(new ExportField("缺勤人数", "0", 5 * 1024, 0));
            summaryFields.add(new ExportField("单课课酬（元／节）", "0.0", 5 * 1024, 0));
            summaryFields.add(new ExportField("课酬总金额", "0.0", 5 * 1024, 0));
            summaryFields.add(new ExportField("每小时课酬（元／小时）", "0.0", 5 * 1024, 0));
            summaryFields.add(new ExportField("课酬总金额", "0.0", 5 * 1024, 0));
            summaryFields.add(new ExportField("单人报酬（元／人次）", "0.0", 5 * 1024, 0));
            summaryFields.add(new ExportField("课酬总金额", "0.0", 5 * 1024, 0));
            summaryFields.add(new ExportField("应结总额", "0.0", 5 * 1024, 0));
            // Row 0 spans every column, 0 to size - 1 = 14. Row 1 has a note over columns 0 to 7
            // and three pay headings over the pairs 8-9, 10-11 and 12-13, each pair being a rate
            // column and its total column. Column 14 has no row-1 heading.
            List<Map<String, Object>> titles = Lists.newArrayList();
            Map<String, Object> title1 = Maps.newHashMap();
            title1.put("row", 0);
            title1.put("titleName", "(课消汇总表)");
            title1.put("startCell", 0);
            title1.put("endCell", summaryFields.size() - 1);
            titles.add(title1);
            Map<String, Object> title2 = Maps.newHashMap();
            title2.put("row", 1);
            title2.put("titleName", "(填写单课节课酬,自动计算应结总课酬)");
            title2.put("startCell", 0);
            title2.put("endCell", 7);
            titles.add(title2);
            Map<String, Object> title3 = Maps.newHashMap();
            title3.put("row", 1);
            title3.put("titleName", "(按课次计算)");
            title3.put("startCell", 8);
            title3.put("endCell", 9);
            titles.add(title3);
            Map<String, Object> title4 = Maps.newHashMap();
            title4.put("row", 1);
            title4.put("titleName", "(按时长计算)");
            title4.put("startCell", 10);
            title4.put("endCell", 11);
            titles.add(title4);
            Map<String, Object> title5 = Maps.newHashMap();
            title5.put("row", 1);
            title5.put("titleName", "(按学员计算)");
            title5.put("startCell", 12);
            title5.put("endCell", 13);
            titles.add(title5);
            // Fifteen detail columns; this sheet is created with no title rows.
            List<ExportField> detailFields = Lists.newArrayList();
            detailFields.add(new ExportField("老师名称", "@", 5 * 1024));
            detailFields.add(new ExportField("班级名称", "@", 12 * 1024 + 512));
            detailFields.add(new ExportField("课节", "@", 2 * 1024 + 512));
            detailFields.add(new ExportField("课节名称", "@", 2 * 1024 + 512));
            detailFields.add(new ExportField("教室", "@", 7 * 1024 + 512));
            detailFields.add(new ExportField("日期", "yyyy-MM-dd", 5 * 1024));
            detailFields.add(new ExportField("上课时间", "@", 12 * 1024 + 512));
            detailFields.add(new ExportField("时长(分钟)", "0", 5 * 1024));
            detailFields.add(new ExportField("安排学员", "0", 5 * 1024));
            detailFields.add(new ExportField("赠送课人次", "0", 5 * 1024));
            detailFields.add(new ExportField("到课人数", "0", 5 * 1024));
            detailFields.add(new ExportField("请假人数", "0", 5 * 1024));
            detailFields.add(new ExportField("旷课人数", "0", 5 * 1024));
            detailFields.add(new ExportField("未签到人数", "0", 5 * 1024));
            detailFields.add(new ExportField("签到率", "@", 5 * 1024));
            // Both sheets receive the same cellStyleMap and dtoList; only the title list, field
            // list and final flag differ, which is false for the summary and true for the detail
            // sheet.
            ExcelExportService.createSheet(workbook, "汇总", titles, cellStyleMap, summaryFields, dtoList, false);
            ExcelExportService.createSheet(workbook, "老师详情", null, cellStyleMap, detailFields, dtoList, true);
            ExcelExportService.exportExcel(response, workbook, fileName);
        } catch (Exception e) {
            log.error("export catch exception:", e);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "导出数据处理异常");
        } finally {
            try {
                // A close failure is logged and not rethrown, so it never replaces the outcome of
                // the try block.
                workbook.close();
            } catch (IOException e) {
                log.error("close workbook catch error:", e);
            }
        }
    }

    /**
     * Standalone routine that builds only the summary sheet from an empty list and writes it to a
     * local file instead of a response. Its row-0 title is prefixed with the current month string,
     * one summary label differs from export, and its detail field list has 13 entries against
     * export's 15.
     */
    public static void main(String[] args) throws IOException {
        List<TeacherClassHourDto> dtoList = Lists.newArrayList();
        String timeStr = TianXiaoConstant.MONTH_FORMAT.format(new Date());
        Workbook workbook = null;
        workbook = new SXSSFWorkbook(100);
        Map<String, CellStyle> cellStyleMap = new HashMap<String, CellStyle>();
        List<ExportField> summaryFields = Lists.newArrayList();
        summaryFields.add(new ExportField("老师名称", "@", 5 * 1024));
        summaryFields.add(new ExportField("班级名称", "@", 10 * 1024));
        summaryFields.add(new ExportField("课节数", "0", 2 * 1024 + 512, 0));
        summaryFields.add(new ExportField("总时长(分钟)", "0", 5 * 1024, 0));
        summaryFields.add(new ExportField("应到人数", "0", 5 * 1024, 0));
        summaryFields.add(new ExportField("签到人数", "0", 5 * 1024, 0));
        summaryFields.add(new ExportField("请假人数", "0", 5 * 1024, 0));
        summaryFields.add(new ExportField("缺勤人数", "0", 5 * 1024, 0));
        summaryFields.add(new ExportField("单课课酬（元／节）", "0.0", 5 * 1024, 0));
        summaryFields.add(new ExportField("课酬总金额", "0.0", 5 * 1024, 0));
        summaryFields.add(new ExportField("每小时课酬（元／小时）", "0.0", 5 * 1024, 0));
        summaryFields.add(new ExportField("课酬总金额", "0.0", 5 * 1024, 0));
        summaryFields.add(new ExportField("单人报酬（元／人次）", "0.0", 5 * 1024, 0));
        summaryFields.add(new ExportField("课酬总金额", "0.0", 5 * 1024, 0));
        summaryFields.add(new ExportField("应结总额", "0.0", 5 * 1024, 0));
        List<Map<String, Object>> titles = Lists.newArrayList();
        Map<String, Object> title1 = Maps.newHashMap();
        title1.put("row", 0);
        title1.put("titleName", timeStr + "课消汇总表");
        title1.put("startCell", 0);
        title1.put("endCell", summaryFields.size() - 1);
        titles.add(title1);
        Map<String, Object> title2 = Maps.newHashMap();
        title2.put("row", 1);
        title2.put("titleName", "(填写单课节课酬,自动计算应结总课酬)");
        title2.put("startCell", 0);
        title2.put("endCell", 7);
        titles.add(title2);
        Map<String, Object> title3 = Maps.newHashMap();
        title3.put("row", 1);
        title3.put("titleName", "(按课次计算)");
        title3.put("startCell", 8);
        title3.put("endCell", 9);
        titles.add(title3);
        Map<String, Object> title4 = Maps.newHashMap();
        title4.put("row", 1);
        title4.put("titleName", "(按时长计算)");
        title4.put("startCell", 10);
        title4.put("endCell", 11);
        titles.add(title4);
        Map<String, Object> title5 = Maps.newHashMap();
        title5.put("row", 1);
        title5.put("titleName", "(按学员计算)");
        title5.put("startCell", 12);
        title5.put("endCell", 13);
        titles.add(title5);
        List<ExportField> detailFields = Lists.newArrayList();
        detailFields.add(new ExportField("老师名称", "@", 5 * 1024));
        detailFields.add(new ExportField("班级名称", "@", 12 * 1024 + 512));
        detailFields.add(new ExportField("课节", "@", 2 * 1024 + 512));
        detailFields.add(new ExportField("教室", "@", 7 * 1024 + 512));
        detailFields.add(new ExportField("日期", "yyyy-MM-dd", 5 * 1024));
        detailFields.add(new ExportField("上课时间", "@", 12 * 1024 + 512));
        detailFields.add(new ExportField("时长(分钟)", "0", 5 * 1024));
        detailFields.add(new ExportField("安排学员", "0", 5 * 1024));
        detailFields.add(new ExportField("签到人数", "0", 5 * 1024));
        detailFields.add(new ExportField("请假人数", "0", 5 * 1024));
        detailFields.add(new ExportField("旷课人数", "0", 5 * 1024));
        detailFields.add(new ExportField("未签到人数", "0", 5 * 1024));
        detailFields.add(new ExportField("签到率", "@", 5 * 1024));
        ExcelExportService.createSheet(workbook, "汇总", titles, cellStyleMap, summaryFields, dtoList, false);
        File excelFile = new File("/Users/demo/Documents/testclass.xlsx");
        // try-with-resources closes the stream, and the finally closes the workbook even when
        // writing fails.
        try (FileOutputStream out = new FileOutputStream(excelFile)) {
            workbook.write(out);
        } finally {
            workbook.close();
        }
    }

}
