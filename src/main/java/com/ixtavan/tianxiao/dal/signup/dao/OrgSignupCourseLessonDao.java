/*
 * Declares the data access contract for OrgSignupCourseLesson rows on top of CommonDao: lookups by
 * lesson, user, class and signup course ids, and batch deletes and updates over collections of
 * users and lessons. Several batch methods carry no orgId, so the ids passed are their only scope.
 */
package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgSignupCourseLessonDao extends CommonDao<OrgSignupCourseLesson> {

    Map<Long, OrgSignupCourseLesson> selectSignUpLessons(Collection<Long> userIds, Long classId, Long orgId);

    /**
     * Keyed by String, whereas selectSignUpLessons and selectLessonInfoByClassId are keyed by
     * Long.
     */
    Map<String, OrgSignupCourseLesson> selectLessonInfoMap(Long orgId, Collection<Long> lessonIds, Collection<Long> userIds);

    List<OrgSignupCourseLesson> getLessonList(Long orgId, Collection<Long> lessonIds, Collection<Long> userIds);

    /**
     * orgId is a primitive long here, so it can never be null, unlike the Long ids in other
     * methods.
     */
    void batchDelLesson(long orgId, Collection<Long> lessonIds);

    /**
     * Like batchDelLesson, orgId is a primitive long and cannot be null.
     */
    void batchDelStuLesson(long orgId, Collection<Long> userIds, Collection<Long> lessonIds);

    /**
     * The caller passes both the new and the old type values. Supplying them in the wrong
     * order still compiles.
     */
    void batchCancelLesson(Long orgId, Long lessonId, Collection<Long> userIds, int newType,
            int oldType);

    /**
     * newDuration is a primitive long, so a duration must always be supplied.
     */
    void batchUpdateLessonDuration(Long orgId, Long lessonId, Collection<Long> userIds, long newDuration);

    /**
     * Takes no orgId, and status is a primitive int.
     */
    void batchUpdateKexiaoStatus(Collection<Long> lessonIds, Collection<Long> userIds, int status);

    /**
     * Takes only a lesson id and user ids, with no orgId.
     */
    void batchDelStudentsFromLesson(Long lessonId, Collection<Long> userIds);

    Map<Long, OrgSignupCourseLesson> selectLessonInfoByClassId(Long orgId, Long classId, Collection<Long> userIds,
            Integer status);

    List<OrgSignupCourseLesson> listLessonsByUserIdAndClassId(Long orgId, Long userId, Long classId, Integer status, Integer type);

    List<OrgSignupCourseLesson> listBySignupCourseIds(Collection<Long> signupCourseIds, Integer type, Integer status);

    Map<String, OrgSignupCourseLesson> listBySignupCourseIdAndLessonId(Collection<Long> signupCourseIds, Collection<Long> lessonIds);

    List<OrgSignupCourseLesson> listByOrg(Long orgId, PageDto page, String... fields);

    List<OrgSignupCourseLesson> listByUserIdAndLessonId(Collection<Long> userIds, Collection<Long> lessonIds, Integer status);

    /**
     * classId is a primitive long here, unlike the boxed Long classId of
     * listLessonsByUserIdAndClassId.
     */
    List<OrgSignupCourseLesson> listByUserIdsAndClassId(Collection<Long> userIds, long classId, Integer status);

}
