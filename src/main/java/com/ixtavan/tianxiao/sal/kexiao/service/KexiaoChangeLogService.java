package com.ixtavan.tianxiao.sal.kexiao.service;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Records the events that change class-hour consumption (tx_kexiao_change_log), for the kexiao
 * computation to replay.
 */
public interface KexiaoChangeLogService {

    /** Signup info was completed for these signup courses (event ADD_SIGNUP_INFO, one log per org). */
    void addSignUpInfoLog(List<OrgSignupCourse> signupCourses);

    /** Class lessons were deleted (event DEL_LESSON). */
    void addDelLessonsLog(Long orgId, Collection<Long> lessonIds);

    /** Student lessons were deleted (event DEL_STUDENT_LESSON). */
    void addDelStuLessonsLog(Long orgId, Collection<Long> stuLessonIds);

    /** Students were signed in lessons: user id to SignStatus code (event FAST_SIGN). */
    void addFastSignLog(Long orgId, Collection<Long> lessonIds, Map<Long, Integer> userStatus);

    /** Student lessons changed, e.g. their duration (event STUDENT_LESSON_CHANGE). */
    void addModifyStuLessonsLog(Long orgId, Collection<Long> stuLessonIds);
}
