package com.ixtavan.tianxiao.dal.activity.dao.vote;

import com.ixtavan.tianxiao.dal.activity.po.vote.VoteOption;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface VoteOptionDao extends CommonDao<VoteOption> {

    void batchInsertVoteOptions(List<VoteOption> options);

    void updateVoteOption(VoteOption option);

    /**
     * Removes (status 0) the options of the vote whose ids are not among keepIds.
     */
    void deleteVoteOptions(Long activityId, Collection<Long> keepIds);

    /**
     * The valid options of a vote, in the order they were added.
     */
    List<VoteOption> selectVoteOptionsByVoteId(Long activityId);
}
