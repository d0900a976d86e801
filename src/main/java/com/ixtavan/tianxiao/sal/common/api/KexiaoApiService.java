/*
 * Declares the kexiao contract: lesson status lookups that return a LessonStatus, batch statistics
 * queries that return maps keyed by Long ids, single statistics lookups for one student in one
 * class or course, and lookups of signup course lessons by lesson. KexiaoStatistics values from
 * these queries are the type that getLeftAmountStr and fillKexiaoData accept, so callers can query
 * first and then format or copy the results.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.dal.org.dto.StudentCourseKexiaoDocument;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoSignupCourseStat;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStudentStat;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface KexiaoApiService {

    /**
     * Two overloads: this one takes a sign record plus an int rule, and the next takes only a
     * start time.
     */
    LessonStatus getKexiaoStatus(OrgLessonSign sign, int rule);
    
    LessonStatus getKexiaoStatus(Date startTime);

    void setStudentLessonKexiaoStatus(Collection<OrgStudentLesson> studentLessons);

    /**
     * Returns the left amount as a String built from one KexiaoStatistics, not as a number.
     */
    String getLeftAmountStr(KexiaoStatistics kexiaoStat);

    Map<Long, KexiaoStudentStat> queryUserKexiaoStat(Long orgId, Collection<Long> userIds);
    /**
     * Unlike the sibling queries, this map is keyed by String, not Long.
     */
    Map<String, KexiaoStatistics> queryClassKexiaoStatByUserIds(Long orgId, Collection<Long> userIds);
    /**
     * Each key is a Long class id, matching the ids passed in.
     */
    Map<Long, KexiaoStatistics> queryKexiaoStatByClassIds(Long orgId, Collection<Long> classIds);
    /**
     * Takes whole OrgSignupCourse objects but returns results keyed by Long.
     */
    Map<Long, KexiaoSignupCourseStat> queryKexiaoStatBySignUpCourseIds(Collection<OrgSignupCourse> signupCourses);
    /**
     * These take primitive longs, so passing a null Long fails with NullPointerException on
     * unboxing.
     */
    KexiaoStatistics queryKexiaoStatByStudentClass(long orgId, long userId, long classId);
    KexiaoStatistics queryKexiaoStatByStudentCourse(long orgId, long userId, long courseId);
    /**
     * Returns a Long-keyed map for many users in one class, where the two calls before return one
     * result for one user.
     */
    Map<Long, KexiaoStatistics> queryKexiaoStatByClassIdAndUserIds(long orgId, long classId, Collection<Long> userIds);

    OrgSignupCourseLesson querySignupCourseLessonInfo(Long signupCourseId, Long lessonId);
    /**
     * Keys are lesson ids and each value is a list, so one lesson can map to several signup course
     * lessons for the given user.
     */
    Map<Long, List<OrgSignupCourseLesson>> queryLessonSignupCourseList(Collection<Long> lessonIds, Long userId);

    /**
     * Signup course statuses are passed as plain Integer values.
     */
    StudentCourseKexiaoDocument finishCountMoney(Long orgId, Long courseId, Long userId, Long signupCourseId, List<Integer> status);

    /**
     * Returns nothing and takes a target plus a KexiaoStatistics source.
     */
    void fillKexiaoData(KexiaoStatisticsSuper target, KexiaoStatistics studentCountMoneyData);

    
}
