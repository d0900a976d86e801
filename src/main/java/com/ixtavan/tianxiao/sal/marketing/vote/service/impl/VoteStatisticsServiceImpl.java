/*
 * Builds a vote's result table in three steps. It checks that the vote belongs to the org, fetches
 * per-option vote counts for the vote template type, then walks the options in DAO order,
 * numbering them from 1 and filling in each count.
 */
package com.ixtavan.tianxiao.sal.marketing.vote.service.impl;

import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteOptionDao;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteOption;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteResult;
import com.ixtavan.tianxiao.sal.marketing.vote.service.VoteStatisticsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VoteStatisticsServiceImpl implements VoteStatisticsService {

    @Autowired
    private VoteInfoDao voteInfoDao;
    @Autowired
    private VoteOptionDao voteOptionDao;
    @Autowired
    private ActivityUserDao activityUserDao;

    @Override
    public List<VoteResult> votedDairyCountStatistics(Long activityId, Long orgId) {
        List<VoteResult> results = new ArrayList<>();
        // An unknown vote, or one owned by another org, returns an empty list before any counts
        // are read.
        if (voteInfoDao.selectVoteInfo(activityId, orgId) == null) {
            return results;
        }
        // statisticalVotes takes a list of activity ids and returns counts keyed by activity and
        // then by option id; only this vote's map is used.
        Map<Long, Integer> counts = activityUserDao.statisticalVotes(Collections.singletonList(activityId),
                TemplateTypeCategory.VOTE_TYPE.getType()).get(activityId);
        // With no counts at all, no rows are built, even when the vote has options.
        if (counts == null || counts.isEmpty()) {
            return results;
        }
        int number = 0;
        for (VoteOption option : voteOptionDao.selectVoteOptionsByVoteId(activityId)) {
            VoteResult row = new VoteResult();
            row.setNumber(++number);
            row.setName(option.getName());
            // An option without votes is missing from the map and shows 0. For example, counts {5:
            // 3} with options 5 and 6 give rows (1, name, 3) and (2, name, 0).
            Integer count = counts.get(option.getId());
            row.setCount(count == null ? 0 : count);
            results.add(row);
        }
        return results;
    }
}
