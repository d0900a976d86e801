/*
 * Recomputes per-student lesson consumption ("kexiao") records from a batch of change logs and
 * keeps the consumed status of each signup lesson row in step with them. computeKexiao sorts the
 * logs by event type, then runs each group through its own handler in a fixed order: computations
 * first, deletions after them, and student lesson changes last. Most compute handlers follow one
 * pattern. They load student lessons and build lookup maps, often through getBatchData, keyed by
 * lesson id, course id or a "userId_lessonId" string. They decide for each student lesson whether
 * it is finished, using elapsed start time or a sign status weighed against the course rule. They
 * then delete the old records, insert new ones, and mark signup rows FINISHED or reset them to
 * UN_START.
 */
package com.ixtavan.tianxiao.biz.erp.kexiao.impl;

import com.ixtavan.tianxiao.biz.erp.kexiao.KexiaoComputeService;
import com.ixtavan.tianxiao.constant.KexiaoChangeEvent;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseConsumeRuleDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.KexiaoChangeLog;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentKexiaoRecord;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseLessonDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sal.kexiao.dto.BatchSignInfo;
import com.ixtavan.tianxiao.sal.kexiao.dto.ClassLessonInfo;
import com.ixtavan.tianxiao.sal.kexiao.dto.FastSignInfo;
import com.ixtavan.tianxiao.sal.kexiao.dto.LessonStartInfo;
import com.ixtavan.tianxiao.sal.kexiao.dto.RuleChangeInfo;
import com.ixtavan.tianxiao.sal.kexiao.dto.SignUpCourseInfo;
import com.ixtavan.tianxiao.sal.kexiao.dto.StudentLessonInfo;
import com.ixtavan.tianxiao.sal.kexiao.utils.KexiaoUtil;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.ListUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose collaborators are all field-injected DAOs plus one signup lesson service;
 * it keeps no state between calls beyond those beans.
 */
@Service
public class KexiaoComputeServiceImpl implements KexiaoComputeService {

    private static final Logger log = LoggerFactory.getLogger(KexiaoComputeServiceImpl.class);

    /**
     * Consumption rules keyed by course; a rule value of 0 (or no rule) means time-based
     * consumption, any other value means sign-based.
     */
    @Autowired
    private OrgCourseConsumeRuleDao courseConsumeRuleDao;

    /**
     * Record table; records are replaced by deleting with a condition map ("studentLessonId" or
     * "lessonId" to a collection of ids) and batch inserting.
     */
    @Autowired
    private OrgStudentKexiaoRecordDao kexiaoRecordDao;

    @Autowired
    private OrgStudentLessonDao studentLessonDao;

    @Autowired
    private OrgClassLessonDao classLessonDao;

    /**
     * Signup lesson rows supply amount, duration, charge unit and ids copied into each record, and
     * carry the per-user consumed status this class updates.
     */
    @Autowired
    private OrgSignupCourseLessonDao signupCourseLessonDao;

    /**
     * Sign records whose status, combined with a rule value in KexiaoUtil.getKexiaoStatus, decides
     * whether a sign-based lesson is finished.
     */
    @Autowired
    private OrgLessonSignDao lessonSignDao;

    @Autowired
    private OrgCourseDao courseDao;

    /**
     * Used only when complete signup info arrives, to save signup lesson rows for a class's
     * student lessons.
     */
    @Autowired
    private OrgSignupCourseLessonService signupCourseLessonService;

    /**
     * Entry point: classifies every log before computing anything, then calls each non-empty
     * group's handler once with the whole group and the same orgId.
     */
    @Override
    public void computeKexiao(Long orgId, Collection<KexiaoChangeLog> logs) {

        //1.分类
        List<KexiaoChangeLog> ruleChangeLogs = new ArrayList<>();
        List<KexiaoChangeLog> hisCompleteChangeLogs = new ArrayList<>();
        List<KexiaoChangeLog> batchSignChangeLogs = new ArrayList<>();
        List<KexiaoChangeLog> lessonStartChangeLogs = new ArrayList<>();
        List<KexiaoChangeLog> fastSignChangeLogs = new ArrayList<>();
        List<KexiaoChangeLog> delLessonChangeLogs = new ArrayList<>();
        List<KexiaoChangeLog> delStuLessonChangeLogs = new ArrayList<>();
        List<KexiaoChangeLog> cancelSignChangeLogs = new ArrayList<>();
        List<KexiaoChangeLog> stuLessonChangeLogs = new ArrayList<>();
        // A null or empty log collection leaves every group empty, so the method returns without
        // touching any DAO.
        if (logs != null && logs.size() > 0) {
            for (KexiaoChangeLog changeLog : logs) {
                KexiaoChangeEvent event = KexiaoChangeEvent.getByType(changeLog.getEventType());
                switch (event) {
                    case KEXIAO_REUL:
                        ruleChangeLogs.add(changeLog);
                        break;
                    case START:
                        lessonStartChangeLogs.add(changeLog);
                        break;
                    case ADD_SIGNUP_INFO:
                        hisCompleteChangeLogs.add(changeLog);
                        break;
                    case BATCH_SIGN:
                        batchSignChangeLogs.add(changeLog);
                        break;
                    case FAST_SIGN:
                        fastSignChangeLogs.add(changeLog);
                        break;
                    case DEL_LESSON:
                        delLessonChangeLogs.add(changeLog);
                        break;
                    case DEL_STUDENT_LESSON:
                        delStuLessonChangeLogs.add(changeLog);
                        break;
                    case CANCEL_SIGN:
                        cancelSignChangeLogs.add(changeLog);
                        break;
                    case STUDENT_LESSON_CHANGE:
                        stuLessonChangeLogs.add(changeLog);
                        break;
                    default:
                        log.warn("[Kexiao] KexiaoChangeLog={}", changeLog);
                        // Because classification finishes before any handler runs, an event type
                        // with no case here aborts the whole batch before any record is written.
                        throw new RuntimeException("KexiaoChangeEvent error");
                }
            }
        }

        //2.根据消课规则计算课消
        if (ruleChangeLogs.size() > 0) {
            // Rule changes run first, so later groups in the same call compute against records
            // already rebuilt for the new rule.
            computeByKexiaoRule(orgId, ruleChangeLogs);
        }

        //3.根据课程开始计算课消
        if (lessonStartChangeLogs.size() > 0) {
            computeByStaredTime(orgId, lessonStartChangeLogs);
        }

        //4.根据批量签到情况计算课消
        if (batchSignChangeLogs.size() > 0) {
            computeByBatchSign(orgId, batchSignChangeLogs);
        }

        if (fastSignChangeLogs.size() > 0) {
            computeByFastSign(orgId, fastSignChangeLogs);
        }

        //5.根据完整报名信息计算课消
        if (hisCompleteChangeLogs.size() > 0) {
            computeByCompleteSignUpInfo(orgId, hisCompleteChangeLogs);
        }

        //6.根据删除课程计算课消
        if (delLessonChangeLogs.size() > 0) {
            // The three deletion groups run after all compute groups, so a record created earlier
            // in this call for a deleted lesson or student lesson is removed again.
            deleteByDelLessonIds(orgId, delLessonChangeLogs);
        }

        //7.根据删除学生课程计算课消
        if (delStuLessonChangeLogs.size() > 0) {
            deleteByDelStuLessonIds(orgId, delStuLessonChangeLogs);
        }

        //8.根据删除签到计算课消
        if (cancelSignChangeLogs.size() > 0) {
            deleteByCancelSign(orgId, cancelSignChangeLogs);
        }

        if (stuLessonChangeLogs.size() > 0) {
            // Student lesson changes run last, after deletions, so their recomputation decides the
            // final records for the student lessons they name.
            computeByStudentLessons(orgId, stuLessonChangeLogs);
        }

    }

