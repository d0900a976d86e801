/*
 * Imports one batch of spreadsheet rows for an organization as students of class courses, on its
 * own thread. run first loads the named courses and two lesson lists per course, then for each row
 * finds or creates the student, creates or reactivates the student-course record, records a
 * signup, and enrols the student in class lessons. A row that throws is written to a task-scoped
 * Redis error list, and counters are adjusted. A failure outside the row loop marks the whole task
 * as errored in Redis. All collaborators and parameters are plain fields that must be set before
 * run starts.
 */
package com.ixtavan.tianxiao.biz.erp.thread;

import com.ixtavan.tianxiao.biz.erp.constant.UploadFileStatus;
import com.ixtavan.tianxiao.biz.erp.service.impl.ErpUploadServiceImpl;
import com.ixtavan.tianxiao.biz.erp.vo.ImportStudent;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCourseService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgStudentAddresponseDto;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Lombok generates getters and setters for every field. That is how the caller injects the
 * services, the task parameters and the rows before handing the instance to a thread; nothing here
 * sets them itself.
 */
@Data
public class SaveStudentsThread implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(SaveStudentsThread.class);

    /**
     * Used both for per-row error reporting and for the task status; every key it writes ends with
     * taskId.
     */
    private StringRedisTemplate redisTemplate;
    private OrgStudentService orgStudentService;
    private OrgStudentCourseService orgStudentCourseService;
    private OrgStudentLessonDao orgStudentLessonDao;
    private OrgCourseService orgCourseService;
    private OrgClassLessonDao orgClassLessonDao;
    private OrgSignupCourseService orgSignupCourseService;
    private OrgSignupCourseLessonService signupCourseLessonService;

    /**
     * Unboxed in nearly every query, so a null value fails the first course lookup and ends in the
     * outer catch, which marks the task as errored.
     */
    private Integer orgId;
    /**
     * Stored as the adding cascade on newly created students, with 0 written when it is null.
     */
    private Integer cascadeId;
    /**
     * Suffix of every Redis key this class touches, so all rows of one upload share one error
     * list, both counters and the status.
     */
    private String taskId;
    /**
     * Key under which completion of this batch is flagged in map.
     */
    private int id;
    /**
     * Shared with the caller. run puts true under id once a non-empty row list has been looped
     * through, whether or not individual rows failed.
     */
    private Map<Integer, Boolean> map;
    /**
     * Starts empty, so with no rows set run only performs the course and lesson queries and never
     * flags map.
     */
    private List<ImportStudent> importStudents = Lists.newArrayList();

    /**
     * Converts a row's remaining amount into the unit stored on the student course: a plain lesson
     * count for BY_TIMES, minutes for any other unit. For BY_TIMES, a missing or non-positive
     * count is rejected at once. For other units both parts are optional, with lessonCount
     * multiplied by 60 and lessonCountExtra added as minutes; for example, 2 and 30 give 2*60+30 =
     * 150. A total of zero or less is rejected in every case, so a returned value is always
     * positive.
     */
    public Integer getRealLessonCount(ImportStudent importStudent, Integer courseChargeUnit) {
        Integer lessonCount = 0;
        if (courseChargeUnit == ChargeUnit.BY_TIMES.getCode()) {
            // 按课次计费，剩余课次字段必填
            if (importStudent.getLessonCount() == null || importStudent.getLessonCount() <= 0) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "按次计费班级,剩余总课次为必填项");
            }
            lessonCount = importStudent.getLessonCount();
        } else {
            // 取两个时长相加
            if (importStudent.getLessonCount() != null) {
                lessonCount += importStudent.getLessonCount() * 60;
            }
            if (importStudent.getLessonCountExtra() != null) {
                lessonCount += importStudent.getLessonCountExtra();
            }
        }

        // Reached with 0 when a non-BY_TIMES row has neither field set, or when the parts cancel
        // out; for example, 1 and -60 give 0.
        if (lessonCount <= 0) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "剩余总课次（时）必须大于0");
        }

        return lessonCount;
    }

    /**
     * Each row is handled in its own try block, so a failing row is reported and the loop moves on
     * without stopping the batch. The timings serve only the final log lines.
     */
    @Override
    public void run() {
        try {
            // Names are gathered for a single batched course lookup rather than one query per row;
            // duplicate names are passed on as they are.
            List<String> courseNames = Lists.newArrayList();
            List<String> studentMobiles = Lists.newArrayList();
            for (ImportStudent importStudent : importStudents) {
                courseNames.add(importStudent.getCourseName());
                studentMobiles.add(importStudent.getStudentMobile());
            }

            // between1 and between2 hold only the latest row's durations; the running sums are
            // kept in addStudentTime and addLessonTime.
            long between0 = 0;
            long between1 = 0;
            long between2 = 0;

            long addStudentTime = 0L;
            long addLessonTime = 0L;
            Date begin0 = new Date();
            // Keyed by course name, so each row below resolves its course by an exact name match.
            Map<String, OrgCourse> orgCoursesMap = orgCourseService.getAllOrgCoursesMapByNames_class(orgId.longValue(),
                    courseNames);

            List<Long> orgCourseIds = Lists.newArrayList();
            for (OrgCourse orgCourse : orgCoursesMap.values()) {
                orgCourseIds.add(orgCourse.getId());
            }
            // Two lookups run over the same course ids. The result with a null time serves as the
            // full lesson list that a row's insertCount indexes into. The result with the current
            // time serves as the upcoming list, used for default enrolment and as the guard before
            // any enrolment.
            Map<Long, List<OrgClassLesson>> allLessonsMap = orgClassLessonDao.querylessonsByStartTime(null,
                    orgCourseIds, orgId.longValue());
            Map<Long, List<OrgClassLesson>> unStartLessonsMap = orgClassLessonDao.querylessonsByStartTime(new Date(),
                    orgCourseIds, orgId.longValue());

            Date end0 = new Date();
            between0 = end0.getTime() - begin0.getTime();

            if (CollectionUtils.isNotEmpty(importStudents)) {
                for (ImportStudent importStudent : importStudents) {
                    OrgSignupCourse orgSignupCourse = null;
                    try {
                        String courseName = importStudent.getCourseName();
                        OrgCourse orgCourse = orgCoursesMap.get(courseName);

                        Long orgCourseId = orgCourse.getId();

                        List<OrgClassLesson> allLessons = new ArrayList<OrgClassLesson>();
                        List<OrgClassLesson> unStartLessons = new ArrayList<OrgClassLesson>();

                        // The lists stay empty when the matching map is empty. A non-empty map
                        // without an entry for this course yields null, which the emptiness check
                        // before enrolment treats as empty.
                        if (MapUtils.isNotEmpty(allLessonsMap)) {
                            allLessons = allLessonsMap.get(orgCourseId);
                        }

                        if (MapUtils.isNotEmpty(unStartLessonsMap)) {
                            unStartLessons = unStartLessonsMap.get(orgCourseId);
                        }

                        Date begin1 = new Date();
                        // orgStudent
                        StudentInfoDto orgStudent = null;

                        // Candidates are looked up by mobile only. A student is reused only when
                        // both mobile and name equal the row's, and when several match, the last
                        // one in the list wins.
                        List<StudentInfoDto> dtos = orgStudentService.listOrgStudentByMobile(orgId.longValue(),
                                importStudent.getStudentMobile().toString());
                        if (CollectionUtils.isNotEmpty(dtos)) {
                            for (StudentInfoDto dto : dtos) {
                                if (importStudent.getStudentMobile().equals(dto.getMobile())
                                        && importStudent.getStudentName().equals(dto.getName())) {
                                    log.debug("*************can find dto:{}", dto);
                                    orgStudent = dto;
                                }
                            }
                        }

                        // Nothing matched, so a student is created. A same-mobile student with a
                        // different name also leads here, so the row creates a new student rather
                        // than reusing that one.
                        if (orgStudent == null) {
                            orgStudent = new StudentInfoDto();
                            orgStudent.setMobile(importStudent.getStudentMobile().toString());
                            orgStudent.setName(importStudent.getStudentName().toString());
                            orgStudent.setAddCascadeId(cascadeId == null ? 0 : cascadeId);
                            OrgStudentAddresponseDto addDto = orgStudentService.addStudentIgnoreExistMobile(orgStudent,
                                    null, null, orgId.longValue());
                            // Only the id returned by the add call is copied back; later steps
                            // read mobile, name and id from this dto.
                            orgStudent.setStudentId(addDto.getUserId());
                        }
                        log.debug("**************orgStudent:{}", orgStudent);

                        Date end1 = new Date();
                        // Measured per row and added to the running total right after.
                        between1 = end1.getTime() - begin1.getTime();

                        addStudentTime += between1;

                        // orgStudentCourse
                        OrgStudentCourse orgStudentCourse = orgStudentCourseService.getBySidAndCid(orgId.longValue(),
                                orgStudent.getStudentId(), orgCourse.getId());
                        Integer chargeUnit = orgCourse.getChargeUnit();
                        // A null or BY_OTHER unit is stored and scheduled as BY_TIMES, and a new
                        // record's lesson count is converted with that unit.
                        if (chargeUnit == null || chargeUnit == ChargeUnit.BY_OTHER.getCode()) {
                            chargeUnit = ChargeUnit.BY_TIMES.getCode();
                        }
                        // No record exists yet for this student and course, so a fresh one is
                        // created as active (status 0, not deleted) with the converted count. The
                        // conversion uses the normalized unit, so a course with a null or BY_OTHER
                        // unit stores a plain lesson count.
                        if (orgStudentCourse == null) {
                            orgStudentCourse = new OrgStudentCourse();
                            orgStudentCourse.setCourseId(orgCourse.getId());
                            orgStudentCourse.setRealCourseId(orgCourse.getId());
                            orgStudentCourse.setCreateTime(new Date());
                            orgStudentCourse.setDelStatus(DeleteStatus.NORMAL.getValue());
                            orgStudentCourse.setOrgId(orgId.longValue());
                            orgStudentCourse.setStudentMobile(orgStudent.getMobile());
                            orgStudentCourse.setStudentName(orgStudent.getName());
                            orgStudentCourse.setUserId(orgStudent.getStudentId());

                            // 设置剩余课次（分钟）
                            orgStudentCourse.setLessonCount(getRealLessonCount(importStudent, chargeUnit));
                            orgStudentCourse.setChargeUnit(chargeUnit);
                            orgStudentCourse.setStatus(0);

                            orgStudentCourseService.saveOrgStudentCourse(orgStudentCourse);

                            // The signup uses the course's own unit, not the normalized one. It
                            // switches to BY_MINUTE, with the total in minutes, only when the
                            // course is not BY_TIMES and extra minutes are given; for example, 3
                            // and 15 give 195. Otherwise the raw lessonCount is passed unchanged.
                            Integer signupChargeUnit = orgCourse.getChargeUnit();
                            Integer lessonCount = importStudent.getLessonCount();
                            Integer lessonCountExtra = importStudent.getLessonCountExtra();
                            if (orgCourse.getChargeUnit() != ChargeUnit.BY_TIMES.getCode() && lessonCountExtra != null
                                    && lessonCountExtra > 0) {
                                signupChargeUnit = ChargeUnit.BY_MINUTE.getCode();
                                if (lessonCount == null) {
                                    lessonCount = 0;
                                }
                                lessonCount = lessonCount * 60 + lessonCountExtra;
                            }
                            // The returned signup is kept in orgSignupCourse, and the
                            // lesson-saving steps below attach lessons to it.
                            orgSignupCourse = orgSignupCourseService.saveOrgSignupCourseByExcel(Long.valueOf(orgId),
                                    null, orgCourse, orgStudent.getStudentId(), lessonCount, // 课次:课时或者总课时
                                    importStudent.getPayPrice(), signupChargeUnit); // 支付金额
                        } else {
                            // 学员课程已存在
                            if (orgStudentCourse.getDelStatus() != DeleteStatus.DELETED.getValue()
                                    && orgStudentCourse.getStatus() == 0) {
                                // An active record (not deleted, status 0) for the same course
                                // means the student is already enrolled. The row is rejected with
                                // a business error before the record or the signup is touched.
                                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "系统中该课程已有该学员，无法导入");
                            }

                            // 更新课程已存在，学员删除、结课的记录
                            if (orgStudentCourse.getDelStatus() == DeleteStatus.DELETED.getValue()) {
                                // A deleted or finished record is reused rather than inserting a
                                // second one: it is undeleted, set back to status 0 and keeps its
                                // id.
                                orgStudentCourse.setDelStatus(DeleteStatus.NORMAL.getValue());
                            }
                            if (orgStudentCourse.getStatus() != 0) {
                                orgStudentCourse.setStatus(0);
                            }

                            // 这里是数字的堆加 而不是取最后的数字
                            orgStudentCourse.setLessonCount(orgStudentCourse.getLessonCount()
                                    + getRealLessonCount(importStudent, orgStudentCourse.getChargeUnit()));

                            // The added amount was converted with the unit stored on the existing
                            // record, not the course's current unit. For example, a stored count
                            // of 10 plus an imported 5 under BY_TIMES saves 15.
                            orgStudentCourseService.updateOrgStudentCourse(orgStudentCourse);
                            // Follows the same signup unit and amount rule as a new record, so a
                            // reactivated record also gets its own signup for the imported amount.
                            Integer signupChargeUnit = orgCourse.getChargeUnit();
                            Integer lessonCount = importStudent.getLessonCount();
                            Integer lessonCountExtra = importStudent.getLessonCountExtra();
                            if (orgCourse.getChargeUnit() != ChargeUnit.BY_TIMES.getCode() && lessonCountExtra != null
                                    && lessonCountExtra > 0) {
                                signupChargeUnit = ChargeUnit.BY_MINUTE.getCode();
                                if (lessonCount == null) {
                                    lessonCount = 0;
                                }
                                lessonCount = lessonCount * 60 + lessonCountExtra;
                            }
                            orgSignupCourse = orgSignupCourseService.saveOrgSignupCourseByExcel(Long.valueOf(orgId),
                                    null, orgCourse, orgStudent.getStudentId(), lessonCount, // 课次:课时或者总课时
                                    importStudent.getPayPrice(), signupChargeUnit); // 支付金额
                        }

                        // Enrolment happens only when the course has upcoming lessons, even when
                        // insertCount points into the full list instead.
                        if (CollectionUtils.isNotEmpty(unStartLessons)) {
                            List<OrgStudentLesson> orgStudentLessons = Lists.newArrayList();
                            // 课程计费类型为“按次收费”：按剩余总课次为该学员排入课程
                            if (chargeUnit == ChargeUnit.BY_TIMES.getCode()) {
                                // This branch is chosen by the normalized unit, so courses whose
                                // unit is null or BY_OTHER are scheduled by count as well. Without
                                // insertCount, the student joins the upcoming lessons in list
                                // order.
                                if (importStudent.getInsertCount() == null) {
                                    // 未开始课程数不超过剩余总课次时全部排入，否则只排入前若干节
                                    Integer lessonCount = getRealLessonCount(importStudent,
                                            orgStudentCourse.getChargeUnit());
                                    // The count comes from this row alone, not from the record's
                                    // accumulated total. For example, with 5 upcoming lessons, a
                                    // count of 3 enrols the first 3, while a count of 8 enrols all
                                    // 5.
                                    if (lessonCount >= unStartLessons.size()) {
                                        for (OrgClassLesson orgClassLesson : unStartLessons) {
                                            orgStudentLessons.add(lessonInit(orgClassLesson, orgStudent));
                                        }
                                    } else {
                                        for (int i = 0; i < lessonCount; ++i) {
                                            OrgClassLesson orgClassLesson = unStartLessons.get(i);
                                            orgStudentLessons.add(lessonInit(orgClassLesson, orgStudent));
                                        }
                                    }
                                } else if (importStudent.getInsertCount() != null) {
                                    // 从指定课节开始排入，最多排入剩余总课次节
                                    Integer insertCount = importStudent.getInsertCount();
                                    Integer lessonCount = getRealLessonCount(importStudent,
                                            orgStudentCourse.getChargeUnit());
                                    // 选课的从1开始，索引值从0开始，所以-1
                                    int start = insertCount - 1;
                                    // insertCount is 1-based into the full lesson list, so started
                                    // lessons can be included. The window is clipped at the list
                                    // end: insertCount 4 and a count of 3 over 10 lessons take
                                    // indexes 3 to 5, and a start past the end adds nothing.
                                    int end = start + lessonCount;
                                    if (end > allLessons.size()) {
                                        end = allLessons.size();
                                    }
                                    for (int i = start; i < end; ++i) {
                                        OrgClassLesson orgClassLesson = allLessons.get(i);
                                        orgStudentLessons.add(lessonInit(orgClassLesson, orgStudent));
                                    }
                                }
                            }
                            // 课程计费方式为“按课时”
                            else if (orgCourse.getChargeUnit() == ChargeUnit.BY_HOUR.getCode()) {
                                // 记录归属于该学员的未来课程的时长差值（未添加归属的课程时长）
                                Long lessonMinute = getRealLessonCount(importStudent, orgCourse.getChargeUnit())
                                        .longValue();
                                // 计算归属于该学员的未来排课
                                if (importStudent.getLessonCount() != null && importStudent.getInsertCount() == null) {
                                    // This branch is chosen by the course's raw unit. Lessons are
                                    // taken in order while the row's minutes still cover each
                                    // whole lesson. For example, 150 minutes over three 60-minute
                                    // lessons leave 90, then 30, then -30, which stops the loop,
                                    // so two lessons are added. A row with no lessonCount, only
                                    // extra minutes, gets no lessons here.
                                    for (OrgClassLesson orgClassLesson : unStartLessons) {
                                        // 每节课时长
                                        lessonMinute -= orgClassLesson.getDurationMinute();
                                        // A balance of exactly zero still adds the lesson; only a
                                        // negative balance stops the loop.
                                        if (lessonMinute < 0) {
                                            break;
                                        }
                                        orgStudentLessons.add(lessonInit(orgClassLesson, orgStudent));
                                    }
                                } else if (importStudent.getLessonCount() != null
                                        && importStudent.getInsertCount() != null) {
                                    // Same minute rule, but it starts from the 1-based insertCount
                                    // in the full lesson list; a start past the end adds nothing.
                                    Integer insertCount = importStudent.getInsertCount();
                                    // 需要保证 剩余总课时（分钟） 大于正在排入学员的课程时长
                                    for (int i = insertCount - 1; i < allLessons.size(); ++i) {
                                        OrgClassLesson orgClassLesson = allLessons.get(i);
                                        // 每节课时长
                                        lessonMinute -= orgClassLesson.getDurationMinute();
                                        if (lessonMinute < 0) {
                                            break;
                                        }
                                        orgStudentLessons.add(lessonInit(orgClassLesson, orgStudent));
                                    }
                                }
                            } else {
                                // Any unit not handled above ends the row here with a business
                                // error, after this row's student course and signup were already
                                // saved.
                                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "未知的班级计费单位");
                            }

                            // Map<lessonId, OrgStudentLesson>
                            Long studentId = orgStudent.getStudentId();
                            // Keyed by lesson id, so a lesson selected twice is kept once; the key
                            // set then drives the query for enrolments the student already has.
                            Map<Long, OrgStudentLesson> orgStudentLessonMap = Maps.newHashMap();// map
                                                                                                // 去重
                            for (OrgStudentLesson orgStudentLesson : orgStudentLessons) {
                                Long lessonId = orgStudentLesson.getLessonId();
                                orgStudentLessonMap.put(lessonId, orgStudentLesson);
                            }

                            List<OrgStudentLesson> orgStudentLessonsList = orgStudentLessonDao
                                    .getLessonsOfStudent(orgId.longValue(), studentId, orgStudentLessonMap.keySet());
                            List<OrgStudentLesson> updateList = Lists.newArrayList();
                            if (CollectionUtils.isNotEmpty(orgStudentLessonsList)) {
                                for (OrgStudentLesson orgStudentLessonDb : orgStudentLessonsList) {
                                    Long lessonDbId = orgStudentLessonDb.getLessonId();
                                    // Every lesson the student already has an enrolment for is
                                    // dropped from the insert set. Only soft-deleted ones
                                    // (delStatus 1) are revived, with their start and kexiao
                                    // statuses reset to 0; active ones are left unchanged.
                                    orgStudentLessonMap.remove(lessonDbId);
                                    if (orgStudentLessonDb.getDelStatus() == 1) {
                                        // 删除状态更改
                                        orgStudentLessonDb.setDelStatus(0);
                                        orgStudentLessonDb.setStartStatus(0);
                                        orgStudentLessonDb.setKexiaoStatus(0);
                                        orgStudentLessonDb.setUpdateTime(new Date());
                                        updateList.add(orgStudentLessonDb);
                                    }
                                }
                            }

                            if (CollectionUtils.isNotEmpty(updateList)) {
                                // The signup's unit is overwritten with the course's raw unit
                                // before lessons are attached, even when the signup was saved
                                // above as BY_MINUTE.
                                orgSignupCourse.setChargeUnit(orgCourse.getChargeUnit());
                                signupCourseLessonService.saveSignupCourseLessons(Long.valueOf(orgId), orgCourseId,
                                        updateList, orgSignupCourse); // 保存课次
                                for (OrgStudentLesson orgStudentLesson : updateList) {
                                    // Revived enrolments are updated one by one after the signup
                                    // lessons are saved; a failure here ends the row in the
                                    // generic catch.
                                    orgStudentLessonDao.update(orgStudentLesson, new String[] {});
                                }
                            }
                            // What is left in the map is new to this student and is inserted.
                            if (MapUtils.isNotEmpty(orgStudentLessonMap)) {
                                orgSignupCourse.setChargeUnit(orgCourse.getChargeUnit());
                                signupCourseLessonService.saveSignupCourseLessons(Long.valueOf(orgId), orgCourseId,
                                        orgStudentLessonMap.values(), orgSignupCourse); // 保存报名课次
                                // Each save is independent: a failure is logged, the remaining
                                // lessons are still saved, and the row is then reported as failed.
                                Exception saveError = null;
                                for (OrgStudentLesson orgStudentLesson : orgStudentLessonMap.values()) {
                                    try {
                                        orgStudentLessonDao.save(orgStudentLesson, new String[] {});
                                    } catch (Exception e) {
                                        log.error("save orgStudentLesson:{} failed", orgStudentLesson, e);
                                        saveError = e;
                                    }
                                }
                                // Only the last failure is kept as the cause. It lands in the
                                // generic catch, so the row is reported with the fixed message.
                                if (saveError != null) {
                                    throw new IllegalStateException("save orgStudentLesson failed", saveError);
                                }
                            }
                        }

                        Date end2 = new Date();
                        // Measured from end1, so this covers the student-course, signup and lesson
                        // steps for the row.
                        between2 = end2.getTime() - end1.getTime();

                        addLessonTime += between2;

                    } catch (BussinessException be) {
                        // Business errors keep their own message as the row's error reason.
                        importStudent.setErrReason(be.getMessage());
                        appendErrorData(taskId, importStudent);
                        // Reads the error list without changing it, from the right end, so in the
                        // order the rows were added. An entry that fails to parse is skipped, and
                        // the returned list is only logged.
                        redisTemplate.execute(new RedisCallback<List<ImportStudent>>() {
                            @Override
                            public List<ImportStudent> doInRedis(RedisConnection connection)
                                    throws DataAccessException {
                                List<ImportStudent> data = Lists.newArrayList();
                                List<String> cached = redisTemplate.opsForList().range(getErrDataKey(taskId), 0, -1);
                                if (cached != null && !cached.isEmpty()) {
                                    for (int i = cached.size() - 1; i >= 0; i--) {
                                        try {
                                            String o = cached.get(i);

                                            if (o != null) {
                                                data.add(JacksonUtil.str2Obj(o, ImportStudent.class));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            log.error("getInValidStudentList getValidList error!", e);
                                        }
                                    }
                                }

                                log.debug("getInValidStudentList:{}", data);
                                return data;
                            }
                        });
                    } catch (Exception e) {
                        // Any other failure, including the lesson save failure above, is reported
                        // with one fixed message instead of the exception text.
                        importStudent.setErrReason("系统无法插入此数据，请联系星河工作人员为您排查");
                        appendErrorData(taskId, importStudent);
                    }
                }
                // Flags this batch as finished for the caller; failed rows count as handled
                // because they are already in the error list.
                map.put(id, true);
                // between0 covers only the course and lesson queries before the loop.
                log.info("查询耗时：{} ms", between0);
                log.info("插入学生总时间：{} ms", addStudentTime);
                log.info("插入学生课程、课结的总时间：{} ms", addLessonTime);
            }
        } catch (Throwable t) {
            // Reached only by failures outside the per-row handling, such as the initial queries
            // or an error while reporting a row. The task status is then set to error, and map is
            // not flagged.
            log.error("save student to orgcourse error!", t);
            setTaskStatusError(taskId);
        }
    }

    /**
     * Builds an unsaved, active enrolment of the student in one class lesson, copying the lesson's
     * id and course and the student's identity. The duration is the minute difference between the
     * lesson's start and end times.
     */
    OrgStudentLesson lessonInit(OrgClassLesson orgClassLesson, StudentInfoDto orgStudent) {
        OrgStudentLesson orgStudentLesson = new OrgStudentLesson();
        orgStudentLesson.setCreateTime(new Date());
        orgStudentLesson.setDelStatus(DeleteStatus.NORMAL.getValue());
        orgStudentLesson.setLessonId(orgClassLesson.getId());
        orgStudentLesson.setOrgId(orgId.longValue());
        orgStudentLesson.setStudentMobile(orgStudent.getMobile());
        orgStudentLesson.setStudentName(orgStudent.getName());
        orgStudentLesson.setUserId(orgStudent.getStudentId());
        orgStudentLesson.setCourseId(orgClassLesson.getCourseId());
        orgStudentLesson.setLessonDuration(
                DateUtil.getMinuteDiff(orgClassLesson.getStartTime(), orgClassLesson.getEndTime()));
        return orgStudentLesson;
    }

    /**
     * Overwrites the task status with the error code and the same expiry the upload uses, so
     * readers of the status key see the failure.
     */
    protected void setTaskStatusError(final String taskId) {
        redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                // SETEX writes the value and its expiry in seconds in one command; the key and
                // value bytes use the platform default charset.
                connection.setEx(getStatusKey(taskId).getBytes(), ErpUploadServiceImpl.EXPIRE,
                        UploadFileStatus.ERROR.getCode().toString().getBytes());
                return true;
            }
        });
    }

    /**
     * Each key helper joins a fixed prefix from RedisKeyEnums with the task id.
     */
    private final String getStatusKey(String taskId) {
        return RedisKeyEnums.ERP.STATUS_SUFFIX.getRedisKey() + taskId;
    }

    private final String getErrDataKey(String taskId) {
        return RedisKeyEnums.ERP.INVALID_LIST_SUFFIX.getRedisKey() + taskId;
    }

    /**
     * Counter of rows in the error list, raised by one for each reported row.
     */
    private final String getErrDataSizeKey(String taskId) {
        return RedisKeyEnums.ERP.INVALID_LIST_SIZE_SUFFIX.getRedisKey() + taskId;
    }

    /**
     * Counter of valid rows, lowered by one for each reported row, so the valid and error counts
     * shift together.
     */
    private final String getValidDataSizeKey(String taskId) {
        return RedisKeyEnums.ERP.VALID_LIST_SIZE_SUFFIX.getRedisKey() + taskId;
    }

    /**
     * Records one failed row for the task. The JSON form of the row is pushed to the head of the
     * error list, the error counter is incremented, the valid counter is decremented, and each of
     * the three keys has its expiry refreshed after its write.
     */
    protected void appendErrorData(final String taskId, final Object data) {
        redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                redisTemplate.opsForList().leftPush(getErrDataKey(taskId), JacksonUtil.obj2Str(data));
                connection.expire(getErrDataKey(taskId).getBytes(), ErpUploadServiceImpl.EXPIRE);
                // INCR and DECR treat a missing counter as 0, so a valid counter that was never
                // set becomes -1.
                connection.incr(getErrDataSizeKey(taskId).getBytes());
                connection.expire(getErrDataSizeKey(taskId).getBytes(), ErpUploadServiceImpl.EXPIRE);
                connection.decr(getValidDataSizeKey(taskId).getBytes());
                connection.expire(getValidDataSizeKey(taskId).getBytes(), ErpUploadServiceImpl.EXPIRE);
                return true;
            }
        });
    }
}
