/*
 * Builds the fee module's income reports: a ranking, a paged summary per org or course group, and
 * a paged list of individual purchases. Each method first asks OrgSubAccountService whether the
 * request's org is a master account and which org ids belong to its group. When a PageDto is
 * given, the method stores the total row count in it before fetching the rows for the page.
 * Ranking and summary read aggregated TxFeeIncomeDay rows and, for sub-accounts, replace with -1
 * the amounts of every row except the caller's own and its direct neighbours. The detail list
 * enriches each purchase row with org, course, course group, fee, refund and operator-name
 * lookups.
 */
package com.ixtavan.tianxiao.biz.fee.service.impl;

import com.ixtavan.tianxiao.biz.fee.contants.RankType;
import com.ixtavan.tianxiao.biz.fee.dto.request.IncomeDetailRequest;
import com.ixtavan.tianxiao.biz.fee.dto.request.IncomeRankRequest;
import com.ixtavan.tianxiao.biz.fee.dto.request.IncomeSummaryRequest;
import com.ixtavan.tianxiao.biz.fee.dto.response.IncomeDetailDto;
import com.ixtavan.tianxiao.biz.fee.dto.response.IncomeRankDto;
import com.ixtavan.tianxiao.biz.fee.dto.response.IncomeSummaryDto;
import com.ixtavan.tianxiao.biz.fee.service.ReportIncomeService;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.fee.dao.TxFeeIncomeDayDao;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeIncomeDay;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.dal.signup.po.PurchaseDetailDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgSubAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.signup.constants.SignupRefundType;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportIncomeServiceImpl implements ReportIncomeService {

    private static final Logger log = LoggerFactory.getLogger(ReportIncomeServiceImpl.class);

    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;

    @Autowired
    private TxFeeIncomeDayDao txFeeIncomeDayDao;

    /**
     * Every report method starts here: it tells whether the request's org is a master account and
     * expands an org id to all org ids of its group.
     */
    @Autowired
    private OrgSubAccountService orgSubAccountService;

    @Autowired
    private OrgInfoService orgInfoService;

    @Autowired
    private CoursePurchaseDao coursePurchaseDao;

    @Autowired
    private TxCascadeCredentialService txCascadeCredentialService;

    @Autowired
    private OrgCourseDao orgCourseDao;

    @Autowired
    private OrgCourseGroupRelateDao orgCourseGroupRelateDao;

    @Autowired
    private OrgSignupRefundDao orgSignupRefundDao;

    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;

    /**
     * Ranks income over the request's time range, either by course group or, for any other rank
     * type, by org. Unlike the other reports, the org list here always covers the whole group,
     * even for a sub-account. A sub-account therefore sees its place among sibling orgs, but only
     * the amounts near its own row.
     */
    @Override
    public List<IncomeRankDto> rankList(IncomeRankRequest rankRequest, PageDto pageDto)  {
        List<Long> allOrgIds = orgSubAccountService.getAllOrgId(rankRequest.getOrgId());
        //所属集团下的子账号的orgId集合
        boolean isMasterAccount = orgSubAccountService.isMasterAccount(rankRequest.getOrgId());
        if (pageDto != null) {
            // Course-group ranking filters by the caller's own org only for sub-accounts. A master
            // passes null, so the group-wide id list alone limits the rows. The org ranking passes
            // no course type filter at all.
            if (rankRequest.getRankType() != null && rankRequest.getRankType() == RankType.COURSETYPE.getType()) {//按课程分组
                pageDto.setCount(txFeeIncomeDayDao.countTopIncomeByGroup(isMasterAccount ? null : rankRequest.getOrgId(),
                        allOrgIds, rankRequest.getCourseTypeNames(), rankRequest.getStartTime(), rankRequest.getEndTime()));
            } else {
                pageDto.setCount(txFeeIncomeDayDao.countTopIncomeByOrg(allOrgIds, null,
                        null, rankRequest.getStartTime(), rankRequest.getEndTime()));
            }
        }
        List<TxFeeIncomeDay> txFeeIncomeDays = Lists.newArrayList();
        // getIsTopRank is passed to the list queries only; the count queries above do not take it.
        if (rankRequest.getRankType() != null && rankRequest.getRankType() == RankType.COURSETYPE.getType()) {//按课程分组
            txFeeIncomeDays = txFeeIncomeDayDao.listTopIncomeByGroup(isMasterAccount ? null : rankRequest.getOrgId(),
                    allOrgIds, rankRequest.getCourseTypeNames(), rankRequest.getStartTime(),
                    rankRequest.getEndTime(), rankRequest.getIsTopRank(), null, null, pageDto);
        } else {
            txFeeIncomeDays = txFeeIncomeDayDao.listTopIncomeByOrg(allOrgIds, null,
                    null, rankRequest.getStartTime(), rankRequest.getEndTime(), rankRequest.getIsTopRank(), null, null, pageDto);
        }
        log.info("rankList={},{},{}", rankRequest, txFeeIncomeDays, pageDto);
        List<IncomeRankDto> result = Lists.newArrayList();
        int index = 0;
        // Zero-based position of the caller's own org. It stays -2 when that org is not in the
        // list, so no row then keeps its amount.
        int currentAccountIndex = -2;
        // Rank numbers restart at 1 on every call and are not offset by the page number, unlike in
        // summaryList.
        for (TxFeeIncomeDay txFeeIncomeDay : txFeeIncomeDays) {
            IncomeRankDto incomeRankingDto = new IncomeRankDto();
            incomeRankingDto.setId(txFeeIncomeDay.getId());
            if (rankRequest.getRankType() == RankType.CAMPUS.getType()) {
                incomeRankingDto.setName(txFeeIncomeDay.getOrgName());
            } else {
                incomeRankingDto.setName(txFeeIncomeDay.getCourseGroupName());
            }
            incomeRankingDto.setAmount(txFeeIncomeDay.getSignupAmount());
            // Only the caller's own org is matched here. currentAccountIndex is taken before index
            // is incremented, so it is zero-based while the stored rank is one-based.
            if (rankRequest.getOrgId().longValue() == txFeeIncomeDay.getOrgId().longValue()) {
                currentAccountIndex = index;
            }
            incomeRankingDto.setIndex(++index);
            result.add(incomeRankingDto);
        }
        // Sub-accounts keep amounts only for their own row and the rows directly above and below
        // it; every other amount becomes -1. For example, if the caller ranks 4th,
        // currentAccountIndex is 3, so list positions 2 to 4 (ranks 3 to 5) keep their amounts.
        if (!isMasterAccount) {

            for (int i = 0; i < result.size(); i++) {
                if (i != (currentAccountIndex - 1) && i != currentAccountIndex
                        && i != (currentAccountIndex + 1)) {
                    result.get(i).setAmount(-1L);
                }
            }
        }
        return result;
    }

    /**
     * Lists income, refund and discount per org or per course group, with the share of income that
     * falls in the selected course types. A sub-account sees only its own org. A master sees every
     * org of its group, optionally narrowed by getOrgIds.
     */
    @Override
    public List<IncomeSummaryDto> summaryList(IncomeSummaryRequest summaryRequest, PageDto pageDto)
    {
        List<Long> allOrgIds = null;
        boolean isMasterAccount = orgSubAccountService.isMasterAccount(summaryRequest.getOrgId());
        if (!isMasterAccount) {
            allOrgIds = Lists.newArrayList(summaryRequest.getOrgId());
        } else {
            allOrgIds = orgSubAccountService.getAllOrgId(summaryRequest.getOrgId());
        }
        if (pageDto != null) {
            if (summaryRequest.getRankType() != null && summaryRequest.getRankType() == RankType.COURSETYPE.getType()) {//按课程分组
                pageDto.setCount(txFeeIncomeDayDao.countTopIncomeByGroup(isMasterAccount ? null : summaryRequest.getOrgId(),
                        allOrgIds, summaryRequest.getCourseTypeNames(), summaryRequest.getStartTime(), summaryRequest.getEndTime()));
            } else {
                pageDto.setCount(txFeeIncomeDayDao.countTopIncomeByOrg(allOrgIds, summaryRequest.getOrgIds(),
                        summaryRequest.getCourseTypeNames(), summaryRequest.getStartTime(), summaryRequest.getEndTime()));
            }
        }
        List<TxFeeIncomeDay> txFeeIncomeDays = Lists.newArrayList();
        List<TxFeeIncomeDay> selectFeeIncomeDays = Lists.newArrayList();
        if (summaryRequest.getRankType() != null && summaryRequest.getRankType() == RankType.COURSETYPE.getType()) {//按课程分组
            txFeeIncomeDays = txFeeIncomeDayDao.listTopIncomeByGroup(isMasterAccount ? null : summaryRequest.getOrgId(),
                    allOrgIds, summaryRequest.getCourseTypeNames(), summaryRequest.getStartTime(),
                    summaryRequest.getEndTime(), null, summaryRequest.getOrderKey(), summaryRequest.getOrderType(), pageDto);
        } else {
            // The main org list passes null for course types, so incomeAmount is each org's total
            // across all course types.
            txFeeIncomeDays = txFeeIncomeDayDao.listTopIncomeByOrg(allOrgIds, summaryRequest.getOrgIds(),
                    null, summaryRequest.getStartTime(), summaryRequest.getEndTime(), null, summaryRequest.getOrderKey(),
                    summaryRequest.getOrderType(), pageDto);
            if (CollectionUtils.isNotEmpty(summaryRequest.getCourseTypeNames())) {
                // The same query limited to the chosen course types gives each org's selected
                // amount. It uses the same sort as the main list but is not paged, so every org on
                // the page can be found.
                selectFeeIncomeDays = txFeeIncomeDayDao.listTopIncomeByOrg(allOrgIds, summaryRequest.getOrgIds(),
                        summaryRequest.getCourseTypeNames(), summaryRequest.getStartTime(), summaryRequest.getEndTime(),
                        null, summaryRequest.getOrderKey(), summaryRequest.getOrderType(), null);
            }
        }
        // Rows are keyed by org id, and if an org appears twice the later row wins. In
        // course-group mode, or when no course types are chosen, this map is empty, so selected
        // amounts stay equal to income.
        Map<Long, TxFeeIncomeDay> selectFeeIncomeDayMap = selectFeeIncomeDays.stream().collect(Collectors.toMap(TxFeeIncomeDay::getOrgId,
                o -> o, (u, u2) -> u2));
        log.debug("summaryList={},{},{}", summaryRequest, txFeeIncomeDays, pageDto);
        List<IncomeSummaryDto> result = Lists.newArrayList();
        int index = 0;
        int currentAccountIndex = 0;
        for (TxFeeIncomeDay txFeeIncomeDay : txFeeIncomeDays) {
            IncomeSummaryDto incomeSummaryDto = new IncomeSummaryDto();
            incomeSummaryDto.setId(txFeeIncomeDay.getId());
            if (summaryRequest.getRankType() == RankType.CAMPUS.getType()) {
                incomeSummaryDto.setName(txFeeIncomeDay.getOrgName());
            } else {
                incomeSummaryDto.setName(txFeeIncomeDay.getCourseGroupName());
            }
            // The defaults assume the whole income is selected: selectedAmount equals income and
            // the rate is 100. These are overwritten below only when a course-type row exists for
            // the org.
            incomeSummaryDto.setIncomeAmount(txFeeIncomeDay.getSignupAmount());
            incomeSummaryDto.setSelectedAmount(txFeeIncomeDay.getSignupAmount());
            incomeSummaryDto.setSelectAmountrate(100.00);
            incomeSummaryDto.setRefundAmount(txFeeIncomeDay.getSignupRefund());
            incomeSummaryDto.setDiscountAmount(txFeeIncomeDay.getSignupPreferential());
            // The shown index counts across pages. For example, on page 3 with page size 10, the
            // third row gets (3 - 1) * 10 + 3 = 23.
            if (pageDto != null) {
                incomeSummaryDto.setIndex(
                        ((pageDto.getPageNum() - 1) * pageDto.getPageSize()) + (++index));
            } else {
                incomeSummaryDto.setIndex(++index);
            }
            // currentAccountIndex takes the shown, page-offset index, so the masking below
            // compares shown indexes rather than list positions.
            if (summaryRequest.getOrgId().longValue() == txFeeIncomeDay.getOrgId().longValue()) {
                currentAccountIndex = incomeSummaryDto.getIndex();
            }
            TxFeeIncomeDay selectFeeIncomeDay = null;
            if (CollectionUtils.isNotEmpty(summaryRequest.getCourseTypeNames())) {
                selectFeeIncomeDay = selectFeeIncomeDayMap.get(txFeeIncomeDay.getOrgId());
                if (selectFeeIncomeDay != null) {
                    incomeSummaryDto.setSelectedAmount(selectFeeIncomeDay.getSignupAmount());
                    // With zero income the rate is set to 100 instead of dividing, since a double
                    // division by zero gives infinity or NaN. Otherwise, for example, 1250
                    // selected of 5000 income gives 1250 * 100.0 / 5000 = 25.0 before
                    // NumberUtil.get2Double.
                    if ((incomeSummaryDto.getIncomeAmount() == 0L)) {
                        incomeSummaryDto.setSelectAmountrate(100.00);
                    } else {
                        incomeSummaryDto.setSelectAmountrate(NumberUtil.get2Double(incomeSummaryDto
                                .getSelectedAmount() * 100.0 / incomeSummaryDto.getIncomeAmount()));
                    }
                }
            }
            result.add(incomeSummaryDto);
        }
        log.debug("summaryList ismaster={},{}", isMasterAccount, result);

        // Masking applies only to sub-accounts in campus ranking. Rows whose shown index is
        // neither the caller's nor next to it get -1 in all four amounts and -1.0 as rate.
        if (!isMasterAccount && summaryRequest.getRankType() == RankType.CAMPUS.getType()) {
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).getIndex() != (currentAccountIndex - 1)
                        && result.get(i).getIndex() != currentAccountIndex
                        && result.get(i).getIndex() != (currentAccountIndex + 1)) {
                    result.get(i).setIncomeAmount(-1L);
                    result.get(i).setDiscountAmount(-1L);
                    result.get(i).setRefundAmount(-1L);
                    result.get(i).setSelectedAmount(-1L);
                    result.get(i).setSelectAmountrate(-1.0);
                }
            }
        }
        return result;
    }

    /**
     * Lists individual purchases of signup or recharge orders with prices, discounts, payments,
     * fees, refunds and course data. The org scope works as in summaryList. Chosen course types
     * are turned into course ids that limit the rows.
     */
    @Override
    public List<IncomeDetailDto> detailList(IncomeDetailRequest incomeDetailRequest, PageDto pageDto)
    {
        List<Long> allOrgIds = null;
        boolean isMasterAccount = orgSubAccountService.isMasterAccount(incomeDetailRequest.getOrgId());
        if (!isMasterAccount) {
            allOrgIds = Lists.newArrayList(incomeDetailRequest.getOrgId());
        } else {
            allOrgIds = orgSubAccountService.getAllOrgId(incomeDetailRequest.getOrgId());
        }
        List<Long> orgCourseIds = null;
        // With no course types chosen, orgCourseIds stays null and is passed as null to the count
        // and list queries.
        if (CollectionUtils.isNotEmpty(incomeDetailRequest.getCourseTypeNames())) {
            orgCourseIds = orgCourseGroupRelateDao.getCourseIdByGroupName(allOrgIds, incomeDetailRequest.getCourseTypeNames());
        }
        if (pageDto != null) {
            //判断报名还是充值
            if (incomeDetailRequest.getPurchaseType() == TransferClassOrder.RECHARGE_ORDER.getCode()) {
                pageDto.setCount(orgSignupInfoDao.countRechargeIncome(allOrgIds,
                        incomeDetailRequest.getOrgIds(), incomeDetailRequest.getPurchaseType(), orgCourseIds,
                        incomeDetailRequest.getStartTime(), incomeDetailRequest.getEndTime()));
            } else {
                pageDto.setCount(orgSignupInfoDao.countIncome(allOrgIds,
                        incomeDetailRequest.getOrgIds(), incomeDetailRequest.getPurchaseType(), orgCourseIds,
                        incomeDetailRequest.getStartTime(), incomeDetailRequest.getEndTime()));
            }

        }

        // Org info is keyed by int id, so the long org ids are converted here and each row's org
        // id is looked up with intValue.
        Map<Integer, OrgInfo> orgInfoMap = orgInfoService.getOrgInfoMap(ListUtil.longListToInt(allOrgIds));
        List<PurchaseDetailDto> purchaseDetailDtos = null;
        // Recharge orders use their own list query; any other purchase type goes through the
        // general income query, matching the count chosen above.
        if (incomeDetailRequest.getPurchaseType() == TransferClassOrder.RECHARGE_ORDER.getCode()) {
            purchaseDetailDtos = orgSignupInfoDao.listRechargeIncome(allOrgIds,
                    incomeDetailRequest.getOrgIds(), incomeDetailRequest.getPurchaseType(), orgCourseIds,
                    incomeDetailRequest.getStartTime(), incomeDetailRequest.getEndTime(), pageDto);
        } else {
            purchaseDetailDtos = orgSignupInfoDao.listIncome(allOrgIds,
                    incomeDetailRequest.getOrgIds(), incomeDetailRequest.getPurchaseType(), orgCourseIds, 
                    incomeDetailRequest.getStartTime(), incomeDetailRequest.getEndTime(), pageDto);
        }

        // An empty page returns here, before the course and course-group maps are loaded.
        if (CollectionUtils.isEmpty(purchaseDetailDtos)) {
            return Collections.emptyList();
        }
        // Courses for all rows of the page are fetched in one call and keyed by course id.
        Map<Long, OrgCourse> longOrgCourseMap = orgCourseDao.getOrgCourseMap(purchaseDetailDtos.stream().map(tempPurchase -> {
            return tempPurchase.getOrgCourseId();
        }).collect(Collectors.toList()));
        // Course group names are loaded for all courses of the orgs in scope, as a list of names
        // per course id.
        Map<Long, List<String>> allCourseGroupMap = orgCourseGroupRelateDao.getCourseGroupName(allOrgIds);
        List<IncomeDetailDto> result = Lists.newArrayList();
        for (PurchaseDetailDto dto : purchaseDetailDtos) {
            IncomeDetailDto one = new IncomeDetailDto();
            one.setId(dto.getId());
            one.setSerialNumber( dto.getSignupPurchaseId() + "");
            if (orgInfoMap.get(dto.getOrgId().intValue()) != null) {
                one.setSchoolName(orgInfoMap.get(dto.getOrgId().intValue()).getShortName());
            }
            one.setNormalAmount(dto.getStandarPayPrice());//标准价格
            one.setDiscountAmount(dto.getPreferential());//优惠价格
            // A positive discount is labelled 折扣 (discount) when realDiscount holds anything other
            // than -1, and 直减 (direct reduction) otherwise. Without a positive discount the label
            // is /.
            if (one.getDiscountAmount() > 0) {
                if (dto.getRealDiscount() != -1) {//折扣
                    one.setDiscountTypeStr("折扣");
                } else {//直减
                    one.setDiscountTypeStr("直减");
                }
            } else {
                one.setDiscountTypeStr("/");//优惠类型
            }
            one.setStudentMobile(dto.getStudentMobile());
            one.setStudentName(dto.getStudentName());
            one.setTransferAmount(dto.getTransferPurchaseMoney());
            // Recharge rows take cash and balance from the totals, totalPrices and
            // allStudentPayPrice. Other rows take them from payPrice and studentPayPrice.
            if (dto.getTransferClassOrder() == TransferClassOrder.RECHARGE_ORDER.getCode()) {
                one.setRealAmount(dto.getTotalPrices());///实收现金
                one.setBalanceAmount(dto.getAllStudentPayPrice());//实收余额
            } else {
                one.setRealAmount(dto.getPayPrice());///实收现金
                one.setBalanceAmount(dto.getStudentPayPrice());//实收余额
            }
            // A handling fee is looked up only for pay types that PayType.isNoFeePay rejects, with
            // one query per row by purchase id and course id.
            if (!PayType.isNoFeePay(dto.getPayType())) {
                CoursePurchase coursePurchase = coursePurchaseDao.getByPurcahseIdCourse(dto.getSignupPurchaseId(), dto.getOrgCourseId().longValue());
                if (coursePurchase != null) {
                    one.setFee(NumberUtil.doubleToLong(coursePurchase.getPoundage()));//手续费
                }
            }

            // This must run after realAmount and fee are set. For example, 10000 received with a
            // fee of 60 gives 9940.
            one.setRealCashAmount(one.getRealAmount() - one.getFee());///实收金额

            one.setTransferRefundAmount(dto.getTransferRefundMoney());//退转金额
            one.setSignupTypeStr(TransferClassOrder.getNameByCode(dto.getTransferClassOrder()));//报名类型
            one.setChargeTime(dto.getPayTime());//收费时间
            // Operator names are fetched per row for the row's org and looked up by cascade id. A
            // null cascade id is looked up as 0, and an unknown one gives an empty name.
            Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIdWithDelete(dto.getOrgId());
            String cascadeIdStr = cascadeMap.get(dto.getCascadeId() == null ? 0L : dto.getCascadeId().longValue());
            // The pay method name is shown only when totalPrices is positive; rows with zero or
            // negative totalPrices show /.
            one.setChargeTypeStr(dto.getTotalPrices().longValue() > 0 ? PayType.getByCode(dto.getPayType().intValue()) : "/");//收费方式
            one.setChargeUsername(cascadeIdStr == null ? "" : cascadeIdStr);
            one.setSignupTime(dto.getUpdateTime());//报名时间
            // Transfer orders reuse the update time and the charging operator as transfer data, so
            // this step must come after chargeUsername is set.
            if (dto.getTransferClassOrder() == TransferClassOrder.TRANSFER_ORDER.getCode()) {
                one.setTransferRefundTime(dto.getUpdateTime());
                one.setTransferUsername(one.getChargeUsername());
            }
            OrgCourse tempOrgCourse = longOrgCourseMap.get(dto.getOrgCourseId().longValue());
            if (tempOrgCourse != null) {
                one.setClassName(tempOrgCourse.getName());//班级名称
                one.setCourseStartTime(tempOrgCourse.getBeginTime());//开课时间
                one.setCourseEndTime(tempOrgCourse.getEndTime());//结课时间
            }
            // For rows whose status counts as quitting the course, only the first refund record is
            // used, and only when its type is BY_ORG_CASH.
            if (SignupCourseStatus.statusInQuitCourse(dto.getStatus())) {//退货
                List<OrgSignupRefund> orgSignupRefunds = orgSignupRefundDao.getOrgSignupRefundListByPurchaseId(dto.getOrgId(), dto.getSignupPurchaseId(), dto.getOrgCourseId());
                if (CollectionUtils.isNotEmpty(orgSignupRefunds) && orgSignupRefunds.get(0).getRefundType() == SignupRefundType.BY_ORG_CASH.getCode()) {
                    one.setRefundAmount(orgSignupRefunds.get(0).getRefundPrice());//退款金额
                    one.setRefundTime(orgSignupRefunds.get(0).getCreateTime());//退款时间
                    String refundCascadeIdStr = cascadeMap.get(orgSignupRefunds.get(0).getCascadeId() == null ? 0L : orgSignupRefunds.get(0).getCascadeId().longValue());
                    one.setRefundUsername(refundCascadeIdStr == null ? "" : refundCascadeIdStr);
                }
            }

            // Courses without a group entry show /; otherwise their group names are joined by
            // ListUtil.listToString.
            one.setCourseTypeStr(allCourseGroupMap.get(dto.getOrgCourseId().longValue()) == null ? "/" :
                    ListUtil.listToString(allCourseGroupMap.get(dto.getOrgCourseId().longValue())));//课程分组

            result.add(one);
        }
        return result;
    }
}
