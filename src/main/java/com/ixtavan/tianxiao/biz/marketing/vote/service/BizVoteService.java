package com.ixtavan.tianxiao.biz.marketing.vote.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoRequest;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoResponse;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteRenderDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteResult;

/**
 * Marketing vote activities: page rendering, casting votes, mailing results, creation, share info
 * and deletion.
 */
public interface BizVoteService {


    /**
     * @param voteId     the id of vote
     * @param openWechat the wechat openId of the visiting
     */
    VoteRenderDto renderVoteActivity(Long voteId, String openWechat);

    /**
     * vote for someone
     */
    VoteResult vote(Long activityId, Long optionsId, String wechatOpenId, String fansInfo, String targetOpenId);

    /**
     * @param request vote activity find param
     */
    TwoTuple<Integer, String> exportVoteResult(VoteInfoRequest request);

    /**
     * add an vote activity
     */
    VoteInfoResponse addVote(VoteInfoRequest request, Long orgId);

    /**
     * get an vote activity share dto
     */
    ShareDto getShareInfo(Long activityId, Long orgId);

    /**
     * delete an vote activity
     */
    void deleteVoteActivity(Long voteId, Long orgId);


}
