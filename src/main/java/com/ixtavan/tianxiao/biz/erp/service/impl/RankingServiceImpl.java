/*
 * Builds three campus leaderboards by one shared pipeline. The sub-account service supplies the
 * org ids tied to the caller and whether the caller is a master account. A DAO returns aggregate
 * rows for those orgs between the request's start and end times, and each row becomes a ranked DTO
 * in the order the DAO returns it. The caller's own row is flagged. For a non-master caller, every
 * value outside that row and its two neighbours becomes -1 with showType 1.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.dto.request.RankingRequest;
import com.ixtavan.tianxiao.biz.erp.dto.response.incomeRanking.IncomeRankingDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.incomeRanking.StudentCountRankingDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.incomeRanking.StudentTimesRankingDto;
import com.ixtavan.tianxiao.biz.erp.service.RankingService;
import com.ixtavan.tianxiao.dal.fee.dao.TxFeeIncomeDayDao;
import com.ixtavan.tianxiao.dal.fee.dao.TxFeeStudentDayDao;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeIncomeDay;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeStudentDay;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgSubAccountService;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RankingServiceImpl implements RankingService {

    private static final Logger log = LoggerFactory.getLogger(RankingServiceImpl.class);

    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;
    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;
    @Autowired
    private OrgSubAccountService orgSubAccountService;
    @Autowired
    private OrgInfoService orgInfoService;

    @Autowired
    private TxFeeIncomeDayDao txFeeIncomeDayDao;
    @Autowired
    private TxFeeStudentDayDao txFeeStudentDayDao;

    @Override
    public List<StudentCountRankingDto> studentCount(Long orgId, RankingRequest rankingRequest) {

        // Both lookups use the caller's org id: the org list scopes the query, and the master flag
        // alone decides whether masking runs below.
        List<Long> allOrgId = orgSubAccountService.getAllOrgId(orgId);
        boolean isMasterAccount = orgSubAccountService.isMasterAccount(orgId);

        // Start and end times go into new Date, so they are epoch milliseconds; rank is simply the
        // position in the DAO's result.
        List<TxFeeStudentDay> studentDayList = txFeeStudentDayDao.studentCountByDay(allOrgId,
            new Date(rankingRequest.getStartTime()), new Date(rankingRequest.getEndTime()));
        log.info("studentCount={},{},{}", orgId, rankingRequest, studentDayList);
        List<StudentCountRankingDto> result = Lists.newArrayList();
        // index is incremented before setIndex, so ranks are 1-based, while currentAccountIndex,
        // taken before the increment, is 0-based.
        int index = 0;
        // This is the 0-based position of the caller's own campus. It stays -2 if orgId is not in
        // the rows, so a sub account then sees every row masked.
        int currentAccountIndex = -2;
        for (TxFeeStudentDay temp : studentDayList) {
            StudentCountRankingDto studentCountRankingDto = new StudentCountRankingDto();
            studentCountRankingDto.setCampusName(temp.getOrgName());
            studentCountRankingDto.setStudentCount(temp.getStudentimes());
            // Unboxing needs orgId and each row's org id to be non-null. If the caller's org
            // appears more than once, each such row is flagged, but only the last position is
            // kept.
            if (orgId.longValue() == temp.getOrgId().longValue()) {
                studentCountRankingDto.setCampusType(1);
                currentAccountIndex = index;
            }
            index++;
            studentCountRankingDto.setIndex(index);
            result.add(studentCountRankingDto);
        }
        // sub accounts only see their own campus and its direct neighbours in the ranking
        if (!isMasterAccount) {
            for (int i = 0; i < result.size(); i++) {
                // Example: with the caller in the 4th row, currentAccountIndex is 3, so positions
                // 2 to 4 (ranks 3 to 5) keep their counts and every other row becomes -1.
                if (i == currentAccountIndex - 1 || i == currentAccountIndex || i == currentAccountIndex + 1) {
                } else {
                    result.get(i).setStudentCount(-1);
                    result.get(i).setShowType(1);
                }
            }
            return result;
        }
        // A master account gets every row unmasked.
        return result;
    }

    @Override
    public List<StudentTimesRankingDto> studentTimes(Long orgId, RankingRequest rankingRequest) {

        List<Long> orgIds = orgSubAccountService.getAllOrgId(orgId);
        boolean isMasterAccount = orgSubAccountService.isMasterAccount(orgId);

        List<TxFeeStudentDay> studentDayList = txFeeStudentDayDao.studentTimesByDay(orgIds,
            new Date(rankingRequest.getStartTime()), new Date(rankingRequest.getEndTime()));

        log.info("studentTimes={},{},{}", orgId, rankingRequest, studentDayList);

        List<StudentTimesRankingDto> result = Lists.newArrayList();
        int index = 0;
        // The sentinel is -2 rather than -1 because with -1 the neighbour test currentAccountIndex
        // + 1 would equal 0, leaving the first row visible when the caller is absent.
        int currentAccountIndex = -2;
        for (TxFeeStudentDay temp : studentDayList) {
            StudentTimesRankingDto studentTimesRankingDto = new StudentTimesRankingDto();
            studentTimesRankingDto.setCampusName(temp.getOrgName());
            // The value comes from the same row getter studentCount uses; only the DAO query
            // differs.
            studentTimesRankingDto.setStudentTimes(temp.getStudentimes());
            if (orgId.longValue() == temp.getOrgId().longValue()) {
                studentTimesRankingDto.setCampusType(1);
                currentAccountIndex = index;
            }
            index++;
            studentTimesRankingDto.setIndex(index);
            result.add(studentTimesRankingDto);
        }
        // Same window as studentCount. At either end of the list only two rows stay visible,
        // because one neighbour position falls outside the list.
        if (!isMasterAccount) {
            for (int i = 0; i < result.size(); i++) {
                if (i == currentAccountIndex - 1 || i == currentAccountIndex || i == currentAccountIndex + 1) {
                } else {
                    result.get(i).setStudentTimes(-1);
                    result.get(i).setShowType(1);
                }
            }
            return result;
        }
        return result;

    }

    @Override
    public List<IncomeRankingDto> income(Long orgId, RankingRequest rankingRequest) {

        List<Long> allOrgIds = orgSubAccountService.getAllOrgId(orgId);
        boolean isMasterAccount = orgSubAccountService.isMasterAccount(orgId);
        // Only the org list and the time range vary between calls; the other arguments are fixed.
        List<TxFeeIncomeDay> txFeeIncomeDays = txFeeIncomeDayDao.listTopIncomeByOrg(allOrgIds, null, null,
            new Date(rankingRequest.getStartTime()), new Date(rankingRequest.getEndTime()), 1, null, null, null);
        log.info("income={},{},{},{}", orgId, rankingRequest, txFeeIncomeDays);
        List<IncomeRankingDto> result = Lists.newArrayList();
        int index = 0;
        int currentAccountIndex = -2;
        for (TxFeeIncomeDay txFeeIncomeDay : txFeeIncomeDays) {
            IncomeRankingDto incomeRankingDto = new IncomeRankingDto();
            incomeRankingDto.setCampusName(txFeeIncomeDay.getOrgName());
            // Income is the row's signup amount; masked rows below get -1L.
            incomeRankingDto.setIncome(txFeeIncomeDay.getSignupAmount());
            if (orgId.longValue() == txFeeIncomeDay.getOrgId().longValue()) {
                incomeRankingDto.setCampusType(1);
                currentAccountIndex = index;
            }
            index++;
            incomeRankingDto.setIndex(index);
            result.add(incomeRankingDto);
        }
        if (!isMasterAccount) {
            for (int i = 0; i < result.size(); i++) {
                if (i == currentAccountIndex - 1 || i == currentAccountIndex || i == currentAccountIndex + 1) {
                } else {
                    result.get(i).setIncome(-1L);
                    result.get(i).setShowType(1);
                }
            }
            return result;
        }
        return result;
    }
}
