/*
 * Recomputes each student lesson's consumption status (kexiao status: UN_START or FINISHED) and
 * pushes per-student lesson counters to the "crm_students" Solr collection. refreshKexiaoRule
 * compares consume rules recently changed in the database with a Redis hash cache, and hands each
 * changed course to a 10-thread pool. Each task recomputes statuses from sign-in records when the
 * rule value is positive, or from lesson start times otherwise, and then caches the new rule.
 * updateStudentLesson and updateStudentLessonByTime each read a last-run time from Redis database
 * 6 and sync student lessons changed since then. They write the new run time back only after the
 * sync returns.
 */
package com.ixtavan.tianxiao.biz.student.syn.service.impl;

import com.ixtavan.tianxiao.biz.student.syn.service.StudentKexiaoService;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseConsumeRuleDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.org.po.StudentLessonStatistics;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.redis.AbstractBaseRedisDao;
import com.ixtavan.tianxiao.sal.common.api.CourseApiService;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.kexiao.service.KexiaoChangeLogService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.ListUtil;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Service;

/**
 * 刷新课消情况，更新学生班级中剩余课时、剩余课时时长、总课时、总课时时长、完成的课时、完成的课时时长等信息。
 *
 */
@Service
public class StudentKexiaoServiceImpl extends AbstractBaseRedisDao implements StudentKexiaoService {

    /**
     * Shared by the Redis callbacks and the pool tasks as well as the instance methods.
     */
    private static final Logger log = LoggerFactory.getLogger(StudentKexiaoServiceImpl.class);

    @Autowired
    private OrgClassLessonDao classLessonDao;
    @Autowired
    private OrgStudentLessonDao studentLessonDao;
    @Autowired
    private OrgCourseConsumeRuleDao courseConsumeRuleDao;
    @Autowired
    private OrgLessonSignDao orgLessonSignDao;
    @Autowired
    private OrgCourseDao courseDao;
    @Autowired
    private KexiaoChangeLogService changeLogService;
    @Autowired
    private CourseApiService courseApiService;
    @Autowired
    private KexiaoApiService kexiaoApiService;
    @Autowired
    private CrmStudentQuery studentQuery;

    /**
     * Fixed pool owned by this bean; each refreshKexiaoRule submits recompute tasks here, so at
     * most ten courses are recomputed at once and the rest wait in the pool's queue.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(10);
    /**
     * Static and with one permit, so only one updateStudentLesson run proceeds at a time across
     * all instances; an overlapping call returns at once instead of waiting.
     */
    private static final Semaphore updateTimePerOneMinuteSemaphore = new Semaphore(1);
    /**
     * Same single-permit guard as the one above, but for updateStudentLessonByTime, so the two
     * sync jobs never block each other.
     */
    private static final Semaphore updateTimePerFiveMinuteSemaphore = new Semaphore(1);

    private List<OrgStudentCourse> getStudentCourseListBySignUp(){
        return null;
    }

    /**
     * Asynchronous: the method only schedules work and logs, so the log line below does not mean
     * any recompute has finished.
     */
    @Override
    public void refreshKexiaoRule(int timePerMins){
        Calendar calendar = Calendar.getInstance();
        // Looks back exactly timePerMins minutes from now; with timePerMins = 5 only rules updated
        // in the last five minutes are checked.
        calendar.add(Calendar.MINUTE, -1 * timePerMins);
        List<OrgCourseConsumeRule> ruleList = courseConsumeRuleDao.queryConsumRuleListByUpdateTime(calendar.getTime());
        if(ruleList != null){
            for(OrgCourseConsumeRule rule : ruleList){
                Integer oldRuleValue = getKexiaoRule(rule.getCourseId());
                // A course with no cached rule gives null here, so equals is false and its first
                // sighting always schedules a recompute.
                // A changed rule is cached by its recompute task once that succeeds, so a failed
                // recompute is scheduled again on a later refresh.
                if(!rule.getRuleValue().equals(oldRuleValue)) {
                    threadPool.submit(new KexiaoRunnable(rule.getOrgId(), rule.getCourseId(), rule.getRuleValue())); //课消规则变化，对学生课程课时状态进行更新
                }
            }
        }
        log.info("[Kexiao] Refresh kexiao rule.");
    }

