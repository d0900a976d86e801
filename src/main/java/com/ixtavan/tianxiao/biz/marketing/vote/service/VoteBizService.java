package com.ixtavan.tianxiao.biz.marketing.vote.service;

import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoRequest;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteRenderDto;

/**
 * Serves the vote activity page for a WeChat user and mails the vote results to an organisation.
 */
public interface VoteBizService {
    
    /**
     * 投票小站预览页面
     * 
     * @param activityId  投票活动ID
     * @param wechatOpenId  用户的openId 
     * @return
     */
    VoteRenderDto renderVoteActivity(Long activityId, String wechatOpenId);
    
    /**
     * 投票结果导出
     * @param request
     * @return
     */
    TwoTuple<Integer, String> exportVoteResult(VoteInfoRequest request);
}