    /**
     * Rebuilds every record of one course after its rule changed: it loads all class lessons of
     * the course and their student lessons, judges each as finished or not under the new rule
     * value, replaces the records, then resets and re-marks signup status. Unlike the other paths,
     * it uses the log's create time as the record's mark time.
     */
    @Transactional
    public void computeByKexiaoRule(Long orgId, Collection<KexiaoChangeLog> logs) {
        log.info("[Kexiao] compute kexiao by rule.orgId={},logs={}", orgId, logs);
        if (logs != null) {
            Gson gson = new Gson();
            for (KexiaoChangeLog changeLog : logs) {
                RuleChangeInfo ruleChange = gson.fromJson(changeLog.getInfo(), RuleChangeInfo.class);
                List<OrgClassLesson>
                        classLessons =
                        classLessonDao.getLessonByCourseIds(Arrays.asList(ruleChange.getCourseId()), 0, new String[]{});
                // Class lessons by id, so each student lesson can reach its start time through its
                // lessonId.
                Map<Long, OrgClassLesson> classLessonMap = CollectionHelper.toKeyMap(classLessons, "id");
                List<Long> lessonIds = ListUtil.toKeyList(classLessons, "id", OrgClassLesson.class);
                List<OrgStudentLesson> stuLessons = studentLessonDao.getOrgStudentLessonsByLessonIds(lessonIds);
                List<Long> userIds = ListUtil.toKeyList(stuLessons, "userId", OrgStudentLesson.class);
                // A course with no lessons or no enrolled students has nothing to recompute, and
                // this log is skipped without deleting anything.
                if (lessonIds.isEmpty() || userIds.isEmpty()) {
                    // 数据错误，直接忽略
                    log.warn("[Kexiao] compute kexiao by rule.orgId={},lessonIds={},userIds={}", orgId, lessonIds,
                            userIds);
                    continue;
                }
                // Signup rows are later looked up with getKey, so this map's keys follow the same
                // "userId_lessonId" form.
                Map<String, OrgSignupCourseLesson>
                        signUpLessonsMap =
                        signupCourseLessonDao.selectLessonInfoMap(orgId, lessonIds, userIds);
                List<OrgLessonSign>
                        lessonSignList =
                        lessonSignDao.getStudentLessonSign(changeLog.getOrgId(), null, lessonIds,
                                new String[]{});

                // Signs are indexed by the same "userId_lessonId" key as student lessons; if one
                // pair has several signs, the last one in the list wins.
                Map<String, OrgLessonSign> signMap = new HashMap<>();
                if (lessonSignList != null) {
                    for (OrgLessonSign sign : lessonSignList) {
                        signMap.put(getKey(sign), sign);
                    }
                }

                List<OrgStudentKexiaoRecord> records = new ArrayList<>();
                //未完成消课的student lesson ids
                Set<Long> unFinishedLessonIds = new HashSet<>();
                // Rule value 0 means time-based consumption: a lesson counts as consumed once its
                // start time is not after now. For example, a lesson starting at 09:00 and
                // processed at 10:00 gets a record, while one starting at 11:00 does not.
                if (ruleChange.getRuleValue() == 0) {
                    for (OrgStudentLesson studentLesson : stuLessons) {
                        OrgClassLesson classLesson = classLessonMap.get(studentLesson.getLessonId());
                        if (classLesson.getStartTime().compareTo(new Date()) <= 0) {
                            OrgSignupCourseLesson
                                    signUpLesson =
                                    signUpLessonsMap.get(getKey(studentLesson));
                            // Without a signup row there is nothing to price the record with, so
                            // none is made. The old record is still deleted below, because
                            // deletion covers every student lesson of the course.
                            if (signUpLesson == null) {
                                log.info("[Kexiao] Info is not complete.studentLesson={}", studentLesson);
                                continue;
                            }
                            OrgStudentKexiaoRecord
                                    record =
                                    constructKexiaoRecord(studentLesson, classLesson, signUpLesson,
                                            changeLog.getCreateTime());
                            records.add(record);
                        } else {
                            unFinishedLessonIds.add(studentLesson.getId());
                        }
                    }
                } else {
                    // Sign-based rule: a student lesson with no sign stays UN_START and so never
                    // produces a record.
                    for (OrgStudentLesson studentLesson : stuLessons) {
                        OrgClassLesson classLesson = classLessonMap.get(studentLesson.getLessonId());
                        OrgLessonSign lessonSign = signMap.get(getKey(studentLesson));
                        LessonStatus status = LessonStatus.UN_START;
                        if (lessonSign != null) {
                            status = KexiaoUtil.getKexiaoStatus(lessonSign.getStatus(), ruleChange.getRuleValue());
                        }
                        if (status == LessonStatus.FINISHED) {
                            OrgSignupCourseLesson
                                    signUpLesson =
                                    signUpLessonsMap.get(getKey(studentLesson));
                            if (signUpLesson != null) {
                                OrgStudentKexiaoRecord
                                        record =
                                        constructKexiaoRecord(studentLesson, classLesson, signUpLesson,
                                                changeLog.getCreateTime());
                                records.add(record);
                            } else {
                                log.warn("[Kexiao] signUpLesson is null.studentLesson={}", studentLesson);
                            }
                        } else {
                            unFinishedLessonIds.add(studentLesson.getId());
                        }
                    }
                }
                // delete record
                Map<String, Object> condition = new HashMap<>();
                // Deletion covers all student lessons of the course, not only those getting a new
                // record, so a lesson that no longer qualifies under the new rule loses its
                // record.
                condition.put("studentLessonId", ListUtil.toKeyList(stuLessons, "id", OrgStudentLesson.class));
                kexiaoRecordDao.delByCondition(condition);
                //insert record
                kexiaoRecordDao.batchInsertRecords(records);
                //先重置课消状态
                if (lessonIds != null && lessonIds.size() > 0) {
                    // The reset must come before the FINISHED update below; in the reverse order
                    // the reset would wipe out the marks just set. It applies to the full
                    // lesson-by-user set, not just the pairs that exist.
                    signupCourseLessonDao.batchUpdateKexiaoStatus(lessonIds, userIds,
                            LessonStatus.UN_START.getStatus());
                }
                updateSignupCourseLessonKexiaoStatus(records);
            }

        }
    }

