package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.dto.OrgStudentSignupStatistics;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 课程已报名学生
 * 
 */
public interface OrgSignupCourseDao extends CommonDao<OrgSignupCourse> {

    /**
     * Returns only purchase ids, not rows. The rows come from loadByPurchaseIds, which takes the
     * same kind of id collection.
     */
    List<Long> searchPurchaseIdByCourseId(Collection<Long> courseId, Date startTime, Date endTime);

    /**
     * The varargs name the columns to read, so fields outside that list should not be relied on in
     * the returned rows.
     */
    List<OrgSignupCourse> loadByPurchaseIds(Collection<Long> purchaseIds, String... columnNames);

    void saveOrUpdateSignupCourse(OrgSignupCourse course);

    void saveSignupCourses(List<OrgSignupCourse> courses);

    List<OrgSignupCourse> loadByPurchaseId(Long purchaseId, String... columnNames);

    OrgSignupCourse getByCourseId(Long orgId, Long userId, Long courseId);

    List<OrgSignupCourse> searchByUserIdsAndClassId(Collection<Long> userIds, Long orgId, Long classId, Collection<Integer> status);

    List<OrgSignupCourse> getByCourseIdsAndStudentId(Long orgId, Long studentId, Collection<Long> courseIds,
            Collection<Integer> status);

    List<OrgSignupCourse> getByCourseIdAndStudentId(Long orgId, Long studentId, Long courseId,
                                                    Collection<Integer> status);

    /**
     * This overload also takes orgId and studentId, which the two-argument overload below does
     * not.
     */
    int updateStatusByPurchaseId(Long signupPurchaseId, Long orgId, Long studentId, Integer status);

    int updateStatusByPurchaseId(Long signupPurchaseId, Integer status);

    int updateLessonCountByPurchaseId(Long signupPurchaseId, Long lessonCount);

    void delSignupCourseByPurchaseId(Long purchaseId);

    int reSyncLessonCount(List<Long> purchaseIds);

    /**
     * Three overloads share this name with several Collection<Long> parameters in different
     * orders. A swapped argument still compiles, so check the order at each call.
     */
    List<OrgSignupCourse> getByCourseIdsAndStudentIds(Collection<Long> ids, Long orgId, Collection<Long> courseIds,
                                                      Collection<Long> studentIds, Integer status, PageDto page, String... columnNames);

    List<OrgSignupCourse> getByCourseIdsAndStudentIds(Collection<Long> ids, Collection<Long> courseIds,
            Collection<Long> studentIds, String... columnNames);

    /**
     * Keyed by course id. Values are typed Object, so only the keys carry typed meaning.
     */
    Map<Long, Object> getSignupedCourseIdsByStudentId(Long orgId, Long studentId);

    Map<Long, Object> getSignupedUserIdsByCourseId(Long orgId, Long courseId);

    /**
     * Unlike the other two overloads, this one puts status before the student ids and course ids.
     */
    List<OrgSignupCourse> getByCourseIdsAndStudentIds(Long orgId, Collection<Integer> status, Collection<Long> studentId,
            Collection<Long> courseIds, String... columnNames);

    Map<Long, Integer> getCourseStudentCountMap(Collection<Long> courseIds, Long orgId, List<Long> onNeedCheck,
                                                Integer status);

    Map<Long, Boolean> canShowTotalCount(Long orgId, Collection<Long> courseIds, Collection<Long> userIds);

    List<OrgStudentSignupStatistics> findAllOrgStudentSignupStatistics(Long orgId, Collection<Long> courseIds,
            Collection<Long> userIds);

    /**
     * Takes the same arguments as mapKeyUserId and only the map key differs. A call to the wrong
     * one still compiles.
     */
    Map<Long, OrgSignupCourse> mapKeyClassId(Long orgId, Long classId);

    /**
     * userId -> OrgSignupCourse
     */
    Map<Long, OrgSignupCourse> mapKeyUserId(Long orgId, Long classId);

    List<OrgSignupCourse> listByUserId(Long orgId, Collection<Long> userIds, Long courseId);

    List<OrgSignupCourse> listByClassId(Long orgId, Long classId, Collection<Long> userIds, List<Integer> status);

    List<OrgSignupCourse> getLeftQuitClassSignupCourse(Long userId, Long aimClassId, Long leftClassId, Long orgId, String... columns);

    List<OrgSignupCourse> listSignupCourseByCourse(Long orgId, Long courseId, Long userId, Long classId, String... columns);

    List<Long> getClassIds(Collection<Long> longs, Collection<Long> studentIds, Long orgId, Collection<Long> classIds,
                           Integer status, PageDto page);

    /**
     * Course ids are passed as strings here, unlike the Long ids used elsewhere in this interface.
     */
    void syncRealCourseId(Collection<String> courseIds);

    List<OrgSignupCourse> getCousePurchaseListByMinId(Long orgId, Date minCreateTime, int needCheckSize, List<Integer> statusList, String... columns);

    List<OrgSignupCourse> sumAllLessonCount(Long orgId, Long userId, Long classId, List<Integer> status, String... columns);

    int getSignupCourseCount(Long orgId, Long classId, Collection<Integer> status);

    /**
     * The bounds are int, matching selectMaxId, so ids above Integer.MAX_VALUE cannot be requested
     * through this pair.
     */
    List<OrgSignupCourse> listAllNeedSyncRecordWithRange(int firstId, int endId);

    int selectMaxId();

    List<OrgSignupCourse> listByPurchaseIds(Collection<Long> purchaseIds, Long orgId, String... columns);

    int resyncLesson(Long orgId, Long userId, Long classId);

    /**
     * Distinct course ids of the org's paid, not deleted signup courses matching the supplement filter
     * (SignupSupplementType code; null or ALL: any), within courseIds when given and outside
     * notInCourseIds; paged when page is given.
     */
    List<Long> getCourseIds(Collection<Long> notInCourseIds, Long orgId, Collection<Long> courseIds,
            Integer supplement, PageDto page);
}
