/*
 * Back-fills signup-course records for student-course enrollments that have none, scanning
 * enrollment ids in fixed-size batches on a background thread. start() records the org filter and
 * launches a SyncSignupThread, which walks [startId, endId) and calls syncBetween for each slice.
 * stop(), or bean shutdown, clears the shared volatile flag, so the loop exits after its current
 * batch. syncBetween loads normal enrollments and resolves 1v1 classes to their parent courses. It
 * then keys each enrollment by org, course and user, drops keys that already have a signup record,
 * and bulk-inserts the rest.
 */
package com.ixtavan.tianxiao.sal.course.service.syncThread;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseService;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PreDestroy;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Deprecated
public class SyncOrgSignupCourseServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(SyncOrgSignupCourseServiceImpl.class);

    @Autowired
    private OrgStudentCourseDao orgStudentCourseDao;
    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;
    @Autowired
    private OrgSignupCourseService orgSignupCourseService;
    @Autowired
    private OrgCourseDao orgCourseDao;

    /**
     * Number of student-course ids covered per batch; it is read when a run is built, to count
     * batches, and again on each batch, to size its range.
     */
    private Integer BATCH_SYNC_NUMBER = 1000;
    /**
     * Org filter passed to every enrollment query of the current run; each start() that launches a
     * worker replaces it.
     */
    private List<Long> orgIds = null;
    /**
     * True while a run is active; stop() or the worker itself clears it when the run ends. It
     * stays null until the first start().
     */
    private volatile Boolean flag;
    /**
     * The most recently started worker; an older worker whose reference no longer matches this
     * field stops looping.
     */
    private volatile SyncSignupThread thread;

    /**
     * Synchronized so that checking thread and flag and launching a worker happen as one step. A
     * call made while the current run is still active (flag true) is ignored; otherwise orgIds is
     * replaced and a new worker thread begins. The worker clears flag under the same lock, so a
     * start() just after a run finishes sees flag false.
     */
    public synchronized void start(Integer startId, Integer endId, List<Long> orgIds) {
        if (null == thread) {
            this.orgIds = orgIds;
            flag = true;
            thread = new SyncSignupThread(startId, endId);
            new Thread(thread).start();
        } else {
            if (flag) {
                return;
            }
            this.orgIds = orgIds;
            thread = new SyncSignupThread(startId, endId);
            flag = true;
            new Thread(thread).start();
        }
    }

    /**
     * Runs stop() when the container destroys the bean, so the worker leaves its loop before
     * starting another batch.
     */
    @PreDestroy
    public void preDestory() {
        stop();
    }

    /**
     * Only lowers the flag: the batch in progress completes, and the worker sees the change before
     * starting the next one.
     */
    public void stop() {
        flag = false;
    }

    /**
     * Processes one id slice and returns how many signup records it inserted; an exception from
     * the insert is logged and rethrown, which ends the worker's run.
     */
    @Transactional
    private int syncBetween(Integer startId, Integer endId) {

        // select normal student courses with id in [startId, endId)
        List<OrgStudentCourse> studentCourseList = orgStudentCourseDao.getBetweenId(startId, endId, this.orgIds, StudentCourseStatus.NORMAL.getCode(), DeleteStatus.NORMAL.getValue());
        log.info("syncBetween [{},{}) get List<OrgStudentCourse> size:{}", startId, endId, studentCourseList.size());

        Set<Long> orgIds = Sets.newHashSet();
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> userIds = Sets.newHashSet();
        for (OrgStudentCourse orgStudentCourse : studentCourseList) {
            orgIds.add(orgStudentCourse.getOrgId());
            courseIds.add(orgStudentCourse.getCourseId());
            userIds.add(orgStudentCourse.getUserId());
        }

        Map<Long, OrgCourse> classMap = orgCourseDao.getOrgCourseMap(courseIds, new String[] {"id", "number", "price", "isDel", "isCourse", "isClass", "parentId", "courseType"});
        // 1v1 entries among the enrolled courses are expected to be classes (course flag false,
        // class flag true); their parent ids are gathered so enrollments can be matched at course
        // level. Any other 1v1 row is only logged.
        Set<Long> parentIds = Sets.newHashSet();
        for (OrgCourse course : classMap.values()) {
            if (course.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
                if (course.getIsCourse() == CourseTypeEnum.IS_COURSE_FALSE.getCode() && course.getIsClass() == CourseTypeEnum.IS_CLASS_TRUE.getCode()) {
                    parentIds.add(course.getParentId());
                } else {
                    log.error("数据错误, 不该出现1v1课程, 应该都是1V1班级 :{}", course);
                }
            }
        }

        // Loads the courses under those parent ids, keyed by id; they supply the class-to-parent
        // mapping built below.
        Map<Long, OrgCourse> courseMap = CollectorUtil.collectMap(orgCourseDao.getCoursesByParentIdsIgnoreDel(null, parentIds, new String[] {"id", "number", "price", "isDel", "isCourse", "isClass", "parentId", "courseType"}), new Function<OrgCourse, Long> (){
            public Long apply(OrgCourse input) {
                return input.getId();
            }
        });

        // map classId to its parent courseId
        Map<Long, Long> classCourseMap = Maps.newHashMap();
        for (OrgCourse course : courseMap.values()) {
            classCourseMap.put(course.getId(), course.getParentId());
        }

        // Merged lookup of the enrolled classes, the classes under each parent, and the parent
        // courses, by id. It feeds the signup query and resolves the course id inside each key.
        Map<Long, OrgCourse> allCourseMap = Maps.newHashMap();
        allCourseMap.putAll(classMap);
        allCourseMap.putAll(courseMap);

        // add the parent courses
        allCourseMap.putAll(orgCourseDao.getOrgCourseMap(parentIds, new String[] {"id", "number", "price", "isDel", "isCourse", "isClass", "parentId", "courseType"}));


        // orgId,courseId,userId --> orgStudentCourse
        Map<String, OrgStudentCourse> courseStuStrMap = Maps.newHashMap();
        // Enrollments in a 1v1 class are keyed by the parent course id, others by their own course
        // id. Two classes under one parent for the same org and user produce one key, and the
        // later enrollment in the list wins, so at most one record per course per student is
        // created.
        for (OrgStudentCourse orgStudentCourse : studentCourseList) {
            Long parentId = classCourseMap.get(orgStudentCourse.getCourseId());
            if (null != parentId) {
                courseStuStrMap.put(orgStudentCourse.getOrgId() + "," + parentId + "," + orgStudentCourse.getUserId(), orgStudentCourse);
            } else {
                courseStuStrMap.put(orgStudentCourse.getOrgId() + "," + orgStudentCourse.getCourseId() + "," + orgStudentCourse.getUserId(), orgStudentCourse);
            }
        }

        // Existing signups are fetched by the org, course and user sets separately, so the result
        // can hold combinations outside this slice; such a record only matters when its key
        // matches one here.
        List<OrgSignupCourse> signupCourseList = orgSignupCourseDao.getByCourseIdsAndStudentIds(orgIds, allCourseMap.keySet(), userIds);
        log.info("syncBetween [{},{}) get List<OrgSignupCourse> size:{}", startId, endId, signupCourseList.size());

        // orgId,orgCourseId,userId of existing signup courses
        List<String> signupKeys = Lists.transform(signupCourseList, new Function<OrgSignupCourse, String>() {
            public String apply(OrgSignupCourse input) {
                return input.getOrgId() + "," + input.getOrgCourseId() + "," + input.getUserId();
            }
        });
        // keySet is a live view, so removing keys that already have a signup also drops those
        // entries from courseStuStrMap. That leaves only enrollments still needing a record, and
        // the loop below looks them up.
        Set<String> allKeys = courseStuStrMap.keySet();
        allKeys.removeAll(signupKeys);
        log.info("syncBetween [{},{}) find no signup size:{}", startId, endId, allKeys.size());

        List<OrgSignupCourse> newSignupCourses = Lists.newArrayList();
        for (String courseKey : allKeys) {
            OrgStudentCourse orgStudentCourse = courseStuStrMap.get(courseKey);
            // The middle part of the key is the course id chosen above; an id the course lookups
            // did not return is logged and skipped.
            OrgCourse course = allCourseMap.get(Long.parseLong(courseKey.split(",")[1]));
            if (null == course) {
                log.info("****************** dirty data! orgId,courseId,userId is:{} course is :{}", courseKey, course);
                continue;
            }

            // The new record points orgCourseId at the resolved course and classId at the enrolled
            // course. It copies the enrollment's create time, which also seeds the purchase id,
            // charges full price with no discount, and starts in INIT status with zero lessons and
            // lesson sync flagged.
            OrgSignupCourse signupCourse = new OrgSignupCourse();
            signupCourse.setSignupPurchaseId(orgSignupCourseService.randomSignupPurchaseId4Excel(orgStudentCourse.getCreateTime()));
            signupCourse.setOrgId(orgStudentCourse.getOrgId());
            signupCourse.setUserId(orgStudentCourse.getUserId());
            signupCourse.setOrgCourseId(course.getId());
            signupCourse.setClassId(orgStudentCourse.getCourseId());
            signupCourse.setOrgCourseNumber(course.getNumber());
            // Price times 100, rounded to an int; for example, 12.5 becomes 1250.
            signupCourse.setOriginPrice((int) Math.round(course.getPrice() * 100));
            signupCourse.setPreferential(signupCourse.getOriginPrice());
            signupCourse.setCount(1);
            signupCourse.setLessonCount(0);
            signupCourse.setCreateTime(orgStudentCourse.getCreateTime());
            signupCourse.setUpdateTime(new Date());
            signupCourse.setStatus(SignupCourseStatus.INIT.getCode());
            signupCourse.setSyncLessonCount(Flag.TRUE.getInt());
            newSignupCourses.add(signupCourse);
        }

        log.info("---------------------------------------------------------------");

        if (CollectionUtils.isNotEmpty(newSignupCourses)) {
            try {
                long now = System.currentTimeMillis();
                orgSignupCourseDao.saveAll(newSignupCourses, false, new String[] {"orgId", "userId", "orgCourseId", "orgCourseNumber", "originPrice", "preferential", "count", "lessonCount", "createTime", "updateTime", "classId", "signupPurchaseId", "syncLessonCount", "status"});
                log.info("insert done! insert size:{}, cost:{}ms", newSignupCourses.size(), (System.currentTimeMillis() - now));
            } catch (Exception e) {
                log.error("error! :{}", e.getMessage());
                log.error("error! :{}", e);
                throw e;
            }
        }

        return newSignupCourses.size();
    }

    public void setBATCH_SYNC_NUMBER(Integer bATCH_SYNC_NUMBER) {
        BATCH_SYNC_NUMBER = bATCH_SYNC_NUMBER;
    }

    /**
     * Worker for one run; its counters are touched only by its own thread.
     */
    private class SyncSignupThread implements Runnable {
        private Integer startId;
        private Integer endId;
        private Integer currentId;
        private Integer batchTimes;
        private Integer totalInsertSize;

        public SyncSignupThread(Integer startId, Integer endId) {
            this.startId = startId;
            this.endId = endId;
            this.currentId = startId;
            this.totalInsertSize = 0;
            // Integer division. With startId 0, endId 2500 and batch 1000 this gives 2: two full
            // batches, [0,1000) and [1000,2000), then the final [2000,2500), three in total, which
            // matches the batchTimes + 1 in the logs. An exact multiple such as endId 2000 ends
            // with an empty [2000,2000) call.
            this.batchTimes = (endId - startId) / BATCH_SYNC_NUMBER;
        }

        public void run() {
            try {
                log.info(
                        "sync orgSignupCourse is going to start from {}, to {}, by {} batches transection with checking {} courseStudent records per batch.",
                        startId, endId, batchTimes + 1, BATCH_SYNC_NUMBER);

                int i = 0;

                // Checked before each batch, so stop() or a newer start() ends the loop between
                // batches. The final iteration covers the remainder up to endId and breaks.
                while (flag && thread == this) {
                    int dataSize;
                    if (i >= batchTimes) {
                        dataSize = syncBetween(currentId, endId);
                        currentId = endId;
                        totalInsertSize += dataSize;
                        break;
                    }
                    dataSize = syncBetween(currentId, currentId + BATCH_SYNC_NUMBER);
                    currentId = currentId + BATCH_SYNC_NUMBER;
                    i++;
                    totalInsertSize += dataSize;
                }
                log.info(
                        "sync orgSignupCourse is finished from {}, to {}, by {} batches transection with checking {} courseStudent records per batch. totalInsertSize:{}",
                        startId, currentId, batchTimes + 1, BATCH_SYNC_NUMBER, totalInsertSize);
            } catch (Exception e) {
                // Errors end the run; currentId marks the start of the failed batch, since it
                // advances only after a batch succeeds.
                log.error("sync orgSignupCourse is error from {}, to {}", startId, currentId, e.getMessage());
                log.error("task error occured :{}", e);
            } finally {
                // The flag is cleared on finish, on error or after stop, unless a newer run has
                // already replaced this one, so start() can launch a new thread afterwards.
                synchronized (SyncOrgSignupCourseServiceImpl.this) {
                    if (thread == this) {
                        flag = false;
                    }
                }
            }
        }
    }

}