    /**
     * Batch signs give one status to many users; each log is converted to the fast-sign shape and
     * run through the same computeBySign path.
     */
    @Transactional
    private void computeByBatchSign(Long orgId, Collection<KexiaoChangeLog> logs) {
        log.info("[Kexiao] compute batch sign.orgId={},logs={}", orgId, logs);
        Gson gson = new Gson();
        for (KexiaoChangeLog changeLog : logs) {
            BatchSignInfo extend = gson.fromJson(changeLog.getInfo(), BatchSignInfo.class);
            computeBySign(toFastSign(extend), orgId);
        }
    }

    /**
     * Builds the per-user status map, e.g. userIds [7, 8] with status 1 become {7: 1, 8: 1};
     * repeated user ids collapse to one entry.
     */
    private FastSignInfo toFastSign(BatchSignInfo batchSign) {
        Map<Long, Integer> stuStatus = new HashMap<>();
        for (Long userId : batchSign.getUserIds()) {
            stuStatus.put(userId, batchSign.getStatus());
        }
        return new FastSignInfo(batchSign.getClassLessonIds(), stuStatus);
    }

    //由签到计算课消
    @Transactional
    private void computeByFastSign(Long orgId, Collection<KexiaoChangeLog> logs) {
        log.info("[Kexiao] compute fast sign.orgId={},logs={}", orgId, logs);
        Gson gson = new Gson();
        for (KexiaoChangeLog changeLog : logs) {
            FastSignInfo extend = gson.fromJson(changeLog.getInfo(), FastSignInfo.class);
            computeBySign(extend, orgId);
        }
    }

