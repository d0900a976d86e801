/*
 * Every minute, takes the sign-in records returned by SigninMsgAsynModel.getOldAndResetNew() and
 * passes each one to OrgLessonSignService.signSendMsg with its organization, student, teacher,
 * lesson and course. The records are first grouped by lesson and their ids gathered into sets.
 * Students, courses, lessons, teacher links, teachers and organizations are then each loaded with
 * one batch query and indexed in maps. A lesson missing its lesson row, course or organization
 * drops all its records, while a record missing its student is dropped alone. A record is sent
 * only when the Redis check in checkKeyValueMatch passes.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.sal.course.dto.SigninMsgAsynModel;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonSignService;
import com.ixtavan.tianxiao.sal.course.service.SendSigninMsgService;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Spring bean named "SendSigninMsgService"; the scheduled task is its only public method.
 */
@Service("SendSigninMsgService")
public class SendSigninMsgServiceImpl implements SendSigninMsgService {

    private static final Logger log = LoggerFactory.getLogger(SendSigninMsgServiceImpl.class);

    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    @Resource
    private OrgLessonSignService orgLessonSignService;
    @Resource
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Resource
    private TeacherDao teacherDao;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private OrgInfoDao orgInfoDao;

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * The cron fields are second, minute, hour, day, month and weekday, so this fires at second 0
     * of every minute.
     */
    @Scheduled(cron = "0 0/1 * * * ?")
    @Override
    public void sendSignInMessageTask() {
        getOldAndResetNew();
    }

    private void getOldAndResetNew() {
        // Only the map's values, the sign-in records, are used. An empty result ends the run right
        // after logging, before any database query.
        Map<String, OrgLessonSign> readySendSignInMap = SigninMsgAsynModel.getOldAndResetNew();
        int size = readySendSignInMap.size();
        log.info("sendSignInMessageTask start ,find " + size + " singIn record change");
        if (size == 0) {
            return;
        }
        // Organization ids are kept twice because orgInfoDao.getOrgInfos takes Integer ids while
        // the student query takes Long ids.
        Set<Long> lessonIds = Sets.newHashSet();
        Set<Long> courseIds = Sets.newHashSet();
        Set<Integer> orgIds = Sets.newHashSet();
        Set<Long> longOrgIds = Sets.newHashSet();
        Set<Long> studentUserIds = Sets.newHashSet();
        Map<Long, Long> lessonTeacherIdMap = Maps.newHashMap();
        Map<Long, Teacher> teacherIdNameMap = Maps.newHashMap();
        Map<Long, OrgClassLesson> lessonMap = Maps.newHashMap();
        Map<Long, OrgInfo> orgInfoMap = Maps.newHashMap();
        Map<Long, List<OrgLessonSign>> lessonSignInMap = Maps.newHashMap();

        for (OrgLessonSign orgLessonSign : readySendSignInMap.values()) {
            lessonIds.add(orgLessonSign.getLessonId());
            courseIds.add(orgLessonSign.getCourseId());
            // A record with a null org id still takes part, but adds no org id to either lookup
            // set.
            if (orgLessonSign.getOrgId() != null) {
                orgIds.add(orgLessonSign.getOrgId().intValue());
                longOrgIds.add(orgLessonSign.getOrgId());
            }
            studentUserIds.add(orgLessonSign.getUserId());

            // Groups records by lesson id, so the per-lesson data below is resolved once and then
            // applied to every record of that lesson.
            List<OrgLessonSign> tempLessonSignInList = lessonSignInMap.get(orgLessonSign.getLessonId());
            if (tempLessonSignInList == null) {
                tempLessonSignInList = Lists.newArrayList();
                lessonSignInMap.put(orgLessonSign.getLessonId(), tempLessonSignInList);
            }
            tempLessonSignInList.add(orgLessonSign);
        }

        // Student map keys have the form "orgId|userId": org 12 and user 345 give "12|345". The
        // lookup in the send loop must build the same string.
        Map<String, OrgStudent> studentInfos = getStudentInfos(longOrgIds, studentUserIds);
        Map<Long, OrgCourse> courseInfos = getCourseInfos(courseIds);

        List<OrgClassLesson> lessons = orgClassLessonDao.getByIds(lessonIds);
        for (OrgClassLesson lesson : lessons) {
            lessonMap.put(lesson.getId(), lesson);
        }

        // A lesson with no teacher link gets no entry in lessonTeacherIdMap. Its records are later
        // sent with a null teacher rather than skipped.
        Map<Long, OrgTeacherLesson> orgTeacherLessonMap = orgTeacherLessonDao.getOrgTeacherLessonMapByLessonIds(lessonIds);
        Set<Long> teacherIds = Sets.newHashSet();
        for (Long lessonId : lessonIds) {
            OrgTeacherLesson orgTeacherLesson = orgTeacherLessonMap.get(lessonId);
            if (orgTeacherLesson != null) {
                teacherIds.add(orgTeacherLesson.getTeacherId());
                lessonTeacherIdMap.put(lessonId, orgTeacherLesson.getTeacherId());
            }
        }

        List<Teacher> teacherList = teacherDao.getByUserIds(teacherIds);
        for (Teacher teacher : teacherList) {
            teacherIdNameMap.put(teacher.getUserId(), teacher);
        }

        List<OrgInfo> orgInfos = orgInfoDao.getOrgInfos(orgIds);
        // Each organization's id is widened to Long so the map can be looked up with the lesson's
        // org id.
        orgInfoMap = CollectorUtil.collectMap(orgInfos, new Function<OrgInfo, Long>() {
            @Override
            public Long apply(OrgInfo orgInfo) {
                return orgInfo.getOrgId().longValue();
            }
        });

        log.info("sendSignInMessageTask start orgInfos={}", orgInfos);
        log.info("sendSignInMessageTask start teacherList={}", teacherList);
        log.info("sendSignInMessageTask start lessons={}", lessons);
        log.info("sendSignInMessageTask start courseInfos={}", courseInfos);
        log.info("sendSignInMessageTask start studentInfos={}", studentInfos);

        for (Long lessonId : lessonIds) {
            List<OrgLessonSign> tempLessonSignInList = lessonSignInMap.get(lessonId);
            log.info("lesson signin message lesson id={},signInList={}", lessonId, tempLessonSignInList);
            OrgClassLesson lesson = lessonMap.get(lessonId);
            if (lesson == null) {
                log.info("lesson signin message send fail ,OrgClassLesson  null");
                continue;
            }

            // The course is found through the lesson's own course id, but only the course ids
            // carried on the sign records were fetched. The lesson's course must be among them, or
            // the whole lesson is skipped.
            OrgCourse course = courseInfos.get(lesson.getCourseId());
            if (course == null) {
                log.info("lesson signin message send fail ,course  null");
                continue;
            }

            // Like the course, the organization comes from the lesson, not the sign record. Every
            // check in this loop skips the whole lesson with a log line and throws nothing.
            OrgInfo orgInfo = orgInfoMap.get(lesson.getOrgId());
            if (orgInfo == null) {
                log.info("lesson signin message send fail ,orgInfo null");
                continue;
            }

            Teacher teacher = null;
            Long teacherId = lessonTeacherIdMap.get(lessonId);
            if (teacherId != null) {
                teacher = teacherIdNameMap.get(teacherId);
            }
            // tempLessonSignInList is never null here, because lessonIds and lessonSignInMap were
            // filled from the same records.
            for (OrgLessonSign orgLessonSign : tempLessonSignInList) {

                // Uses the org id from orgInfo and the record's user id, in the same
                // "orgId|userId" layout as getStudentInfos.
                OrgStudent student = studentInfos.get(String.valueOf(orgInfo.getOrgId()) + String.valueOf('|') +
                        String.valueOf(orgLessonSign.getUserId()));
                if (student == null) {
                    log.info("lesson signin message send fail ,student  null");
                    continue;
                }
                // A record that fails the cached-UUID check is dropped with no log line.
                if(checkKeyValueMatch(orgLessonSign)){
                    orgLessonSignService.signSendMsg(orgInfo, student, teacher, lesson, course, orgLessonSign);
                }

            }
        }

    }


