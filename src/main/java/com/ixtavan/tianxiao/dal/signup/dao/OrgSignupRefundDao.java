/*
 * Declares the data access contract for OrgSignupRefund rows on CommonDao. It offers paired
 * lookups that return either Integer ids (listIds*) or full rows (list*) for the same filters, and
 * Long sums or Long-keyed maps of refund fees by org, class or user. It also has paged distinct-id
 * queries, and ordered lists by user, course or class. The List<Integer> from the listIds* methods
 * matches the parameter type of listOrderByCreateTime.
 */
package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OrgSignupRefundDao extends CommonDao<OrgSignupRefund> {

    /**
     * needCheckSize is a primitive int, and columnNames is varargs.
     */
    List<OrgSignupRefund> getOrgSignupRefundListByMinId(Long minId, Date minCreateTime, int needCheckSize, String... columnNames);

    List<OrgSignupRefund> getOrgSignupRefundListByPurchaseId(Long orgId, Long purchaseId, Long courseId);

    List<OrgSignupRefund> getOrgSignupRefundByStudent(Long orgId, Long purchaseId, Long userId, Long courseId);

    /**
     * Returns a primitive int, unlike the boxed Integer of countByClassIds.
     */
    int getRefundTime(Long orgId, Long purchaseId, Long courseId);

    /**
     * Requires a Set, not a Collection, of purchase ids.
     */
    List<OrgSignupRefund> getByPurcahseIds(Set<Long> purchaseIds);

    /**
     * Id-only twin of listByUserId with the same parameters.
     */
    List<Integer> listIdsByUserId(Long orgId, Collection<Long> classIds, Long userId, Date startTime, Date endTime);

    List<OrgSignupRefund> listByUserId(Long orgId, Collection<Long> classIds, Long userId, Date startTime, Date endTime);

    /**
     * Id-only twin of listByClassId with the same parameters.
     */
    List<Integer> listIdsByClassId(Long orgId, Long classId, Collection<Long> userIds, Date startTime, Date endTime);

    List<OrgSignupRefund> listByClassId(Long orgId, Long classId, Collection<Long> userIds, Date startTime, Date endTime);

    /**
     * Id-only twin of listByClassIds.
     */
    List<Integer> listIdsByClassIds(Collection<Long> classIds, Date startTime, Date endTime);

    List<OrgSignupRefund> listByClassIds(Collection<Long> classIds, Date startTime, Date endTime);

    List<OrgSignupRefund> listByOrgId(Long orgId, Collection<Long> classIds, Collection<Long> userIds, Date startTime, Date endTime);

    /**
     * The sums return a boxed Long, so a caller unboxing the result must allow for null.
     */
    Long sumRefundFeeByOrgId(Long orgId, Date startTime, Date endTime);

    Long sumRefundFeeByClassId(Long orgId, Long classId);

    Long sumRefundFeeByUserId(Long orgId, Long userId);

    Long sumRefundFeeByClassIds(Collection<Long> classIds, Date startTime, Date endTime);

    Long sumRefundFeeByUserIds(Long orgId, Collection<Long> userIds, Date startTime, Date endTime);

    Long sumRefundFeeByOrgIds(Collection<Long> orgIds, Date startTime, Date endTime);

    /**
     * Per-key form of sumRefundFeeByOrgIds with the same filters.
     */
    Map<Long, Long> mapRefundFeeByOrgIds(Collection<Long> orgIds, Date startTime, Date endTime);

    Map<Long, Long> mapRefundFeeByClassIds(Collection<Long> classIds, Date startTime, Date endTime);

    Map<Long, Long> mapRefundFeeByUserIds(Long orgId, Collection<Long> userIds, Date startTime, Date endTime);

    void syncRealCourseId(Collection<String> syncDatas);

    /**
     * Returns distinct class ids page by page; pageByClassIds can then fetch the rows for a page
     * of them.
     */
    List<Long> pageDistinctClassId(Long orgId, Collection<Long> userIds, Date startTime, Date endTime, PageDto page);

    List<Long> pageDistinctUserId(Long orgId, Collection<Long> userIds, Date startTime, Date endTime, PageDto page);

    List<OrgSignupRefund> pageByClassIds(Long orgId, Collection<Long> classIds, Date startTime, Date endTime, PageDto pageDto);

    /**
     * Takes the same filters as pageByClassIds without the PageDto, and returns a boxed Integer.
     */
    Integer countByClassIds(Long orgId, Collection<Long> classIds, Date startTime, Date endTime);

    /**
     * Keyed by String, unlike the Long-keyed fee maps above.
     */
    Map<String, Long> sumRefundMoney(Long orgId, Collection<Long> classIds, Collection<Long> userIds);

    /**
     * Accepts the List<Integer> ids produced by the listIds* methods.
     */
    List<OrgSignupRefund> listOrderByCreateTime(List<Integer> ids);

    List<OrgSignupRefund> listOrderByUserIds(Long orgId, Collection<Long> userIds);

    List<OrgSignupRefund> listOrderByUserIdAndCourseId(Long orgId, Long userId, Long courseId);

    List<OrgSignupRefund> listOrderByUserIdAndClassId(Long orgId, Long userId, Long classId);

    List<OrgSignupRefund> listOrderByUserIdsAndCourseId(Long orgId, Collection<Long> userIds, Long courseId);

    List<OrgSignupRefund> listOrderByUserIdsAndClassId(Long orgId, Collection<Long> userIds, Long classId);
}