    /**
     * On complete signup info, gathers the courses and users named in the log, loads their student
     * lessons, and groups them by course. It orders each group by class lesson start time and
     * passes it to saveSignupCourseLessons, then stamps each student lesson with one shared update
     * time. This path writes no consumption record itself.
     */
    @Transactional
    private void computeByCompleteSignUpInfo(Long orgId, Collection<KexiaoChangeLog> logs) {
        log.info("[Kexiao] compute complete signup info kexiao.orgId={},logs={}", orgId, logs);
        Gson gson = new Gson();
        for (KexiaoChangeLog changeLog : logs) {
            SignUpCourseInfo info = gson.fromJson(changeLog.getInfo(), SignUpCourseInfo.class);
            List<SignUpCourseInfo.SingUpCourseBase> baseList = info.getSingUpCourseList();
            Set<Long> courseIds = new HashSet<>();
            Set<Long> userIds = new HashSet<>();
            for (SignUpCourseInfo.SingUpCourseBase base : baseList) {
                courseIds.add(base.getOrgCourseId());
                userIds.add(base.getUserId());
            }
            List<OrgCourse>
                    courses =
                    courseDao.getByIds(courseIds, new String[]{"id", "parentId", "isCourse", "isClass"});
            // Only ids of courses that actually exist survive into classIds, so unknown course ids
            // in the log are dropped here.
            List<Long> classIds = ListUtil.toKeyList(courses, "id", OrgCourse.class);
            log.info("[Kexiao] courses={}", courses);
            List<OrgStudentLesson>
                    lessons =
                    studentLessonDao.getByCourseIdsUserIds(orgId, classIds, userIds);
            if (lessons == null || lessons.size() < 1) {
                log.info("[Kexiao] lessons={}", lessons);
                continue;
            }
            // Groups student lessons by courseId and collects the class lesson ids needed to fetch
            // start times for sorting.
            Map<Long, List<OrgStudentLesson>> lessonMap = new HashMap<>();
            Set<Long> classLessonIds = new HashSet<>();
            for (final OrgStudentLesson lesson : lessons) {
                List<OrgStudentLesson> lessonList = lessonMap.get(lesson.getCourseId());
                if (lessonList == null) {
                    lessonList = Lists.newArrayList();
                    lessonMap.put(lesson.getCourseId(), lessonList);
                }
                lessonList.add(lesson);
                classLessonIds.add(lesson.getLessonId());
            }
            List<OrgClassLesson> classLessonList = classLessonDao.getByIds(classLessonIds, new String[]{"id", "startTime"});
            final Map<Long, OrgClassLesson> classLessonMap = CollectionHelper.toIdMap(classLessonList);
            Set<Long> keySet = lessonMap.keySet();
            Date date = new Date();
            for (Long classId : keySet) {
                List<OrgStudentLesson> list = lessonMap.get(classId);
                // Sorts ascending by class lesson start time. A student lesson whose class lesson
                // was not found sorts after any that was, and two missing ones compare equal. For
                // example, starts 10:00, missing, 09:00 become 09:00, 10:00, missing.
                Collections.sort(list, new Comparator<OrgStudentLesson>() {
                    @Override
                    public int compare(OrgStudentLesson o1, OrgStudentLesson o2) {
                        OrgClassLesson lesson1 = classLessonMap.get(o1.getLessonId());
                        OrgClassLesson lesson2 = classLessonMap.get(o2.getLessonId());
                        if (lesson1 != null && lesson2 != null) {
                            return lesson1.getStartTime().compareTo(lesson2.getStartTime());
                        } else {
                            log.warn("[Kexiao] StudentLesson1={},StudentLesson2={}", o1, o2);
                            return lesson1 == lesson2 ? 0 : (lesson1 == null ? 1 : -1);
                        }
                    }
                });
                if (list != null && list.size() > 0) {
                    this.signupCourseLessonService.saveSignupCourseLessons(orgId, classId, list);
                    for (OrgStudentLesson studentLesson : list) {
                        // All student lessons of one log share the same update time, taken once
                        // before the course loop.
                        studentLesson.setUpdateTime(date);
                        studentLessonDao.update(studentLesson);
                    }
                }

            }
        }
    }

    /**
     * Applies sign statuses to every student lesson on the given class lessons. It skips a lesson
     * when the signup row is missing, when the course has no sign-based rule, or when the user is
     * absent from the status map, and such lessons keep their existing records. For each lesson it
     * does handle, it deletes the old record, then inserts a new one if the status counts as
     * finished; otherwise it resets the pair to UN_START.
     */
    @Transactional
    private void computeBySign(FastSignInfo extend, Long orgId) {
        Collection<Long> classLessonIds = extend.getClassLessonIds();
        List<OrgStudentLesson> studentLessons = studentLessonDao.getOrgStudentLessonsByLessonIds(classLessonIds);
        BatchData data = getBatchData(orgId, studentLessons);

        List<OrgStudentKexiaoRecord> records = new ArrayList<>();
        Set<Long> studentLessonIds = Sets.newHashSet();
        List<UnionKey> keys = new ArrayList<>();
        for (OrgStudentLesson studentLesson : studentLessons) {
            OrgClassLesson classLesson = data.getClassLesson(studentLesson.getLessonId());
            OrgSignupCourseLesson signUpLesson = data.getSignUpCourseLesson(getKey(studentLesson));
            // The rule is reached through the class lesson's courseId, which getBatchData maps
            // from a class to its parent course before looking up the rule.
            OrgCourseConsumeRule rule = data.getRuleByClassId(classLesson.getCourseId());
            if (signUpLesson == null) {
                log.info("[Kexiao] Info is not complete.studentLesson={}", studentLesson);
                continue;
            }
            // Time-based courses (rule value of 0 or below, or no rule) are left to the start-time
            // path, so sign events do not alter their records.
            if (rule == null || rule.getRuleValue() <= 0) {
                log.info("[Kexiao] Rule is not exist.orgId={},courseId={}", orgId, classLesson.getCourseId());
                continue;
            }

            Integer status = extend.getStuStatus().get(studentLesson.getUserId());
            if (status == null) {
                continue;
            }
            // Added before the status check so the old record is deleted whether or not the new
            // status still counts as finished.
            studentLessonIds.add(studentLesson.getId());

            LessonStatus lessonStatus = KexiaoUtil.getKexiaoStatus(status, rule.getRuleValue());
            if (lessonStatus == LessonStatus.FINISHED) {
                OrgStudentKexiaoRecord
                        record =
                        constructKexiaoRecord(studentLesson, classLesson, signUpLesson, classLesson.getStartTime());
                OrgCourse course = data.getOrgClass(classLesson.getCourseId());
                record.setCourseType(course.getCourseType());
                records.add(record);
            } else {
                keys.add(new UnionKey(studentLesson.getLessonId(), studentLesson.getUserId()));
                log.info("[Kexiao] Not need to compute kexiao.orgId={},ruleId={},value={}", orgId, rule.getId(),
                        status);
            }
        }

        // delete record
        log.info("[Kexiao] compute sign and time kexiao.studentLessonIds={}", studentLessonIds);
        if (studentLessonIds.size() > 0) {
            Map<String, Object> condition = new HashMap<>();
            condition.put("studentLessonId", studentLessonIds);
            kexiaoRecordDao.delByCondition(condition);
        }
        // Resets run before the FINISHED update. Each student lesson lands in either keys or
        // records, never both, so the two updates do not overlap for one student lesson.
        updateSignupCourseLessonKexiaoStatus(keys, LessonStatus.UN_START.getStatus());
        if (records.size() > 0) {
            //insert record
            kexiaoRecordDao.batchInsertRecords(records);
            //更新报名课节的课消状态
            updateSignupCourseLessonKexiaoStatus(records);
        }
    }

