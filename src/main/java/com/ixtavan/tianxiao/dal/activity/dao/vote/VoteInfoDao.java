/*
 * Declares data access for vote activities on top of the generic CommonDao operations for
 * VoteInfo. Single lookups pair a vote id with an organization id, and the list query adds a
 * status and PageInfo paging. The bulk queries take a list of organization ids.
 */
package com.ixtavan.tianxiao.dal.activity.dao.vote;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface VoteInfoDao extends CommonDao<VoteInfo>{

    Long insertVoteActivity(VoteInfo voteActivity);

    void updateVoteActivity(VoteInfo voteActivity);

    VoteInfo selectVoteInfo(Long voteId, Long orgId);

    List<VoteInfo> selectVoteInfoList(Integer status, final Long orgId, PageInfo page);

    List<Long> getExistOrgIds(List<Long> orgIds);

    Map<Long, List<Long>> getVoteActivityIdsByOrgIds(List<Long> orgIds, Date startTime, Date endTime);

    /**
     * 获取正在进行中的活动列表
     */
    List<VoteInfo> selectCurrentVoteList(long orgId);

    /**
     *
     * @param voteId
     * @param orgId
     * @param status 是否被逻辑删除
     * @return
     */
    VoteInfo selectVoteInfo(Long voteId, Long orgId, Integer status);


}