    /**
     * Sets the status of the student lessons named by each sign. Signs whose course has no rule,
     * or a rule value of zero or less, are dropped and their lessons keep their current status.
     */
    @Override
    public void updateClassLessonStatusBySignUp(List<OrgLessonSign> lessonSigns) {
        if (lessonSigns == null || lessonSigns.size() < 1){
            return;
        }
        ListUtil.toKeyList(lessonSigns, "courseId", OrgLessonSign.class);
        List<OrgLessonSign> unStartSignList = new ArrayList<>();
        List<OrgLessonSign> finishedSignList = new ArrayList<>();
        for (OrgLessonSign sign : lessonSigns){//可以批量处理
            // The rule is fetched one course at a time, so a batch of n signs makes n lookups even
            // when they share a course.
            Map<Long, OrgCourseConsumeRule> ruleMap = courseApiService.getClassRule(Arrays.asList(sign.getCourseId()));
            OrgCourseConsumeRule rule = ruleMap.get(sign.getCourseId());
            if (null != rule &&  rule.getRuleValue() > 0){
                LessonStatus lessonStatus = kexiaoApiService.getKexiaoStatus(sign, rule.getRuleValue());
                // Any status other than FINISHED is written as UN_START, so the stored status is
                // only ever one of these two.
                if (lessonStatus == LessonStatus.FINISHED){
                    finishedSignList.add(sign);
                }else {
                    unStartSignList.add(sign);
                }
            }
        }
        // Each batch update runs only if its list is non-empty; an input in which no sign has a
        // positive rule writes nothing.
        if (unStartSignList.size() > 0) {
            studentLessonDao.batchUpdateKexiaoStatusBySign(unStartSignList, LessonStatus.UN_START.getStatus());
        }
        if (finishedSignList.size() > 0) {
            studentLessonDao.batchUpdateKexiaoStatusBySign(finishedSignList, LessonStatus.FINISHED.getStatus());
        }
    }

    /**
     * 获取关联班级关联的一对一课程的id和非关联班级对应的班级id
     * @param classIds
     * @return
     */
    private Map<Long, Long> getClassCourseIdMap(Collection<Long> classIds){
        // Only id, parentId and courseType are loaded. Any id that getByIds does not return is
        // absent from the map, and the caller skips it.
        List<OrgCourse> orgCourses = courseDao.getByIds(classIds, new String[]{"id", "parentId", "courseType"});
        Map<Long, Long> classCourseMap = new HashMap<>();
        for(OrgCourse course : orgCourses){
            // For example, a one-to-one class 7 with parentId 3 maps 7 to 3, while an ordinary
            // class 9 maps 9 to itself.
            if(CourseTypeEnum.isOneToOne(course.getCourseType())){ //关联班级的取其对应的一对一课程Id
                classCourseMap.put(course.getId(), course.getParentId());
            }else{
                classCourseMap.put(course.getId(), course.getId());
            }
        }
        return classCourseMap;
    }

    /**
     * Writes the rule as a decimal string into one Redis hash shared by all courses, with the
     * course id as the field. Writing again replaces the old value, and getKexiaoRule reads it
     * back.
     */
    public void setKexiaoRule(final long courseId, final int rule) {
        redisTemplate.execute(new RedisCallback<Integer>() {
            @Override
            public Integer doInRedis(RedisConnection connection) throws DataAccessException {
                // The callback gets its own connection, so database 6 must be selected on each
                // call; the other Redis helpers in this class select the same database.
                connection.select(6);
                RedisSerializer<String> serializer = getRedisSerializer();
                final byte[] redisKey = serializer.serialize(RedisKeyEnums.ERP.TX_ORG_KEXIAO_RULE.getRedisKey());
                final byte[] courseKey = serializer.serialize(String.valueOf(courseId));
                final byte[] ruleValue = serializer.serialize(String.valueOf(rule));
                connection.hSet(redisKey, courseKey, ruleValue);
                return null;
            }
        });
    }

