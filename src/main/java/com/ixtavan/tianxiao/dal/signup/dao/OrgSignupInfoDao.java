package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.PurchaseDetailDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public interface OrgSignupInfoDao extends CommonDao<OrgSignupInfo> {

    int countByOrgIdUserIdStatus(Long orgId, Long userId, Integer status);

    int countByOrgId(Long orgId);

    /**
     * payStatus is a primitive int here, so this overload always filters by a pay status.
     */
    int countByOrgId(Long orgId, int payStatus);

    int countByTime(Long orgId, Date startTime, Date endTime);

    int countByPurchaseStatus(@NonNull Long orgId, @NonNull Collection<Integer> statuses,
            @NonNull Collection<Integer> payStatuses, Integer purchaseType);

    Long sumByPurchaseStatus(@NonNull Long orgId, @NonNull Collection<Integer> statuses,
            @NonNull Collection<Integer> payStatuses, Integer purchaseType, boolean ignoreChannel);

    List<Long> searchPurchaseIdByStudentInfo(Long orgId, String studentInfo, Date startTime, Date endTime);

    List<OrgSignupInfo> searchByPurchaseIds(Collection<Long> purchaseIds, String... columnNames);

    OrgSignupInfo searchByPurchaseId(Long purchaseId, String... columnNames);
    
    /**
     * includeCurrentPurchase decides whether the purchase itself may be part of the match.
     */
    OrgSignupInfo searchByPayPurchaseId(@NonNull Long payPurchaseId, boolean includeCurrentPurchase,
            String... columnNames);

    void saveOrUpdateSignupInfo(OrgSignupInfo signupInfo);

    /**
     * Overload of searchByPurchaseId with a flag controlling whether deleted info is ignored.
     */
    OrgSignupInfo searchByPurchaseId(Long purchaseId, boolean ignoreDeleteInfo, String... columnNames);

    /**
     * The older signup list: an org's undeleted orders, newest first, matching the key (student name,
     * mobile, order or trade number, or one of purchaseIds), created within the time range, with the given
     * pay statuses, split results and pay types (each filter skipped when empty or null).
     */
    List<OrgSignupInfo> getOrgSignupInfo(Long orgId, Collection<Long> purchaseIds, Collection<Integer> purchaseStatus,
                                         Collection<Integer> splitResults, Collection<Integer> payTypes, String key,
                                         Date startTime, Date endTime, PageDto page);

    List<OrgSignupInfo> getOrgSignupInfo(List<Integer> status, List<Integer> payStatus, Long orgId, Collection<Long> courseIds,
                                         Collection<Integer> sourceTypes, Collection<Integer> sources,
                                         Collection<Integer> mediums, String searchText, Date startTime, Date endTime, Integer orderStatus, Integer courseType, Integer buyFlag, Collection<Integer> purchaseType, PageDto page, String... columnNames);

    /**
     * orgId is an Integer here, while most methods take a Long.
     */
    List<OrgSignupInfo> searchHistoryPurchases(Integer orgId, Date endTime, Integer purchaseType);

    List<OrgSignupInfo> getPurchases(Long orgId, Long userId, Integer startFrom, Integer interval, String... columnNames);

    List<OrgSignupInfo> getPurchases(Date startDate, Integer purchaseType, PageDto page, String... columnNames);

    List<OrgSignupInfo> getOrgSignupListByMinId(Long orgId, Date startTime, int limit, String... columnNames);

    List<OrgSignupInfo> getOrgSignupListByUpdate(Long orgId, Date first, int needCheckSize, String... columnNames);

    OrgSignupInfo getOrgSignupInfoByUserId(Long orgId, Long orgUserId);

    /**
     * Overload of countByTime that spans a list of orgs instead of a single org.
     */
    int countByTime(List<Long> orgIds, Date createStartTime, Date createEndTime);

    List<OrgSignupInfo> getPurchases(Date startTime, Date endTime, List<Long> orgIds, PageDto page);

    List<OrgSignupInfo> getNeedCannelPurchases(TransferClassOrder order, Date blemishTime, String... columnNames);

    
    OrgSignupInfo getByPurchaseId(Long purchaseId, Long excludedClassId);

    /**
     * Both the org ids and the resulting map use Integer, not Long.
     */
    Map<Integer, Integer> countSubOrgByTime(List<Integer> orgIds, Date createStart, Date createEnd);

    List<OrgSignupInfo> listByStatus(Long orgId, Collection<Integer> status, Collection<Integer> payStatuses,
            Integer fetchNum, boolean containSubOrg, PageDto page, String... columnNames);

    List<OrgSignupInfo> searchSignupInfoWithCourseInfo(List<Integer> status, List<Integer> payStatus,
                                                       List<Integer> courseType, Integer purchaseType, String... columns);

    List<OrgSignupInfo> searchByPurchaseIdsWithCourseInfo(Collection<Long> signupIds, String... columns);

    List<OrgSignupInfo> searchByPayPurchaseIdsWithCourseInfo(Collection<Long> purchaseIds, String... columns);

    List<OrgSignupInfo> searchByPayPurchaseIds(@NonNull Collection<Long> payPurchaseIds, String... columnNames);

    List<Long> getSignupFailPurchaseId();

    List<OrgSignupInfo> getSignupSuccessAndNotSync();

    /**
     * The day is passed as a String, not a Date like the other time filters.
     */
    Long getSignupPriceByDay(Long orgId, String date, Integer type);

    /**
     * Returns a boxed Integer, unlike the int counts elsewhere in this interface.
     */
    Integer countSignupPriceByDay(Long orgId, String date, Integer type);

    void updateSignupSmsStatus(Long purchaseId, Date date);

    void updateSignupFinanceStatus(Long purchaseId, Date date);

    List<OrgSignupInfo> getSignupInfoList(Long orgId, Long userId, Integer staus, PageDto page, String... columnNames);

    /**
     * Amounts come back as Double, while other sums here return Long.
     */
    Map<Date, Double> getOrderMap(Long orgId, Date startTime, Date endTime);

    Long getInComeByDate(List<Integer> statuses, Date startDate, Date endDate, List<Integer> type);

    /**
     * Number of rows listIncome gives for the same filters.
     */
    int countIncome(Collection<Long> allOrgIds, Collection<Long> orgIds, Integer purchaseType,
            Collection<Long> orgCourseIds, Date startTime, Date endTime);

    /**
     * Income detail: one row per course line of the paid signups of allOrgIds (narrowed to orgIds when
     * given), paid between startTime and endTime, of order type purchaseType (TransferClassOrder; ALL or
     * null: any) and of the courses orgCourseIds (null: any); newest payment first, paged.
     */
    List<PurchaseDetailDto> listIncome(Collection<Long> allOrgIds, Collection<Long> orgIds, Integer purchaseType,
            Collection<Long> orgCourseIds, Date startTime, Date endTime, PageDto page);

    /**
     * Number of rows listRechargeIncome gives for the same filters.
     */
    int countRechargeIncome(Collection<Long> allOrgIds, Collection<Long> orgIds, Integer purchaseType,
            Collection<Long> orgCourseIds, Date startTime, Date endTime);

    /**
     * Income detail of recharge orders: one row per paid recharge signup (no course line, so the course
     * fields are 0); same filters as listIncome except the courses.
     */
    List<PurchaseDetailDto> listRechargeIncome(Collection<Long> allOrgIds, Collection<Long> orgIds,
            Integer purchaseType, Collection<Long> orgCourseIds, Date startTime, Date endTime, PageDto page);

    /**
     * Up to maxSize signups whose SMS step is done (sms_send = 1) and that the fee statistics have not
     * taken yet (sync_fee = 0), oldest update first.
     */
    List<OrgSignupInfo> listFeeSignupBySmsSend(int maxSize);
}
