/*
 * Declares the data access contract for OrgSignupCourse rows on top of CommonDao, with lookups
 * keyed by purchase, course, class, user and org ids, status and lesson-count updates, counts,
 * maps and paged id lists. Many reads take a trailing String varargs, so callers may pass no names
 * or several. Id-only results such as searchPurchaseIdByCourseId, getClassIds and getCourseIds
 * return List<Long>, which can be passed straight to the collection-taking loaders.
 */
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
     * Yields only purchase ids, not rows; the List<Long> result fits loadByPurchaseIds'
     * Collection<Long> parameter when the rows are needed.
     */
    List<Long> searchPurchaseIdByCourseId(Collection<Long> courseIds, Date startTime, Date endTime);

    List<OrgSignupCourse> loadByPurchaseIds(Collection<Long> purchaseIds, String... columnNames);

    void saveOrUpdateSignupCourse(OrgSignupCourse course);

    void saveSignupCourses(List<OrgSignupCourse> courses);

    /**
     * Single-id counterpart of loadByPurchaseIds, with the same trailing column-name varargs.
     */
    List<OrgSignupCourse> loadByPurchaseId(Long purchaseId, String... columnNames);

    /**
     * Returns one OrgSignupCourse rather than a list, unlike the course-and-student lookups below.
     */
    OrgSignupCourse getByCourseId(Long orgId, Long purchaseId, Long courseId);

    List<OrgSignupCourse> searchByUserIdsAndClassId(Collection<Long> userIds, Long classId, Long orgId, Collection<Integer> status);

    List<OrgSignupCourse> getByCourseIdsAndStudentId(Long orgId, Long userId, Collection<Long> courseIds,
            Collection<Integer> status);

    /**
     * Singular-course form of getByCourseIdsAndStudentId; both take the statuses as a
     * Collection<Integer>.
     */
    List<OrgSignupCourse> getByCourseIdAndStudentId(Long orgId, Long userId, Long courseId,
                                                    Collection<Integer> status);

    /**
     * This overload also takes orgCourseId and userId, which the two-argument overload below does
     * not.
     */
    int updateStatusByPurchaseId(Long signupPurchaseId, Long orgCourseId, Long userId, Integer status);

    /**
     * Narrower overload that takes only the purchase id and the new status, and returns an int
     * like the four-argument form.
     */
    int updateStatusByPurchaseId(Long signupPurchaseId, Integer status);

    int updateLessonCountByPurchaseId(Long signupPurchaseId, Long orgCourseId);

    void delSignupCourseByPurchaseId(Long signupPurchaseId);

    /**
     * Takes a List of purchase ids and returns an int, whereas resyncLesson works on one purchase,
     * class and user.
     */
    int reSyncLessonCount(List<Long> purchaseIds);

    /**
     * The only getByCourseIdsAndStudentIds overload that takes delUserIds, a supplement filter and
     * a PageDto.
     */
    List<OrgSignupCourse> getByCourseIdsAndStudentIds(Collection<Long> delUserIds, Long orgId, Collection<Long> classIds,
                                                      Collection<Long> userIds, Integer supplement, PageDto pageDto, String... props);

    List<OrgSignupCourse> getByCourseIdsAndStudentIds(Collection<Long> orgIds, Collection<Long> courseIds,
            Collection<Long> userIds, String... props);

    /**
     * Values are typed Object, so callers must cast them; only the Long keys are typed.
     */
    Map<Long, Object> getSignupedCourseIdsByStudentId(Long orgId, Long userId);

    Map<Long, Object> getSignupedUserIdsByCourseId(Long orgId, Long courseId);

    /**
     * Unlike the other two overloads, this one puts the row ids before the course ids and user ids.
     */
    List<OrgSignupCourse> getByCourseIdsAndStudentIds(Long orgId, Collection<Integer> ids, Collection<Long> courseIds,
            Collection<Long> userIds, String... props);

    /**
     * classIds is a List here, while getClassIds takes the same kind of filter as a Collection.
     */
    Map<Long, Integer> getCourseStudentCountMap(Collection<Long> delUserIds, Long orgId, List<Long> classIds,
                                                Integer supplement);

    Map<Long, Boolean> canShowTotalCount(Long orgId, Collection<Long> userIds, Collection<Long> courseIds);

    List<OrgStudentSignupStatistics> findAllOrgStudentSignupStatistics(Long orgId, Collection<Long> userIds,
            Collection<Long> courseIds);

    /**
     * Counterpart of mapKeyUserId, taking a userId instead of a classId.
     */
    Map<Long, OrgSignupCourse> mapKeyClassId(Long orgId, Long userId);

    /**
     * userId -> OrgSignupCourse
     */
    Map<Long, OrgSignupCourse> mapKeyUserId(Long orgId, Long classId);

    List<OrgSignupCourse> listByUserId(Long orgId, Collection<Long> classIds, Long userId);

    List<OrgSignupCourse> listByClassId(Long orgId, Long classId, Collection<Long> userIds, List<Integer> status);

    List<OrgSignupCourse> getLeftQuitClassSignupCourse(Long orgId, Long orgCourseId, Long userId, Long signPurchaseId, String... props);

    List<OrgSignupCourse> listSignupCourseByCourse(Long orgId, Long signupPurchaseId, Long orgCourseId, Long userId, String... props);

    /**
     * Shares its filter set (delUserIds, supplement, PageDto) with getCourseStudentCountMap and
     * getCourseIds, but returns class ids.
     */
    List<Long> getClassIds(Collection<Long> delUserIds, Collection<Long> notInCourseIds, Long orgId, Collection<Long> courseNameClassIds,
                           Integer supplement, PageDto pageDto);

    /**
     * Same signature as OrgSignupRefundDao.syncRealCourseId; the entries are plain Strings with no
     * declared format.
     */
    void syncRealCourseId(Collection<String> syncDatas);

    /**
     * maxSize is a primitive int and cannot be null; notStatus lists statuses to leave out.
     */
    List<OrgSignupCourse> getCousePurchaseListByMinId(Long minId, Date lastDate, int maxSize, List<Integer> notStatus, String... queryProps);

    List<OrgSignupCourse> sumAllLessonCount(Long orgId, Long orgCourseId, Long userId, List<Integer> status, String... queryProps);

    int getSignupCourseCount(Long orgId, Long courseId, Collection<Integer> statusArr);

    /**
     * Takes int bounds, matching the int that selectMaxId returns, while other ids in this
     * interface are Long.
     */
    List<OrgSignupCourse> listAllNeedSyncRecordWithRange(int firstId, int endId);

    int selectMaxId();

    List<OrgSignupCourse> listByPurchaseIds(Collection<Long> purchaseIds, Long classId, String... queryProps);

    /**
     * Returns an int; its single-purchase form differs from reSyncLessonCount's list of purchase
     * ids.
     */
    int resyncLesson(Long signupPurchaseId, Long classId, Long userId);

    /**
     * Distinct course ids of the org's paid, not deleted signup courses matching the supplement filter
     * (SignupSupplementType code; null or ALL: any), within courseIds when given and outside
     * notInCourseIds; paged when page is given.
     */
    List<Long> getCourseIds(Collection<Long> notInCourseIds, Long orgId, Collection<Long> courseIds,
            Integer supplement, PageDto page);
}
