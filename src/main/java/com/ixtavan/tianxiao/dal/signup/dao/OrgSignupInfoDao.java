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
     * monthDiff is a primitive int here, so this overload always filters by a month.
     */
    int countByOrgId(Long orgId, int monthDiff);

    int countByTime(Long orgId, Date startTime, Date endTime);

    int countByPurchaseStatus(@NonNull Long orgId, @NonNull Collection<Integer> purchaseStatus,
            @NonNull Collection<Integer> splitResults, Integer cascadeId);

    Long sumByPurchaseStatus(@NonNull Long orgId, @NonNull Collection<Integer> purchaseStatus,
            @NonNull Collection<Integer> splitResults, Integer cascadeId, boolean notCash);

    List<Long> searchPurchaseIdByStudentInfo(Long orgId, String key, Date startTime, Date endTime);

    List<OrgSignupInfo> searchByPurchaseIds(Collection<Long> purchaseIds, String... columnNames);

    OrgSignupInfo searchByPurchaseId(Long purchaseId, String... columnNames);
    
    /**
     * isLock decides whether the row is read with SELECT ... FOR UPDATE.
     */
    OrgSignupInfo searchByPayPurchaseId(@NonNull Long payPurchaseId, boolean isLock,
            String... queryProps);

    void saveOrUpdateSignupInfo(OrgSignupInfo signupInfo);

    /**
     * Overload of searchByPurchaseId with a flag (isLock) that reads the row with SELECT ... FOR UPDATE.
     */
    OrgSignupInfo searchByPurchaseId(Long purchaseId, boolean isLock, String... queryProps);

    /**
     * The older signup list: an org's undeleted orders, newest first, matching the key (student name,
     * mobile, order or trade number, or one of purchaseIds), created within the time range, with the given
     * pay statuses, split results and pay types (each filter skipped when empty or null).
     */
    List<OrgSignupInfo> getOrgSignupInfo(Long orgId, Collection<Long> purchaseIds, Collection<Integer> purchaseStatus,
                                         Collection<Integer> splitResults, Collection<Integer> payTypes, String key,
                                         Date startTime, Date endTime, PageDto page);

    List<OrgSignupInfo> getOrgSignupInfo(List<Integer> method, List<Integer> source, Long orgId, Collection<Long> purchaseIds,
                                         Collection<Integer> purchaseStatus, Collection<Integer> splitResults,
                                         Collection<Integer> payTypes, String key, Date startTime, Date endTime, Integer cascadeId, Integer cancelStatus, Integer transferClassOrder, Collection<Integer> orderTypes, PageDto page, String... queryPropes);

    /**
     * purchaseStatus is an Integer here; rows created strictly after createTime come oldest first.
     */
    List<OrgSignupInfo> searchHistoryPurchases(Integer purchaseStatus, Date createTime, Integer maxSize);

    List<OrgSignupInfo> getPurchases(Long userId, Long orgNumber, Integer payType, Integer purchaseStutus, String... queryProps);

    List<OrgSignupInfo> getPurchases(Date updateTime, Integer purchaseStatus, PageDto page, String... queryProps);

    List<OrgSignupInfo> getOrgSignupListByMinId(Long minId, Date lastDate, int maxSize, String... queryProps);

    List<OrgSignupInfo> getOrgSignupListByUpdate(Long minId, Date lastDate, int maxSize, String... queryProps);

    OrgSignupInfo getOrgSignupInfoByUserId(Long orgId, Long userId);

    /**
     * Overload of countByTime that spans a list of orgs instead of a single org.
     */
    int countByTime(List<Long> orgIds, Date startTime, Date endTime);

    List<OrgSignupInfo> getPurchases(Date startTime, Date endTime, List<Long> orgIds, PageDto page);

    List<OrgSignupInfo> getNeedCannelPurchases(TransferClassOrder transClassOrder, Date updateTime, String... queryProps);

    
    OrgSignupInfo getByPurchaseId(Long orgId, Long signupPurchaseId);

    /**
     * Both the org ids and the resulting map use Integer, not Long.
     */
    Map<Integer, Integer> countSubOrgByTime(List<Integer> orgIds, Date startTime, Date endTime);

    List<OrgSignupInfo> listByStatus(Long orgId, Collection<Integer> purchaseStatus, Collection<Integer> splitResults,
            Integer cascadeId, boolean notCash, PageDto page, String... queryPropes);

    List<OrgSignupInfo> searchSignupInfoWithCourseInfo(List<Integer> splitResult, List<Integer> payResult,
                                                       List<Integer> payType, Integer signupType, String... queryPropes);

    List<OrgSignupInfo> searchByPurchaseIdsWithCourseInfo(Collection<Long> purchaseIds, String... queryProps);

    List<OrgSignupInfo> searchByPayPurchaseIdsWithCourseInfo(Collection<Long> purchaseIds, String... columns);

    List<OrgSignupInfo> searchByPayPurchaseIds(@NonNull Collection<Long> payPurchaseIds, String... columnNames);

    List<Long> getSignupFailPurchaseId();

    List<OrgSignupInfo> getSignupSuccessAndNotSync();

    /**
     * The day is passed as a String, not a Date like the other time filters.
     */
    Long getSignupPriceByDay(Long orgId, String mdate, Integer opType);

    /**
     * Returns a boxed Integer, unlike the int counts elsewhere in this interface.
     */
    Integer countSignupPriceByDay(Long orgId, String mdate, Integer opType);

    void updateSignupSmsStatus(Long id, Date updateTime);

    void updateSignupFinanceStatus(Long id, Date updateTime);

    List<OrgSignupInfo> getSignupInfoList(Long orgId, Long userId, Integer status, PageDto pageDto, String... queryProps);

    /**
     * Amounts come back as Double, while other sums here return Long.
     */
    Map<Date, Double> getOrderMap(Long orgId, Date startTime, Date endTime);

    Long getInComeByDate(List<Integer> orgIds, Date startTime, Date endTime, List<Integer> payType);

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