    //由课程开始计算课消
    @Transactional
    public void computeByStaredTime(Long orgId, Collection<KexiaoChangeLog> logs) {
        log.info("[Kexiao] compute by startTime.orgId={},logs={}", orgId, logs);
        Gson gson = new Gson();
        // Declared outside the log loop, so keys gathered from earlier logs are applied again with
        // UN_START on each later iteration.
        List<UnionKey> keys = new ArrayList<>();
        for (KexiaoChangeLog changeLog : logs) {
            LessonStartInfo extend = gson.fromJson(changeLog.getInfo(), LessonStartInfo.class);

            Set<Long> stuLessonIds = new HashSet<>(extend.getStuLessonIds());
            List<OrgStudentLesson> studentLessons = studentLessonDao.getByIds(stuLessonIds);

            List<OrgStudentKexiaoRecord> records = new ArrayList<>();
            BatchData data = getBatchData(orgId, studentLessons);
            Set<Long> studentLessonIds = Sets.newHashSet();
            for (OrgStudentLesson studentLesson : studentLessons) {
                OrgClassLesson classLesson = data.getClassLesson(studentLesson.getLessonId());
                OrgSignupCourseLesson signUpLesson = data.getSignUpCourseLesson(getKey(studentLesson));
                if (signUpLesson == null) {
                    log.info("[Kexiao] Info is not complete.studentLesson={}", studentLesson);
                    continue;
                }
                OrgCourseConsumeRule rule = data.getRuleByClassId(studentLesson.getCourseId());
                //判断是否根据签到课消
                if (rule == null || rule.getRuleValue() == 0) {
                    studentLessonIds.add(studentLesson.getId());

                    //插入消课记录
                    if (extend.getStatus() == LessonStatus.FINISHED.getStatus()) {
                        OrgStudentKexiaoRecord
                                record =
                                constructKexiaoRecord(studentLesson, classLesson, signUpLesson,
                                        classLesson.getStartTime());
                        OrgCourse course = data.getOrgClass(classLesson.getCourseId());
                        record.setCourseType(course.getCourseType());
                        records.add(record);
                    }
                } else {
                    keys.add(new UnionKey(studentLesson.getLessonId(), studentLesson.getUserId()));
                    log.info("[Kexiao] Not need to compute kexiao.orgId={},rule={},value={}", orgId, rule,
                            extend.getStatus());
                }
            }
            // delete record
            if (studentLessonIds.size() > 0) {
                Map<String, Object> condition = new HashMap<>();
                condition.put("studentLessonId", studentLessonIds);
                kexiaoRecordDao.delByCondition(condition);
            }
            updateSignupCourseLessonKexiaoStatus(keys, LessonStatus.UN_START.getStatus());
            if (records.size() > 0) {
                //insert record
                kexiaoRecordDao.batchInsertRecords(records);

                //更新报名课节的课消状态
                updateSignupCourseLessonKexiaoStatus(records);
            }
        }
    }

    //由学生课节变更计算课消
    @Transactional
    public void computeByStudentLessons(Long orgId, Collection<KexiaoChangeLog> logs) {
        log.info("[Kexiao] compute by startTime.orgId={},logs={}", orgId, logs);
        Gson gson = new Gson();
        for (KexiaoChangeLog changeLog : logs) {
            StudentLessonInfo extend = gson.fromJson(changeLog.getInfo(), StudentLessonInfo.class);
            Set<Long> stuLessonIds = new HashSet<>(extend.getStuLessonIds());
            List<OrgStudentLesson> studentLessons = studentLessonDao.getByIds(stuLessonIds);
            computeByStudentLessons(orgId, studentLessons);
        }
    }