    /**
     * Returns the cached rule for the course, or null when the hash has no field for it or the
     * stored text is blank.
     */
    public Integer getKexiaoRule(final long courseId) {
        String value = redisTemplate.execute(new RedisCallback<String>() {
            @Override
            public String doInRedis(RedisConnection connection) throws DataAccessException {
                connection.select(6);
                RedisSerializer<String> serializer = getRedisSerializer();
                final byte[] redisKey = serializer.serialize(RedisKeyEnums.ERP.TX_ORG_KEXIAO_RULE.getRedisKey());
                final byte[] courseKey = serializer.serialize(String.valueOf(courseId));
                byte[] valueByte = connection.hGet(redisKey, courseKey);
                String valueStr = serializer.deserialize(valueByte);
                log.info("[Kexiao] kexiao rule={},courseId={}", valueStr, courseId);
                return valueStr;
            }
        });
        // Values written by setKexiaoRule are int strings, so they parse back to the same number.
        if(StringUtils.isNotBlank(value)){
            return Integer.parseInt(value);
        }
        return null;
    }

    /**
     * Handles the time-based case: each class lesson whose rule is missing or not positive becomes
     * FINISHED if it has started by now, else UN_START. Lessons with a positive rule are only
     * logged.
     */
    private void updateClassLessonStatus(List<OrgClassLesson> classLessonList) {
        List<Long> courseIds = ListUtil.toKeyList(classLessonList, "courseId", OrgClassLesson.class);
        Map<Long, Long> classCourseMap = getClassCourseIdMap(courseIds); //key:关联班级id value:对应的一对一课程Id, key:非关联班级Id value:班级Id
        Date currentTime = new Date();
        Set<Long> unStartIdSet = new HashSet<>();
        Set<Long> finishedIdSet = new HashSet<>();
        log.info("[Kexiao] classCourseMap={},courseId={}", classCourseMap, courseIds);
        Map<Long, OrgCourseConsumeRule> courseRuleMap = courseApiService.getClassRule(courseIds);
        for (OrgClassLesson classLesson : classLessonList) {
            // The mapped id is used only to skip lessons whose course row was not found; the rule
            // lookup below still uses the lesson's own course id.
            Long courseId = classCourseMap.get(classLesson.getCourseId());
            if (courseId == null) {
                log.warn("[Kexiao] classId is {},courseId is null", classLesson.getCourseId());
                continue;
            }
            // Rules are fetched again here, not taken from the calling task, so the path chosen
            // depends on what courseApiService returns now.
            OrgCourseConsumeRule rule = courseRuleMap.get(classLesson.getCourseId());
            if (rule == null || rule.getRuleValue() <= 0) {
                // A lesson starting exactly at currentTime counts as finished, because compareTo
                // returns 0.
                if (classLesson.getStartTime().compareTo(currentTime) <= 0){
                    finishedIdSet.add(classLesson.getId());
                }else {
                    unStartIdSet.add(classLesson.getId());
                }
            }else{
                log.info("[Kexiao]Kexiao Rule={},courseId={}", rule, classLesson.getCourseId());
            }
        }
        // The sets hold class lesson ids, so the update goes through batchUpdateKexiaoStatus
        // rather than the sign-based variant.
        if (unStartIdSet.size() > 0) {
            studentLessonDao.batchUpdateKexiaoStatus(unStartIdSet, LessonStatus.UN_START.getStatus());
        }
        if (finishedIdSet.size() > 0) {//批量更新
            studentLessonDao.batchUpdateKexiaoStatus(finishedIdSet, LessonStatus.FINISHED.getStatus());
        }
    }

