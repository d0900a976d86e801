package com.ixtavan.tianxiao.sal.marketing.vote.service;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoRequest;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoResponse;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteListDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteRenderDto;

import java.util.List;
import java.util.Map;

/**
 * Vote activities: edit, open or close, detail with counts, the page a fan sees, the org's list,
 * the export of the votes by mail.
 */
public interface VoteService {

    /** The fan's votes (today's only when isVotedByDay is 1) by option id. */
    Map<Long, ActivityUser> getVoteResultByWechatOpenId(Long voteActivityId, String wechatOpenId, int isVotedByDay);

    VoteInfoResponse modifyVoteInfo(VoteInfoRequest request, Long orgId);

    void modifyVoteInfoStatus(Long voteId, Long orgId, int status);

    VoteInfoResponse getVoteInfoById(long voteId, long orgId);

    VoteRenderDto getVoteRenderDtoById(long voteId, String wechatOpenId);

    List<VoteListDto> getVoteList(int status, long orgId, PageInfo pageInfo);

    void exportVoteDetail(long activityId);
}
