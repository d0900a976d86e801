/*
 * Declares three campus leaderboards, each computed for an org id and a ranking request: enrolment
 * head count, completed lesson attendances and income. Each returns a list with one DTO per ranked
 * campus.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.request.RankingRequest;
import com.ixtavan.tianxiao.biz.erp.dto.response.incomeRanking.IncomeRankingDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.incomeRanking.StudentCountRankingDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.incomeRanking.StudentTimesRankingDto;

import java.util.List;

/**
 * Every method takes the caller's org id apart from the request, so the caller's own campus can be
 * picked out of the ranked rows.
 */
public interface RankingService {

    /**
     * 招生人次排行榜
     * 
     * @param orgId
     * @return
     */
    List<StudentCountRankingDto> studentCount(Long orgId, RankingRequest rankingRequest);

    /**
     * 完课人次排行榜
     * 
     * @param orgId
     * @param rankingRequest
     * @return
     */
    List<StudentTimesRankingDto> studentTimes(Long orgId, RankingRequest rankingRequest);

    /**
     * 营收排行榜
     * 
     * @param rankingRequest
     * @return
     */
    List<IncomeRankingDto> income(Long orgId, RankingRequest rankingRequest);
}