    /**
     * 根据签到单对消课规则进行课消状态的更新
     */
    private class KexiaoRunnable implements Runnable {
        /**
         * Holds one course's new rule. The task recomputes every student lesson of that course's
         * classes and then caches the rule.
         */
        private long courseId;
        private long orgId;
        private int rule;

        public KexiaoRunnable(long orgId, long courseId, int rule) {
            this.orgId = orgId;
            this.courseId = courseId;
            this.rule = rule;
        }

        /**
         * setKexiaoRule runs only after recompute returns normally. A RuntimeException from either
         * step is logged and not rethrown, so the pool thread stays alive.
         */
        @Override
        public void run() {
            try {
                recompute();
                setKexiaoRule(courseId, rule);
            } catch (RuntimeException e) {
                log.error("[Kexiao] Recompute failed,courseId={},rule={}", courseId, rule, e);
            }
        }

        /**
         * Works out the class ids for the course, then recomputes either from sign-in records
         * (rule > 0) or from lesson start times (rule <= 0).
         */
        private void recompute() {
            log.info("[Kexiao] courseId={},rule={}", courseId, rule);
            List<Long> classIds = new ArrayList<Long>();
            OrgCourse orgCourse = courseDao.getById(courseId, new String[]{"id", "parentId", "courseType", "isClass", "isCourse"});
            // A row marked as a course and not as a class gets its linked classes through
            // getClassIdsByParentId; any other row is treated as a class itself.
            if (CourseTypeEnum.IS_CLASS_FALSE.getCode() == orgCourse.getIsClass() && CourseTypeEnum.IS_COURSE_TRUE.getCode() == orgCourse.getIsCourse()){//如果是一对一课程 取其关联班级
                classIds = courseDao.getClassIdsByParentId(courseId);
            }else {
                classIds.add(courseId);
            }
            log.info("[Kexiao] classIds is {}", classIds);
            // A course with no linked classes leaves all statuses unchanged.
            if(classIds == null || classIds.size() < 1){
                return;
            }
            // Here every student lesson of the classes gets a status: lessons whose sign is
            // FINISHED under the rule get FINISHED, and all others get UN_START.
            if(rule > 0) { //根据签到单去更新课消状态
                List<OrgLessonSign> lessonSignList = orgLessonSignDao.getCourseLessonSignIn(orgId, classIds);
                List<OrgLessonSign> finishedList = new ArrayList<OrgLessonSign>();
                List<OrgStudentLesson> studentLessons = studentLessonDao.getOrgStudentLessonsByCourseIds(classIds);
                // Only FINISHED signs are kept, and any other status falls to UN_START through the
                // student lesson list below.
                if (lessonSignList != null){
                    for (Iterator<OrgLessonSign> it = lessonSignList.iterator(); it.hasNext();){
                        OrgLessonSign orgLessonSign = it.next();
                        LessonStatus status = kexiaoApiService.getKexiaoStatus(orgLessonSign, rule);
                        if (status == LessonStatus.FINISHED){
                            finishedList.add(orgLessonSign);
                        }
                    }
                }
                // Removes finished lessons from studentLessons in place, so the list that remains
                // is exactly the set to mark UN_START.
                removeSign(studentLessons, finishedList);
                // The DAO's update method takes signs, so the remaining student lessons are
                // wrapped as minimal signs.
                List<OrgLessonSign> unStartList = convertToLessonSigns(studentLessons);
                log.info("[Kexiao] un_start={},finished={}", unStartList, finishedList);
                // Unlike the class-level paths, these two updates run even when a list is empty.
                studentLessonDao.batchUpdateKexiaoStatusBySign(unStartList, LessonStatus.UN_START.getStatus());
                studentLessonDao.batchUpdateKexiaoStatusBySign(finishedList, LessonStatus.FINISHED.getStatus());
            }else{
                // The null second argument is passed on unchanged to getLessonByCourseIds.
                List<OrgClassLesson> classLessons = classLessonDao.getLessonByCourseIds(classIds, null);

                updateClassLessonStatus(classLessons);
            }
        }

