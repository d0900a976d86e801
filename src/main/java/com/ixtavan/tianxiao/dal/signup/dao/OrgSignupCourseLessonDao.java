package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Lesson rows linked to signed-up courses through signupCourseId.
 */
public interface OrgSignupCourseLessonDao extends CommonDao<OrgSignupCourseLesson> {

    Map<Long, OrgSignupCourseLesson> selectSignUpLessons(Collection<Long> signupCourseId, Long lessonId, Long courseId);

    /**
     * Keys are String rather than a single Long id, unlike selectSignUpLessons.
     */
    Map<String, OrgSignupCourseLesson> selectLessonInfoMap(Long orgId, Collection<Long> lessonIdToAdd, Collection<Long> courseIds);

    List<OrgSignupCourseLesson> getLessonList(Long orgId, Collection<Long> lessonId, Collection<Long> courseIds);

    /**
     * classId is a primitive long here, so it can never be null, unlike the Long ids in other
     * methods.
     */
    void batchDelLesson(long classId, Collection<Long> signupCourseIds);

    void batchDelStuLesson(long classId, Collection<Long> userId, Collection<Long> signupCourseId);

    /**
     * The caller passes both the valid and the invalid status values. Supplying them in the wrong
     * order still compiles.
     */
    void batchCancelLesson(Long orgId, Long classId, Collection<Long> courseId, int signupCourseLessonStatusValid,
            int signupCourseLessonStatusInvalid);

    /**
     * newDuration is a primitive long and cannot be null.
     */
    void batchUpdateLessonDuration(Long orgId, Long classId, Collection<Long> signupCourseIds, long newDuration);

    void batchUpdateKexiaoStatus(Collection<Long> signupCourseIds, Collection<Long> courseIds, int status);

    void batchDelStudentsFromLesson(Long lessonId, Collection<Long> userIds);

    Map<Long, OrgSignupCourseLesson> selectLessonInfoByClassId(Long orgId, Long classId, Collection<Long> courseIds,
            Integer status);

    List<OrgSignupCourseLesson> listLessonsByUserIdAndClassId(Long orgId, Long userId, Long classId, Integer status, Integer type);

    List<OrgSignupCourseLesson> listBySignupCourseIds(Collection<Long> signupCourseIds, Integer status, Integer type);

    Map<String, OrgSignupCourseLesson> listBySignupCourseIdAndLessonId(Collection<Long> signupCourseIds, Collection<Long> lessonIds);

    List<OrgSignupCourseLesson> listByOrg(Long orgId, PageDto page, String... fields);

    List<OrgSignupCourseLesson> listByUserIdAndLessonId(Collection<Long> userIds, Collection<Long> lessonIds, Integer status);

    List<OrgSignupCourseLesson> listByUserIdsAndClassId(Collection<Long> userIds, long classId, Integer status);

}
