/*
 * Keeps lesson and student statuses in step with the clock and with lesson counts, using batch
 * syncs over paged DAO queries of up to 500 rows. Class lessons or student lessons changed or
 * started within a recent window are split by whether their start time has passed, and the
 * matching student-lesson rows are marked finished or not started. For one org,
 * per-user-per-course lesson statistics are merged with class-hour contract data and folded per
 * student into a StudentLessonCount. Each student is then written as to-charge, studying or past.
 * Students with enrollments but no lesson statistics are set afterwards from their course status
 * alone. Two static semaphores stop overlapping runs of the class-lesson sync, one per query type.
 */
package com.ixtavan.tianxiao.sal.student.impl;

import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dto.StudentClassHourStatusDocument;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.StudentLessonStatistics;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.dal.solr.po.StudentClass;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.redis.AbstractBaseRedisDao;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCourseService;
import com.ixtavan.tianxiao.sal.student.api.StudentLessonService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.ListUtil;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class StudentLessonServiceImpl extends AbstractBaseRedisDao implements StudentLessonService {
    private static final Logger log = LoggerFactory.getLogger(StudentLessonServiceImpl.class);
    /**
     * Rows per page for every paged DAO query here; each loop advances pageNum until a page comes
     * back null or empty.
     */
    private static final int PAGE_SIZE = 500;
    /**
     * Selects the update-time query in syncClassLessonStatus; any other type value,
     * START_TIME_TYPE included, takes the start-time query.
     */
    private static final int UPDATE_TIME_TYPE = 1;
    private static final int START_TIME_TYPE = 2;
    @Autowired
    private OrgStudentDao studentDao;
    @Autowired
    private OrgClassLessonDao classLessonDao;
    @Autowired
    private OrgStudentLessonDao studentLessonDao;
    @Autowired
    private OrgStudentCourseDao orgStudentCourseDao;
    @Autowired
    private OrgSubAccountDao subAccountDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgStudentCourseService courseService;

    /**
     * Static single-permit gates, one per query type, shared by every instance in the JVM.
     * tryAcquire does not wait, so a call arriving while the same type is running logs and returns
     * without syncing.
     */
    private static final Semaphore updateTimeStuLessonStatusSemaphore = new Semaphore(1);
    private static final Semaphore startTimeStuLessonStatusSemaphore = new Semaphore(1);
    /**
     * A course is to-charge when its remaining share of lessons, rounded to two decimals, is below
     * this. For example, 1 left of 10 gives 0.10 and qualifies, while 2 of 10 gives 0.20 and does
     * not.
     */
    private static final BigDecimal TO_CHARGE_VALUE = new BigDecimal("0.2");

    /**
     * Return codes of StudentLessonCount.add, from plain course to in-study to to-charge.
     */
    public static final int DEFAULT_COURSE = 0;
    public static final int IN_STUDYING_COURSE = 1;
    public static final int TO_CHARGE_COURSE = 2;

    /**
     * The window runs from beforeMinutes ago to now; for example, beforeMinutes 30 at 10:00 scans
     * 09:30 to 10:00. The permit is acquired before the try, so finally only releases a permit
     * this call holds. The cost log is skipped when the call returns early.
     */
    @Override
    @Transactional
    public void syncClassLessonStatus(int beforeMinutes, int type) {
        log.info("[ClassLessonStatus] Start===============");
        long begin = System.currentTimeMillis();
        if(type == UPDATE_TIME_TYPE) {
        	boolean isUpdateTimeAllowed = updateTimeStuLessonStatusSemaphore.tryAcquire();
        	if (!isUpdateTimeAllowed) {
                log.info("[StudentLesson] Other thread is execute.");
                return;
            }
        }else {
        	boolean isStartTimeAllowed = startTimeStuLessonStatusSemaphore.tryAcquire();
        	if (!isStartTimeAllowed) {
                log.info("[StudentLesson] Other thread is execute.");
                return;
            }
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, -1 * beforeMinutes);
            PageDto pageDto = new PageDto();
            pageDto.setPageSize(PAGE_SIZE);
            // now is fixed once, so every page is queried with the same upper bound.
            Date now = new Date();
            List<OrgClassLesson> lessons = null;
            if(type == UPDATE_TIME_TYPE) {
            	lessons = classLessonDao.getOrgClassLessonsByUpdateTime(calendar.getTime(), now, pageDto);
            }else {
            	lessons = classLessonDao.getOrgClassLessonsByStartTime(calendar.getTime(), now, pageDto);
            }
            while (lessons != null && lessons.size() > 0) {
                log.info("[ClassLessonStatus]Executing===============");
                updateClassLessonStatus(lessons);
                pageDto.setPageNum(pageDto.getPageNum() + 1);
                if(type == UPDATE_TIME_TYPE) {
                	lessons = classLessonDao.getOrgClassLessonsByUpdateTime(calendar.getTime(), now, pageDto);
                }else {
                	lessons = classLessonDao.getOrgClassLessonsByStartTime(calendar.getTime(), now, pageDto);
                }
            }
        } finally {
        	if(type == UPDATE_TIME_TYPE) {
        		updateTimeStuLessonStatusSemaphore.release();
        	}else {
        		startTimeStuLessonStatusSemaphore.release();
        	}
        }
        log.info("[ClassLessonStatus] cost={}", System.currentTimeMillis() - begin);
    }

    /**
     * Classifies each lesson against a fresh clock: a start at or before now counts as finished, a
     * later start as not started. The sets hold class-lesson ids, and those ids are what
     * batchUpdateStatus receives.
     */
    private void updateClassLessonStatus(List<OrgClassLesson> lessons) {
        Date now = new Date();
        Set<Long> unStartIds = new HashSet<>();
        Set<Long> finishedIds = new HashSet<>();
        for (OrgClassLesson lesson : lessons) {
            if (lesson.getStartTime().compareTo(now) <= 0) {
                finishedIds.add(lesson.getId());
            } else {
                unStartIds.add(lesson.getId());
            }
        }

        // Empty sets are skipped, so the DAO is never called with no ids.
        if (unStartIds.size() > 0) {
            studentLessonDao.batchUpdateStatus(unStartIds, LessonStatus.UN_START.getStatus());
        }
        if (finishedIds.size() > 0) {
            studentLessonDao.batchUpdateStatus(finishedIds, LessonStatus.FINISHED.getStatus());
        }
    }

    /**
     * Uses the same windowed paging as the class-lesson sync, but is driven by student-lesson rows
     * whose update time falls in the window, and takes no semaphore.
     */
    @Override
    @Transactional
    public void syncStuLessonStatus(int beforeMinutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -1 * beforeMinutes);
        PageDto pageDto = new PageDto();
        pageDto.setPageSize(PAGE_SIZE);
        Date now = new Date();
        List<OrgStudentLesson> stuLessons = studentLessonDao.getStuLessonsByUpdateTime(calendar.getTime(), now, pageDto);
        while (stuLessons != null && stuLessons.size() > 0) {
            log.info("[StudentLesson] Sync by student lesson changed.size={}", stuLessons.size());
            updateLessonStartStatusByUpdateTime(stuLessons);
            pageDto.setPageNum(pageDto.getPageNum() + 1);
            stuLessons = studentLessonDao.getStuLessonsByUpdateTime(calendar.getTime(), now, pageDto);
        }
    }

    /**
     * Loads the page's class lessons in one batch by their distinct lesson ids. Each
     * student-lesson row is then marked by its own id: FINISHED if its class lesson has started by
     * now, UN_START otherwise.
     */
    private void updateLessonStartStatusByUpdateTime(List<OrgStudentLesson> stuLessons) {
        Set<Long> lessonIds = new HashSet<>();
        for (OrgStudentLesson stuLesson : stuLessons) {
            lessonIds.add(stuLesson.getLessonId());
        }
        List<OrgClassLesson> classLessons = classLessonDao.getByIds(lessonIds, new String[0]);
        Map<Long, OrgClassLesson> classLessonMap = CollectionHelper.toIdMap(classLessons);
        Set<Long> finishedIds = Sets.newHashSet();
        Set<Long> unStartedIds = Sets.newHashSet();
        Date now = new Date();
        for (OrgStudentLesson stuLesson : stuLessons) {
            OrgClassLesson classLesson = classLessonMap.get(stuLesson.getLessonId());
            if (classLesson.getStartTime().compareTo(now) <= 0) {
                finishedIds.add(stuLesson.getId());
            } else {
                unStartedIds.add(stuLesson.getId());
            }
        }
        log.info("[StudentLesson] finishedIds={},unStartedIds={}", finishedIds, unStartedIds);
        if (!finishedIds.isEmpty()) {
            studentLessonDao.batchUpdateStartStatusById(finishedIds, LessonStatus.FINISHED.getStatus());
        }
        if (!unStartedIds.isEmpty()) {
            studentLessonDao.batchUpdateStartStatusById(unStartedIds, LessonStatus.UN_START.getStatus());
        }
    }

    /**
     * Walks the lesson statistics page by page, where each row is one user and one course,
     * matching how the class-hour map is keyed. A user's rows are summed across pages, and every
     * user seen is collected in lessonUserIds so the final pass can skip them.
     */
    @Override
    @Transactional
    public void syncStudentStatus(long orgId) {
        log.info("[SyncStudentStatus] Start===============,orgId={}", orgId);
        long begin = System.currentTimeMillis();
        PageDto pageDto = new PageDto();
        pageDto.setPageSize(PAGE_SIZE);

        List<StudentLessonStatistics> stuStatisticsList = studentLessonDao.getStudentLessonCounterList(orgId, pageDto);
        List<Long> allCourseIds = ListUtil.toKeyList(stuStatisticsList, "courseId", StudentLessonStatistics.class);
        courseService.splitCourseIdsByCourseType(allCourseIds);
        // The last student of a page may continue on the next page, so his status is settled later
        Long lastId = null;
        StudentLessonCount lastStuLessonCount = null;
        Set<Long> lessonUserIds = new HashSet<>();
        while (stuStatisticsList.size() > 0) {
            log.info("[StudentLesson] sync data size={},orgId={}", stuStatisticsList.size(), orgId);
            Set<Long> toChargeIds = new HashSet<>();
            Set<Long> pastIds = new HashSet<>();
            Set<Long> studyingIds = new HashSet<>();
            Set<Long> unLessonIds = new HashSet<>();
            Map<Long, StudentLessonCount> countMap = new HashMap<>();
            // The carried-over user is seeded into this page's map, so his rows on this page add
            // to the same count.
            if(lastId != null) {
            	countMap.put(lastId, lastStuLessonCount);
            }
            // userIds holds only this page's users and scopes both the class-hour search and the
            // enrollment lookup; lessonUserIds accumulates users over all pages.
            Set<Long> userIds = Sets.newHashSet();
            for(StudentLessonStatistics statistics: stuStatisticsList) {
            	long userId = statistics.getUserId();
            	userIds.add(userId);
            	lessonUserIds.add(userId);
            }
            List<StudentClassHourStatusDocument> searchStudentClassHourStatus = orgStudentCourseDao.searchStudentClassHourStatus(userIds, orgId);
            Map<String, StudentClass> statusMap = buildStudentClassStatusInfo(searchStudentClassHourStatus);
            for(StudentLessonStatistics statistics: stuStatisticsList) {
            	Long userId = statistics.getUserId();
            	Long courseId = statistics.getCourseId();
            	// Must match the userId_courseId form built in buildStudentClassStatusInfo.
            	String key = String.format("%s_%s", userId, courseId);
            	StudentClass sc = statusMap.get(key);
            	if(sc != null) {
            		statistics.setStudentLessonStatus(sc.getStatus());
            		// For time-charged courses the total is the larger of contract count and
            		// arranged time, and finished becomes the consumed time. For example, contract
            		// 20, arranged 15 and consumed 12 gives 12 of 20.
            		if(ChargeUnit.isByTime(sc.getChargeUnit())) {
            			statistics.setTotalCount(Math.max(sc.getContractCount(), statistics.getTotalArrangeTime()));
            			statistics.setFinishedCount(statistics.getKexiaoTime());
            		}else{
            			// Otherwise only the total is raised to the contract count when that is
            			// larger; for example, contract 10 with a total of 8 gives 10.
            			statistics.setTotalCount(Math.max(sc.getContractCount(), statistics.getTotalCount()));
            		}
            	}else {
            		// With no class-hour record the total is set equal to finished, so add never
            		// treats this course as in study.
            		statistics.setStudentLessonStatus(StudentCourseStatus.NORMAL.getCode());
            		statistics.setTotalCount(statistics.getFinishedCount());
            	}
            }
            
            for (StudentLessonStatistics counter : stuStatisticsList) {
                long userId = counter.getUserId();
                StudentLessonCount count = countMap.get(userId);
                if (count == null) {
                    count = new StudentLessonCount();
                    countMap.put(counter.getUserId(), count);
                }
                count.add(counter);
                // After this loop lastId is the user of the page's final row, who may continue on
                // the next page.
                lastId = counter.getUserId();
                lastStuLessonCount = count;
            }

            for (Long uerId : countMap.keySet()) {
                StudentLessonCount count = countMap.get(uerId);
                if (count.isPast()) {
                    pastIds.add(uerId);
                }
                if (count.isHasToCharge()) {
                    toChargeIds.add(uerId);
                }
            }
            // studyingIds is the live key set of countMap, not a copy. Removing an id from it also
            // deletes that user's entry from countMap, so every read of countMap must happen
            // before the removals below.
            studyingIds = countMap.keySet();
            Map<Long, List<Long>> stuLessonMap = getStuCourseId(userIds, orgId);
            log.info("[StudentLesson] pass studentId enroll map={}", stuLessonMap);
            for (Long uerId : pastIds) {
                // A past user who is enrolled in a normal course with no lesson rows is kept as
                // studying instead.
                if (hasUnLessonCourse(stuLessonMap.get(uerId), countMap.get(uerId).getCourseIds())) {
                    unLessonIds.add(uerId);
                }
            }

            log.info("[StudentLesson] Before: toChargeIds={},pastIds={},studyingIds={},lastId={}", toChargeIds, pastIds, studyingIds, lastId);
            // The possibly unfinished last user is held out of all three writes; his status is
            // settled on a later page or after the loop.
            toChargeIds.remove(lastId);
            pastIds.remove(lastId);
            studyingIds.remove(lastId);
            // toCharge and past never overlap, because add clears isPast whenever it sets
            // hasToCharge. After these removals studying holds the users in neither set, so each
            // user except lastId gets exactly one status write per page.
            pastIds.removeAll(unLessonIds);
            studyingIds.removeAll(pastIds);
            studyingIds.removeAll(toChargeIds);
            log.info("[StudentLesson] After: toChargeIds={},pastIds={},studyingIds={},lastId={}", toChargeIds, pastIds, studyingIds, lastId);
            if (toChargeIds.size() > 0) {
                studentDao.batchUpdateStudentStatus(orgId, toChargeIds, StudentLessonStatus.TO_CHARGE.getStatus());
            }
            if (pastIds.size() > 0) {
                studentDao.batchUpdateStudentStatus(orgId, pastIds, StudentLessonStatus.PAST.getStatus());
            }
            if (studyingIds.size() > 0) {
                studentDao.batchUpdateStudentStatus(orgId, studyingIds, StudentLessonStatus.STUDYING.getStatus());
            }
            pageDto.setPageNum(pageDto.getPageNum() + 1);
            stuStatisticsList = studentLessonDao.getStudentLessonCounterList(orgId, pageDto);
        }

        // Settles the last user with the same priority as the page loop: to-charge first, then
        // studying, then past unless an enrolled normal course has no lesson rows. A null status
        // means no write.
        if (lastId != null) {
            StudentLessonStatus status = null;
            if (lastStuLessonCount.isHasToCharge()) {
                status = StudentLessonStatus.TO_CHARGE;
            } else {
                if (lastStuLessonCount.isHasInStudying()) {
                    status = StudentLessonStatus.STUDYING;
                } else if (lastStuLessonCount.isPast()) {
                    status = hasUnLessonCourse(getStuCourseId(Arrays.asList(lastId), orgId).get(lastId),
                            lastStuLessonCount.getCourseIds()) ? StudentLessonStatus.STUDYING : StudentLessonStatus.PAST;
                }
            }
            if (status != null) {
                studentDao.batchUpdateStudentStatus(orgId, Arrays.asList(lastId), status.getStatus());
            }
        }
        // This second pass covers students who have enrollments but no lesson statistics; users
        // already handled above are skipped.
        List<OrgStudentCourse> allStuCourses = orgStudentCourseDao.getOrgStudentCourseByUserIds(orgId, null, new String[]{"userId", "status"});
        Set<Long> studyingIds = new HashSet<>();
        Set<Long> pastIds = new HashSet<>();
        for (OrgStudentCourse studentCourse : allStuCourses) {
            if (lessonUserIds.contains(studentCourse.getUserId())) {
                continue;
            }
            // A user with any enrollment of status 0 is studying, otherwise past. Once a user is
            // in studyingIds he never returns to pastIds, so row order does not matter; for
            // example, statuses 1 then 0 first add the user to pastIds and then move him to
            // studyingIds.
            if (studentCourse.getStatus() != 0 && !studyingIds.contains(studentCourse.getUserId())) {
                pastIds.add(studentCourse.getUserId());
            } else {
                pastIds.remove(studentCourse.getUserId());
                studyingIds.add(studentCourse.getUserId());
            }
        }
        if (studyingIds.size() > 0) {
            log.info("[StudentLesson] Reset studyingIds={}", studyingIds);
            studentDao.batchUpdateStudentStatus(orgId, studyingIds, StudentLessonStatus.STUDYING.getStatus());
        }
        if (pastIds.size() > 0) {
            log.info("[StudentLesson] Reset pastIds={}", pastIds);
            studentDao.batchUpdateStudentStatus(orgId, pastIds, StudentLessonStatus.PAST.getStatus());
        }
        log.info("[ClassLessonStatus] Org({}) Update finished.cost={}", orgId, (System.currentTimeMillis() - begin));
    }
    
    /**
     * Keys each class-hour document as userId_courseId; a later document with the same pair
     * replaces the earlier one, and a null lesson count becomes a contract count of 0.
     */
    private Map<String, StudentClass> buildStudentClassStatusInfo(List<StudentClassHourStatusDocument> studentClassHourStatusDocumentLists) {
        Map<String, StudentClass> statusMap = Maps.newHashMap();
        Iterator<StudentClassHourStatusDocument> iterator = studentClassHourStatusDocumentLists.iterator();
        while (iterator.hasNext()) {
            StudentClassHourStatusDocument next = iterator.next();

            Long userId = next.getUserId();
            Long courseId = next.getCourseId();
            Integer lessonCount = next.getLessonCount();
            StudentClass studentClass = new StudentClass();
            String key = userId + "_" + courseId;
            Integer status = next.getStatus();

            studentClass.setStatus(status);
            studentClass.setContractCount(lessonCount == null ? 0 : lessonCount);
            studentClass.setUserId(userId);
            studentClass.setCourseId(courseId);
            studentClass.setChargeUnit(next.getChargeUnit());
            statusMap.put(key, studentClass);
        }
        log.info("statusMap is :{}", statusMap);
        return statusMap;
    }

    /**
     * True when the user is enrolled in a normal course that has no lesson rows. A null enrollment
     * list gives false. Mutates enrollCourseId (the list held in the DAO's map), leaving only
     * enrolled courses without lesson rows.
     */
    private boolean hasUnLessonCourse(List<Long> enrollCourseId, Set<Long> lessonCourseIds) {
        if (enrollCourseId == null) {
            return false;
        }
        enrollCourseId.removeAll(lessonCourseIds);
        if (enrollCourseId.size() > 0) {
            List<OrgCourse> courses = orgCourseDao.getNormalCourseList(enrollCourseId, new String[0]);
            return courses != null && courses.size() > 0;
        }
        return false;
    }

    /**
     * Null or empty input returns the immutable empty map without a DAO call, whose get gives null
     * and so makes hasUnLessonCourse return false. Otherwise the DAO's map is returned as is, so
     * hasUnLessonCourse edits its lists.
     */
    private Map<Long, List<Long>> getStuCourseId(Collection<Long> stuIds, Long orgId) {
        if (stuIds == null || stuIds.size() < 1) {
            return Collections.EMPTY_MAP;
        }
        Map<Long, List<Long>> courseIds = orgStudentCourseDao.getCourseIdMapByStuIds(stuIds, orgId);
        return courseIds;
    }

    @Data
    private class StudentLessonCount {
        private Set<Long> courseIds = new HashSet<>();
        private boolean hasInStudying;
        private boolean hasToCharge;
        private boolean isPast = true;
        private boolean hasCourse = false;

        /**
         * A course counts as in study only if it is normal and finished is below total. Then the
         * user is no longer past, and the course is to-charge if less than a fifth remains. For
         * example, total 10 and finished 9 returns TO_CHARGE_COURSE, while finished 10 returns
         * DEFAULT_COURSE and leaves isPast unchanged. Every call records the course id and sets
         * hasCourse.
         */
        public int add(StudentLessonStatistics statistics) {
            int retStatus = DEFAULT_COURSE;
            boolean classIsNormal = statistics.isNormalCourse();
            long maxCount = statistics.getTotalCount();
            long finishCount = statistics.getFinishedCount();

            if (classIsNormal && finishCount < maxCount) {
                isPast = false;
                hasInStudying = true;
                retStatus = IN_STUDYING_COURSE;
                if (isToCharge(maxCount, (maxCount - finishCount))) {
                    hasToCharge = true;
                    retStatus = TO_CHARGE_COURSE;
                }
            }
            hasCourse = true;
            courseIds.add(statistics.getCourseId());
            return retStatus;
        }

        /**
         * True only if at least one course was added and none of them was in study.
         */
        public boolean isPast() {
            return isPast && hasCourse;
        }

        private boolean isToCharge(long totalCount, long leftCount) {
            return getLeftCountRatio(totalCount, leftCount).compareTo(TO_CHARGE_VALUE) < 0;
        }

        /**
         * Returns left over total at two decimals, rounded half-even; for example, 1 of 3 gives
         * 0.33. A non-positive left or a zero total returns zero, which also keeps the division
         * from dividing by zero.
         */
        public BigDecimal getLeftCountRatio(long totalCount, long leftCount) {
            if (leftCount <= 0 || totalCount == 0) {
                return BigDecimal.ZERO;
            }
            BigDecimal total = new BigDecimal(totalCount);
            BigDecimal left = new BigDecimal(leftCount);
            return left.divide(total, 2, BigDecimal.ROUND_HALF_EVEN);
        }
    }
    
    /**
     * Reads the orgId property of every sub-account row and returns the values as Integer, in the
     * order the DAO gives them.
     */
    @Override
    public List<Integer> getAllTxOrgIds() {
        List<OrgSubAccount> accounts = subAccountDao.getAll("orgId");
        List<Integer> list = ListUtil.toKeyList(accounts, "orgId", OrgSubAccount.class);
        return list;
    }

}