        /**
         * Matches finished signs to student lessons on user id and lesson id, and removes each
         * match from studentLessons in place. Returns early when either list is null or empty.
         */
        private void removeSign(List<OrgStudentLesson> studentLessons, List<OrgLessonSign> finishedList) {
            if (studentLessons == null || studentLessons.isEmpty() || finishedList == null || finishedList.isEmpty()) {
                return;
            }

            Map<String, OrgStudentLesson> studentLessonMap = new HashMap<String, OrgStudentLesson>();
            for (OrgStudentLesson studentLesson : studentLessons) {
                // The key joins the two ids with an underscore; user 12 and lesson 34 give
                // "12_34". When rows share a key, the last one is kept in the map.
                studentLessonMap.put(studentLesson.getUserId() + "_" + studentLesson.getLessonId(), studentLesson);
            }

            for (OrgLessonSign sign : finishedList) {
                String key = sign.getUserId() + "_" + sign.getLessonId();
                OrgStudentLesson lesson = studentLessonMap.get(key);
                if (lesson != null) {
                    // List.remove drops only the first element equal to the mapped lesson, and
                    // each call scans the list.
                    studentLessons.remove(lesson);
                }
            }
        }
        /**
         * Builds signs that carry only lessonId and userId, which is all the sign-based batch
         * update is given here; a null input gives an empty list.
         */
        private List<OrgLessonSign> convertToLessonSigns(List<OrgStudentLesson> studentLessons) {
            List<OrgLessonSign> lessonSigns = new ArrayList<OrgLessonSign>();
            if (studentLessons != null) {
                for (OrgStudentLesson lesson : studentLessons) {
                    OrgLessonSign sign = new OrgLessonSign();
                    sign.setLessonId(lesson.getLessonId());
                    sign.setUserId(lesson.getUserId());
                    lessonSigns.add(sign);
                }
            }
            return lessonSigns;
        }
    }