    /**
     * Recomputes records for changed student lessons. Deleted ones (delStatus 1) lose their
     * records and their signup rows. Time-based courses use the student lesson's own startStatus.
     * Sign-based courses use the stored sign for the same user and lesson, and a lesson with no
     * sign is skipped entirely, keeping any existing record.
     */
    @Transactional
    private void computeByStudentLessons(Long orgId, List<OrgStudentLesson> studentLessons) {
        log.info("[Kexiao] compute by studentLessons.orgId={},studentLessons={}", orgId, studentLessons);
        List<OrgStudentKexiaoRecord> records = new ArrayList<>();
        BatchData data = getBatchData(orgId, studentLessons);

        Set<Long> studentLessonIds = Sets.newHashSet();
        Set<OrgStudentLesson> delStuLessons = Sets.newHashSet();
        List<Long> userIds = Lists.newArrayList();
        List<Long> lessonIds = Lists.newArrayList();
        List<UnionKey> keys = new ArrayList<>();

        for (OrgStudentLesson studentLesson : studentLessons) {
            userIds.add(studentLesson.getUserId());
            lessonIds.add(studentLesson.getLessonId());
        }
        Map<String, OrgLessonSign> signMap=new HashMap<>();
        // Signs are fetched by the user list and lesson list separately; the exact-key lookup
        // below then ties each student lesson to its own sign only.
        List<OrgLessonSign> signList = lessonSignDao.getByOrgIdCourseIdLessonIdsStudentIds(orgId, null, lessonIds,
                userIds);
        if (signList != null) {
            for (OrgLessonSign sign : signList) {
                signMap.put(getKey(sign), sign);
            }
        }

        for (OrgStudentLesson studentLesson : studentLessons) {
            //是否被删除
            if (studentLesson.getDelStatus() == 1) {
                studentLessonIds.add(studentLesson.getId());
                delStuLessons.add(studentLesson);
                continue;
            }
            OrgClassLesson classLesson = data.getClassLesson(studentLesson.getLessonId());
            OrgSignupCourseLesson signUpLesson = data.getSignUpCourseLesson(getKey(studentLesson));
            if (signUpLesson == null) {
                log.info("[Kexiao] Info is not complete.studentLesson={}", studentLesson);
                continue;
            }
            OrgCourseConsumeRule rule = data.getRuleByClassId(studentLesson.getCourseId());
            //判断是否根据签到课消
            if (rule == null || rule.getRuleValue() == 0) {
                studentLessonIds.add(studentLesson.getId());
                //插入消课记录
                if (studentLesson.getStartStatus() == LessonStatus.FINISHED.getStatus()) {
                    OrgStudentKexiaoRecord
                            record =
                            constructKexiaoRecord(studentLesson, classLesson, signUpLesson, classLesson.getStartTime());
                    OrgCourse course = data.getOrgClass(classLesson.getCourseId());
                    record.setCourseType(course.getCourseType());
                    records.add(record);
                } else {
                    keys.add(new UnionKey(studentLesson.getLessonId(), studentLesson.getUserId()));
                }
            } else {
                OrgLessonSign sign=signMap.get(getKey(studentLesson));
                // No sign yet: the id is not added to the deletion set, so any record from an
                // earlier computation stays as it was.
                if(sign==null){
                    continue;
                }
                Integer status = sign.getStatus();
                studentLessonIds.add(studentLesson.getId());
                LessonStatus lessonStatus = KexiaoUtil.getKexiaoStatus(status, rule.getRuleValue());
                if (lessonStatus == LessonStatus.FINISHED) {
                    OrgStudentKexiaoRecord
                            record =
                            constructKexiaoRecord(studentLesson, classLesson, signUpLesson, classLesson.getStartTime());
                    OrgCourse course = data.getOrgClass(classLesson.getCourseId());
                    record.setCourseType(course.getCourseType());
                    records.add(record);
                } else {
                    keys.add(new UnionKey(studentLesson.getLessonId(), studentLesson.getUserId()));
                    log.info("[Kexiao] Not need to compute kexiao.orgId={},ruleId={},value={}", orgId,
                            rule.getId(), status);
                }
            }
        }

        // Signup rows of deleted student lessons are removed per lesson before the records and
        // statuses are rewritten.
        delSignupCourseLessons(delStuLessons);
        // delete record
        if (studentLessonIds.size() > 0) {
            Map<String, Object> condition = new HashMap<>();
            condition.put("studentLessonId", studentLessonIds);
            kexiaoRecordDao.delByCondition(condition);
        }
        updateSignupCourseLessonKexiaoStatus(keys, LessonStatus.UN_START.getStatus());
        if (records.size() > 0) {
            //insert record
            kexiaoRecordDao.batchInsertRecords(records);

            //更新报名课节的课消状态
            updateSignupCourseLessonKexiaoStatus(records);
        }
    }

    /**
     * Lesson deletion removes every record whose lessonId is in the log's list; the signup status
     * is not touched.
     */
    @Transactional
    public void deleteByDelLessonIds(Long orgId, Collection<KexiaoChangeLog> logs) {
        log.info("[Kexiao] compute by startTime.orgId={},logs={}", orgId, logs);
        Gson gson = new Gson();
        for (KexiaoChangeLog changeLog : logs) {
            ClassLessonInfo info = gson.fromJson(changeLog.getInfo(), ClassLessonInfo.class);

            Map<String, Object> condition = new HashMap<>();
            condition.put("lessonId", info.getLessonIds());
            kexiaoRecordDao.delByCondition(condition);
        }
    }

    /**
     * Removes records by student lesson id for each log, without recomputing anything or changing
     * signup status.
     */
    @Transactional
    public void deleteByDelStuLessonIds(Long orgId, Collection<KexiaoChangeLog> logs) {
        log.info("[Kexiao] compute by startTime.orgId={},logs={}", orgId, logs);
        Gson gson = new Gson();
        for (KexiaoChangeLog changeLog : logs) {
            StudentLessonInfo info = gson.fromJson(changeLog.getInfo(), StudentLessonInfo.class);

            Map<String, Object> condition = new HashMap<>();
            condition.put("studentLessonId", info.getStuLessonIds());
            kexiaoRecordDao.delByCondition(condition);
        }
    }

    /**
     * Same deletion as deleteByDelStuLessonIds: cancelling a sign removes the records of the
     * listed student lessons outright rather than recomputing them.
     */
    public void deleteByCancelSign(Long orgId, Collection<KexiaoChangeLog> logs) {
        log.info("[Kexiao] compute by startTime.orgId={},logs={}", orgId, logs);
        Gson gson = new Gson();
        for (KexiaoChangeLog changeLog : logs) {
            StudentLessonInfo info = gson.fromJson(changeLog.getInfo(), StudentLessonInfo.class);

            Map<String, Object> condition = new HashMap<>();
            condition.put("studentLessonId", info.getStuLessonIds());
            kexiaoRecordDao.delByCondition(condition);
        }
    }