    private Map<String, OrgStudent> getStudentInfos(Collection<Long> orgIds, Collection<Long> userIds) {
        List<OrgStudent> students = orgStudentDao.getStudentsByUserIdsAndOrgIds(orgIds, userIds);
        return CollectorUtil.collectMap(students, new Function<OrgStudent, String>() {
            @Override
            public String apply(OrgStudent student) {
                return String.valueOf(student.getOrgId()) + String.valueOf('|') + String.valueOf(student.getUserId());
            }
        });
    }

    /**
     * Indexes the fetched courses by id. An id that matches no course is simply absent, which the
     * caller treats as a skip.
     */
    private Map<Long, OrgCourse> getCourseInfos(Collection<Long> courseIds) {
        List<OrgCourse> courses = orgCourseDao.getByIds(courseIds);
        return CollectorUtil.collectMap(courses, new Function<OrgCourse, Long>() {
            @Override
            public Long apply(OrgCourse course) {
                return course.getId();
            }
        });
    }

    // Sends only when no UUID is cached for this sign-in or the cached one matches the record
    private boolean checkKeyValueMatch(final OrgLessonSign orgLessonSign) {

        // The key is the ERP sign-in prefix followed by the user id, '|' and the lesson id: user
        // 345 and lesson 67 give the prefix plus "345|67".
        String cacheKey = RedisKeyEnums.ERP.SIGINMSG_PREFIX.getRedisKey() + orgLessonSign.getUserId() + '|' + orgLessonSign.getLessonId();

        // Reads the raw bytes through the connection and decodes them with the template's string
        // serializer. A missing key yields null, which counts as a match.
        Object result = redisTemplate.execute(new RedisCallback<Object>() {
            @Override
            public Object doInRedis(RedisConnection connection) throws DataAccessException {
                String olduuid =  redisTemplate.getStringSerializer().deserialize(connection.get(cacheKey.getBytes()));
                return olduuid;
            }
        });
        if(result == null) {
            return true;
        } else if( result instanceof String) {
            String olduuid = (String) result;
            // Here a value is cached, so a record whose UUID is null never matches, since
            // StringUtils.equals treats null as unequal to any string.
            return StringUtils.equals(orgLessonSign.getRandomUUID(), olduuid);
        } else {
            return false;
        }


    }

}
