/*
 * Records each class-hour change event as one change log row holding the org, the event's type
 * code, the info serialized to JSON by Gson, and the current time. Every add method returns
 * without writing when its input is null or empty. Signup info is split so that each org gets its
 * own row. Rows are saved one at a time through the DAO.
 */
package com.ixtavan.tianxiao.sal.kexiao.service.impl;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.ixtavan.tianxiao.constant.KexiaoChangeEvent;
import com.ixtavan.tianxiao.dal.org.dao.KexiaoChangeLogDao;
import com.ixtavan.tianxiao.dal.org.po.KexiaoChangeLog;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.sal.kexiao.dto.FastSignInfo;
import com.ixtavan.tianxiao.sal.kexiao.dto.SignUpCourseInfo;
import com.ixtavan.tianxiao.sal.kexiao.service.KexiaoChangeLogService;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes one change log per event; info is the JSON the kexiao computation reads
 * ({"lessonIds":[..]}, {"stuLessonIds":[..]}, SignUpCourseInfo, FastSignInfo).
 */
@Service
public class KexiaoChangeLogServiceImpl implements KexiaoChangeLogService {

    /**
     * One Gson instance is shared by all calls, which is possible because Gson instances are
     * thread-safe.
     */
    private static final Gson GSON = new Gson();

    @Autowired
    private KexiaoChangeLogDao kexiaoChangeLogDao;

    @Override
    public void addSignUpInfoLog(List<OrgSignupCourse> signupCourses) {
        if (CollectionUtils.isEmpty(signupCourses)) {
            return;
        }
        // LinkedHashMap writes the logs in order of each org's first appearance. For example,
        // courses of orgs 7, 9 and 7 give two logs: one for org 7 with two entries and one for org
        // 9 with one.
        Map<Long, List<SignUpCourseInfo.SingUpCourseBase>> byOrg = new LinkedHashMap<>();
        for (OrgSignupCourse course : signupCourses) {
            SignUpCourseInfo.SingUpCourseBase base = new SignUpCourseInfo.SingUpCourseBase();
            base.setOrgCourseId(course.getOrgCourseId());
            base.setUserId(course.getUserId());
            byOrg.computeIfAbsent(course.getOrgId(), k -> new ArrayList<>()).add(base);
        }
        for (Map.Entry<Long, List<SignUpCourseInfo.SingUpCourseBase>> e : byOrg.entrySet()) {
            SignUpCourseInfo info = new SignUpCourseInfo();
            info.setSingUpCourseList(e.getValue());
            save(e.getKey(), KexiaoChangeEvent.ADD_SIGNUP_INFO, info);
        }
    }

    @Override
    public void addDelLessonsLog(Long orgId, Collection<Long> lessonIds) {
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            // The map key gives the info JSON {"lessonIds":[..]}, the same field name as
            // ClassLessonInfo.
            save(orgId, KexiaoChangeEvent.DEL_LESSON, ImmutableMap.of("lessonIds", lessonIds));
        }
    }

    @Override
    public void addDelStuLessonsLog(Long orgId, Collection<Long> stuLessonIds) {
        if (CollectionUtils.isNotEmpty(stuLessonIds)) {
            save(orgId, KexiaoChangeEvent.DEL_STUDENT_LESSON, ImmutableMap.of("stuLessonIds", stuLessonIds));
        }
    }

    @Override
    public void addFastSignLog(Long orgId, Collection<Long> lessonIds, Map<Long, Integer> userStatus) {
        // Both the lessons and the statuses must be non-empty, otherwise nothing is written.
        if (CollectionUtils.isNotEmpty(lessonIds) && userStatus != null && !userStatus.isEmpty()) {
            // Gson writes the Map<Long,Integer> keys as strings, e.g.
            // {"classLessonIds":[5],"stuStatus":{"12":1}}.
            save(orgId, KexiaoChangeEvent.FAST_SIGN, new FastSignInfo(lessonIds, userStatus));
        }
    }

    @Override
    public void addModifyStuLessonsLog(Long orgId, Collection<Long> stuLessonIds) {
        if (CollectionUtils.isNotEmpty(stuLessonIds)) {
            // The info has the same shape as DEL_STUDENT_LESSON, so only the event type tells the
            // two apart.
            save(orgId, KexiaoChangeEvent.STUDENT_LESSON_CHANGE, ImmutableMap.of("stuLessonIds", stuLessonIds));
        }
    }

    private void save(Long orgId, KexiaoChangeEvent event, Object info) {
        KexiaoChangeLog log = new KexiaoChangeLog();
        log.setOrgId(orgId);
        // The stored value is the event's type code, not the enum name.
        log.setEventType(event.getType());
        log.setInfo(GSON.toJson(info));
        // The create time comes from this JVM's clock at save time.
        log.setCreateTime(new Date());
        kexiaoChangeLogDao.save(log);
    }
}