    /**
     * Builds one unsaved record. Course, lesson and class ids, amount, lesson duration and charge
     * unit come from the signup row. Org, user, lesson type and kexiao duration come from the
     * student lesson, the start time from the class lesson, and the mark time from the caller.
     * createTime is set to now, and courseType is left for callers to set.
     */
    private OrgStudentKexiaoRecord constructKexiaoRecord(OrgStudentLesson studentLesson, OrgClassLesson classLesson,
                                                         OrgSignupCourseLesson signUpLesson, Date markTime) {
        log.info("[Kexiao] constructKexiaoRecord.studentLesson={},classLesson={},signUpLesson={},markTime={}",
                studentLesson, classLesson, signUpLesson, markTime);
        OrgStudentKexiaoRecord record = new OrgStudentKexiaoRecord();
        record.setOrgId(studentLesson.getOrgId());
        record.setStudentLessonId(studentLesson.getId());
        record.setCourseId(signUpLesson.getCourseId());
        record.setDelStatus(0);
        // Taken from the signup row, which was found with this student lesson's "userId_lessonId"
        // key, so it names the same lesson.
        record.setLessonId(signUpLesson.getLessonId());
        record.setAmount(signUpLesson.getAmount());
        record.setCreateTime(new Date());
        record.setLessonDuration(signUpLesson.getLessonDuration());
        record.setLessonType(studentLesson.getLessonType());
        record.setMarkTime(markTime);
        record.setStartTime(classLesson.getStartTime());
        record.setUserId(studentLesson.getUserId());
        record.setClassId(signUpLesson.getClassId());
        record.setChargeUnit(signUpLesson.getChargeUnit());
        record.setKexiaoDuration(studentLesson.getKexiaoDuration());
        return record;
    }

    /**
     * Join key for signup rows and signs, e.g. user 12 on lesson 345 gives "12_345"; it must stay
     * the same form as the sign key below and the signup map's keys.
     */
    private String getKey(OrgStudentLesson studentLesson) {
        return studentLesson.getUserId() + "_" + studentLesson.getLessonId();
    }

    /**
     * Same "userId_lessonId" form as the student lesson key, so a sign and a student lesson for
     * one pair meet in a single map entry.
     */
    private String getKey(OrgLessonSign sign) {
        return sign.getUserId() + "_" + sign.getLessonId();
    }

    /**
     * Lookup bundle built by getBatchData for one set of student lessons; Lombok generates the
     * getters and setters that getBatchData uses to fill it.
     */
    @Data
    private static class BatchData {
        /**
         * Class id to the course id that owns the rule: a class points to its parent course, and a
         * course points to itself.
         */
        Map<Long, Long> classCourseMap = Maps.newHashMap();
        Map<Long, OrgCourse> classMap = Maps.newHashMap();
        Map<Long, OrgCourseConsumeRule> ruleMap = Maps.newHashMap();
        Map<Long, OrgClassLesson> classLessonMap = Maps.newHashMap();
        Map<String, OrgSignupCourseLesson> signUpLessonsMap = Maps.newHashMap();

        public OrgCourse getOrgClass(Long classId) {
            return classMap.get(classId);
        }

        /**
         * Two-step lookup: class id to owning course id, then that course's rule. For example,
         * class 50 with parent 10 maps 50 to 10 and returns course 10's rule.
         */
        public OrgCourseConsumeRule getRuleByClassId(Long classId) {
            Long courseId = getClassCourseMap().get(classId);
            return ruleMap.get(courseId);
        }

        public OrgClassLesson getClassLesson(Long lessonId) {
            return classLessonMap.get(lessonId);
        }

        public OrgSignupCourseLesson getSignUpCourseLesson(String key) {
            return signUpLessonsMap.get(key);
        }
    }

    /**
     * Collects the lesson and user ids of the given student lessons and loads their class lessons,
     * their signup rows, the courses of those lessons, and the rules of the owning courses. An
     * empty or null list returns empty maps, so every lookup on the result finds nothing.
     */
    private BatchData getBatchData(Long orgId, List<OrgStudentLesson> studentLessons) {
        BatchData data = new BatchData();
        if (studentLessons == null || studentLessons.size() < 1) {
            return data;
        }

        Map<Long, Long> classCourseMap = Maps.newHashMap();
        Map<Long, OrgCourse> classMap = Maps.newHashMap();

        Set<Long> classLessonIds = new HashSet<>();
        Set<Long> userIds = new HashSet<>();

        for (OrgStudentLesson studentLesson : studentLessons) {
            classLessonIds.add(studentLesson.getLessonId());
            userIds.add(studentLesson.getUserId());
        }
        List<OrgClassLesson> classLessons = classLessonDao.getByIds(classLessonIds);
        Map<Long, OrgClassLesson> classLessonMap = CollectionHelper.toKeyMap(classLessons, "id");
        Map<String, OrgSignupCourseLesson> signUpLessonsMap =
                signupCourseLessonDao.selectLessonInfoMap(orgId, classLessonIds, userIds);

        // Class lesson courseIds are class or course ids; the course rows fetched next decide
        // which course owns the rule.
        List<Long> classIds = ListUtil.toKeyList(classLessons, "courseId", OrgClassLesson.class);
        List<OrgCourse>
                courses =
                courseDao.getByIds(classIds, new String[]{"id", "parentId", "isCourse", "isClass", "courseType"});
        for (OrgCourse course : courses) {
            // A row that is a class and not a course defers to its parent course's rule; any other
            // row is treated as its own course.
            if (course.getIsClass() == CourseTypeEnum.IS_CLASS_TRUE.getCode()
                    && course.getIsCourse() == CourseTypeEnum.IS_COURSE_FALSE.getCode()) {//非课程且是班级
                classCourseMap.put(course.getId(), course.getParentId());
            } else {//课程
                classCourseMap.put(course.getId(), course.getId());
            }
            classMap.put(course.getId(), course);
        }
        List<OrgCourseConsumeRule>
                rules =
                courseConsumeRuleDao.queryConsumRuleListByCourseIds(orgId, classCourseMap.values());

        Map<Long, OrgCourseConsumeRule> ruleMap = CollectionHelper.toKeyMap(rules, "courseId");

        data.setClassLessonMap(classLessonMap);
        data.setSignUpLessonsMap(signUpLessonsMap);
        data.setClassMap(classMap);
        data.setClassCourseMap(classCourseMap);
        data.setRuleMap(ruleMap);
        return data;
    }