    /**
     * Syncs student lessons changed since the last stored run time, or since 30 minutes ago on the
     * first run, up to now.
     */
    @Override
    public void updateStudentLesson() {//上课状态变化后同步到solr
        // tryAcquire does not wait, so an overlapping call just logs and returns.
        boolean isAllowed = updateTimePerOneMinuteSemaphore.tryAcquire();
        if (!isAllowed){
            log.info("[KexiaoStatus] Other thread is execute.");
            return;
        }
        long startTime = System.currentTimeMillis();
        try{
            Date lastTime = getUpdateTime(RedisKeyEnums.ERP.TX_ORG_STU_LESSON_UPDATE_HSET.getRedisKey());
            // now is taken before the sync and stored as the next start, so rows changed while the
            // sync runs fall inside the next window.
            Date now = new Date();
            if (lastTime == null) {//如果为null，从当前时间的30分钟之前作为起始时间
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, -30);
                lastTime = calendar.getTime();
            }
            syncStudentLessonsByLastTime(lastTime, now);
            // If the sync throws, this line is skipped and the next run reuses the old start time,
            // while finally still releases the permit.
            setUpdateTime(String.valueOf(now.getTime()), RedisKeyEnums.ERP.TX_ORG_STU_LESSON_UPDATE_HSET.getRedisKey());
        }finally {
            updateTimePerOneMinuteSemaphore.release();
        }
        log.info("[KexiaoStatus] Execute time={}ms", System.currentTimeMillis() - startTime);
    }

    /**
     * Re-syncs a window that starts timePerMins minutes before the previous run of this job. For
     * example, a stored run time of 10:05 with timePerMins = 5 syncs from 10:00 to now,
     * overlapping the last window.
     */
    @Override
    public void updateStudentLessonByTime(int timePerMins) { //从前一次执行时间向前追溯指定分钟数
        boolean isAllowed = updateTimePerFiveMinuteSemaphore.tryAcquire();
        if (!isAllowed){
            log.info("[KexiaoStatus] Other thread is execute.");
            return;
        }
        long startTime = System.currentTimeMillis();
        try{
            // Uses its own Redis key, separate from the one-minute job's key, so the two jobs
            // track their run times independently.
            Date lastTime = getUpdateTime(RedisKeyEnums.ERP.TX_ORG_STU_LESSON_UPDATE_TIME_FIVE.getRedisKey());
            if (lastTime == null) {//如果为null，以当前时间为基准
                lastTime = new Date();
            }
            Date now = new Date();
            // The offset is applied to the stored time, or to the current time on the first run.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(lastTime);
            calendar.add(Calendar.MINUTE, -timePerMins);
            lastTime = calendar.getTime();
            syncStudentLessonsByLastTime(lastTime, now);
            setUpdateTime(String.valueOf(now.getTime()), RedisKeyEnums.ERP.TX_ORG_STU_LESSON_UPDATE_TIME_FIVE.getRedisKey());
        }finally {
            updateTimePerFiveMinuteSemaphore.release();
        }
        log.info("[KexiaoStatus] Execute time={}ms,beforeMinute={}m", System.currentTimeMillis() - startTime, timePerMins );
    }

    /**
     * Pages through student lessons changed in [lastTime, now], updates their status, and then
     * writes a counter document per user and course to Solr. The loop stops at the first null or
     * empty page.
     */
    public void syncStudentLessonsByLastTime(Date lastTime, Date now){
        log.info("[KexiaoStatus] Execute startTime={},currentTime={}", lastTime, new Date());
        PageDto page = new PageDto();
        // Each page holds up to 1000 rows. The page number starts from the PageDto default and
        // goes up by one each pass.
        page.setPageSize(1000);
        List<OrgStudentLesson> studentLessons = studentLessonDao.getStudentLessonsByPage(lastTime, now, page);
        while (studentLessons != null && studentLessons.size() >0){
            // Groups user ids by lesson id; two rows for the same user and lesson add that user
            // twice, and the user's document is then sent twice.
            Map<Long, List<Long>> lessonUserMap = new HashMap<>();
            for(OrgStudentLesson studentLesson : studentLessons) {
                List<Long> userIds = lessonUserMap.get(studentLesson.getLessonId());
                if(userIds == null){
                    userIds = new ArrayList<>();
                    lessonUserMap.put(studentLesson.getLessonId(), userIds);
                }
                userIds.add(studentLesson.getUserId());
            }
            log.info("[KexiaoStatus] update lesson and userId={}", lessonUserMap);
            // Class lessons are loaded once per page for all grouped lesson ids. If this returns
            // null, the page gets neither status updates nor Solr writes.
            List<OrgClassLesson> classLessons =  classLessonDao.getByIds(lessonUserMap.keySet());
            if (classLessons != null){
                // Statuses are updated before the counters are read, so the counters reflect this
                // page's changes.
                updateStudentLessons(studentLessons, classLessons);
                for(OrgClassLesson classLesson : classLessons){
                    List<Long> userIds = lessonUserMap.get(classLesson.getId());
                    // The counters come from the lesson's own course id for the listed users, and
                    // CollectionHelper keys them by userId.
                    List<StudentLessonStatistics> statisticsList = studentLessonDao.getStudentLessonCounter(classLesson.getOrgId(), userIds, classLesson.getCourseId());
                    Map<Long, StudentLessonStatistics> studentLessonStatisticsMap = CollectionHelper.toKeyMap(statisticsList, "userId");
                    if(userIds != null && userIds.size() > 0){
                        for(Long userId : userIds) {
                            StudentLessonStatistics statistics = studentLessonStatisticsMap.get(userId);
                            // A user with no counter row still gets a document holding only org,
                            // user and course ids, so the indexed entry is replaced rather than
                            // left stale.
                            if (statistics == null){
                                statistics = new StudentLessonStatistics();
                                statistics.setOrgId(classLesson.getOrgId());
                                statistics.setUserId(userId);
                                statistics.setCourseId(classLesson.getCourseId());
                            }
                            // Solr errors are logged per user and the loop goes on, so one failed
                            // write does not stop the page or the run.
                            try {
                                studentQuery.add("crm_students", toMap(statistics));
                            } catch (SolrServerException e) {
                                log.error("[KexiaoStatus] SolrServerException", e);
                            } catch (IOException e) {
                                log.error("[KexiaoStatus] IOException", e);
                            }
                        }
                    }
                }
            }
            // Pages are numbered, so each query repeats the same time filter with the next page
            // number.
            page.setPageNum(page.getPageNum() + 1);
            studentLessons =  studentLessonDao.getStudentLessonsByPage(lastTime, now, page);
        }
    }

    /**
     * Sets start-time-based statuses for rows on this page that have no rule or a rule value of
     * exactly zero, and writes a change log for every row on the page.
     */
    private void updateStudentLessons(List<OrgStudentLesson> studentLessons, List<OrgClassLesson> classLessons){
        Map<Long, OrgClassLesson> classMap = new HashMap<>();
        Set<Long> courseIds = new HashSet<>();
        for(OrgClassLesson classLesson : classLessons){
            classMap.put(classLesson.getId(), classLesson);
            courseIds.add(classLesson.getCourseId());
        }
        Map<Long, List<Long>> retMap = new HashMap<>();
        Map<Long, OrgCourseConsumeRule> ruleMap = courseApiService.getClassRule(courseIds);
        // Ids here are student lesson ids, so updates go through batchUpdateKexiaoStatusById.
        Set<Long> finishedIdSet = Sets.newHashSet();
        Set<Long> unStartIdSet = Sets.newHashSet();
        Date now = new Date();
        for (OrgStudentLesson studentLesson : studentLessons) {
            OrgClassLesson lesson = classMap.get(studentLesson.getLessonId());
            if (lesson != null) {
                OrgCourseConsumeRule rule = ruleMap.get(lesson.getCourseId());
                // Only a missing rule or a value of exactly zero takes the time-based path; any
                // other value, negative included, leaves the status unchanged.
                if(rule == null || rule.getRuleValue() == 0){//如果存在消课规则则/不改变课消状态
                    if (lesson.getStartTime().compareTo(now) <= 0){
                        // A row already holding the target status is skipped, so repeated syncs do
                        // not rewrite it.
                        if(studentLesson.getKexiaoStatus() != LessonStatus.FINISHED.getStatus()){
                            finishedIdSet.add(studentLesson.getId());
                        }
                    }else{
                        if(studentLesson.getKexiaoStatus() != LessonStatus.UN_START.getStatus()){
                            unStartIdSet.add(studentLesson.getId());
                        }
                    }
                }
            }
        }
        log.info("[KexiaoStatus] finishedIds={},unStartedIds={}", finishedIdSet, unStartIdSet );
        if(!finishedIdSet.isEmpty()){
            studentLessonDao.batchUpdateKexiaoStatusById(finishedIdSet, LessonStatus.FINISHED.getStatus());
        }
        if(!unStartIdSet.isEmpty()){
            studentLessonDao.batchUpdateKexiaoStatusById(unStartIdSet, LessonStatus.UN_START.getStatus());
        }
        // Groups every row on the page by org, changed or not. For example, rows 1 and 2 of org 5
        // and row 3 of org 6 give two log calls.
        for (OrgStudentLesson studentLesson : studentLessons) {
            List<Long> lessons = retMap.get(studentLesson.getOrgId());
            if(lessons == null){
                lessons = new ArrayList<>();
                retMap.put(studentLesson.getOrgId(), lessons);
            }
            lessons.add(studentLesson.getId());
        }
        Set<Long> orgIds = retMap.keySet();
        for(Long orgId : orgIds ){//按机构记录学生课时变更日志
            changeLogService.addModifyStuLessonsLog(orgId, retMap.get(orgId));
        }
    }

    /**
     * Maps counters to the snake_case field names of the crm_students documents; id is copied as
     * is, so a counter built for a missing row carries its default id.
     */
    private Map<String, Object> toMap(StudentLessonStatistics counter){
        Map <String, Object> map = new HashMap<>();
        map.put("id", counter.getId());
        map.put("org_id", counter.getOrgId());
        map.put("student_id", counter.getUserId());
        map.put("course_id", counter.getCourseId());
        map.put("total", counter.getTotalCount());
        map.put("finished", counter.getFinishedCount());
        map.put("left_count", counter.getLeftCount());
        map.put("left_time", counter.getLeftTime());
        map.put("finished_time", counter.getFinishedTime());
        map.put("total_time", counter.getTotalTime());
        return map;
    }

    /**
     * 将更新时间写入Redis
     * @param updateTime
     * @param key
     */
    public void setUpdateTime(final String updateTime, final String key) {
        // Stores the value as a plain string key in database 6; updateStudentLesson and
        // updateStudentLessonByTime pass epoch milliseconds.
        redisTemplate.execute(new RedisCallback<Integer>() {
            @Override
            public Integer doInRedis(RedisConnection connection) throws DataAccessException {
                connection.select(6);
                RedisSerializer<String> serializer = getRedisSerializer();
                final byte[] redisKey = serializer.serialize(key);
                final byte[] redisValue = serializer.serialize(updateTime);
                connection.set(redisKey, redisValue);
                log.info("[Redis] Set student lesson updateTime={}", updateTime);
                return null;
            }
        });
    }

    /**
     * Reads the key from database 6 and parses it as epoch milliseconds; returns null when the key
     * is absent or blank, and the callers then pick a default start time.
     */
    public Date getUpdateTime(final String key) {
        String value = redisTemplate.execute(new RedisCallback<String>() {
            @Override
            public String doInRedis(RedisConnection connection) throws DataAccessException {
                connection.select(6);
                RedisSerializer<String> serializer = getRedisSerializer();
                final byte[] redisKey = serializer.serialize(key);
                byte[] valueByte = connection.get(redisKey);
                String updateTime = serializer.deserialize(valueByte);
                return updateTime;
            }
        });
        // The value must be a decimal long, as setUpdateTime writes it, or parseLong throws
        // NumberFormatException.
        if(StringUtils.isNotBlank(value)){
            Date date = new Date(Long.parseLong(value));
            log.info("[Redis] Set student lesson updateTime={}", date);
            return date;
        }
        return null;
    }

    /**
     * 修订课消情况
     * @param startTime
     * @param endTime
     */
    @Override
    public void reviseKexiaoStatus(Date startTime, Date endTime) {
        // Re-derives statuses for all signs in [startTime, endTime], 1000 per page, through
        // updateClassLessonStatusBySignUp. No semaphore guards this path.
        PageDto pageDto = new PageDto();
        pageDto.setPageSize(1000);
        List<OrgLessonSign> lessonSignList = orgLessonSignDao.listByPage(startTime, endTime, pageDto);
        log.info("[KexiaoStatus] Revise kexiao status.pageDto={}", pageDto  );
        // The loop ends at the first empty page; each pass asks for the next page number.
        while (lessonSignList.size() > 0){
            log.info("[KexiaoStatus] Revise kexiao status.pageDto={}", pageDto  );
            updateClassLessonStatusBySignUp(lessonSignList);
            pageDto.setPageNum(pageDto.getPageNum() + 1);
            lessonSignList = orgLessonSignDao.listByPage(startTime, endTime, pageDto);
        }
    }

}