    /**
     * Builds the same class-to-owning-course mapping as the loop inside getBatchData, for a given
     * list of course rows.
     */
    private Map<Long, Long> getClassIdToCourseId(List<OrgCourse> courses) {
        Map<Long, Long> classCourseMap = Maps.newHashMap();
        for (OrgCourse course : courses) {
            if (course.getIsClass() == CourseTypeEnum.IS_CLASS_TRUE.getCode()
                    && course.getIsCourse() == CourseTypeEnum.IS_COURSE_FALSE.getCode()) {//非课程且是班级
                classCourseMap.put(course.getId(), course.getParentId());
            } else {//课程
                classCourseMap.put(course.getId(), course.getId());
            }
        }
        return classCourseMap;
    }

    /**
     * Groups pairs by lesson and issues one status update per lesson. For example, pairs (1,7),
     * (1,8), (2,7) give two calls: lesson 1 with users [7, 8] and lesson 2 with [7]. Repeated
     * pairs are kept in the user list.
     */
    private void updateSignupCourseLessonKexiaoStatus(Collection<UnionKey> unionKeyList, int kexiaoStatus) {
        if (unionKeyList == null || unionKeyList.size() < 1) {
            return;
        }
        Map<Long, List<Long>> lessonIdToUserIdList = new HashMap<>();

        for (UnionKey key : unionKeyList) {
            List<Long> userIds = lessonIdToUserIdList.get(key.getLessonId());
            if (userIds == null) {
                userIds = new ArrayList<>();
                lessonIdToUserIdList.put(key.getLessonId(), userIds);
            }
            userIds.add(key.getUserId());
        }

        Set<Long> keySet = lessonIdToUserIdList.keySet();
        for (Long key : keySet) {
            List<Long> userIds = lessonIdToUserIdList.get(key);
            signupCourseLessonDao.batchUpdateKexiaoStatus(Arrays.asList(key), userIds, kexiaoStatus);
        }
    }

    /**
     * Marks each record's lesson and user pair FINISHED in the signup rows, one update per lesson.
     * Users are gathered in a set so repeats collapse, and an empty list makes no calls.
     */
    private void updateSignupCourseLessonKexiaoStatus(List<OrgStudentKexiaoRecord> records) {
        if (records == null) {
            return;
        }
        Map<Long, Set<Long>> lessonIdToUserIds = new HashMap<>();
        for (OrgStudentKexiaoRecord record : records) {
            Set<Long> userIds = lessonIdToUserIds.get(record.getLessonId());
            if (userIds == null) {
                userIds = new HashSet<>();
                lessonIdToUserIds.put(record.getLessonId(), userIds);
            }
            userIds.add(record.getUserId());
        }

        Set<Long> keySet = lessonIdToUserIds.keySet();
        log.info("[Kexiao] lessonIds={},lessonIdToUserIds={}", keySet, lessonIdToUserIds);
        for (Long lessonId : keySet) {
            Set<Long> userIds = lessonIdToUserIds.get(lessonId);
            if (userIds == null || userIds.size() <= 0) {
                continue;
            }
            signupCourseLessonDao.batchUpdateKexiaoStatus(Arrays.asList(lessonId), userIds,
                    LessonStatus.FINISHED.getStatus());
        }

    }

    /**
     * Removes the users of deleted student lessons from their signup lesson rows, grouped so each
     * lesson gets one DAO call with all its users.
     */
    private void delSignupCourseLessons(Collection<OrgStudentLesson> stuLessons) {
        log.info("[Kexiao] Del student lessons={}", stuLessons);
        if (stuLessons == null || stuLessons.isEmpty()) {
            return;
        }

        Map<Long, List<Long>> lessonToUserIds = new HashMap<>();
        for (OrgStudentLesson lesson : stuLessons) {
            List<Long> userIds = lessonToUserIds.get(lesson.getLessonId());
            if (userIds == null) {
                userIds = new ArrayList<>();
                lessonToUserIds.put(lesson.getLessonId(), userIds);
            }
            userIds.add(lesson.getUserId());
        }
        Set<Long> keySet = lessonToUserIds.keySet();
        for (Long lessonId : keySet) {
            List<Long> userIds = lessonToUserIds.get(lessonId);
            signupCourseLessonDao.batchDelStudentsFromLesson(lessonId, userIds);
        }
    }

    /**
     * Lesson and user pair collected for UN_START resets; the constructor takes lessonId first,
     * matching every call site.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    class UnionKey {
        private long lessonId;
        private long userId;
    }

}
