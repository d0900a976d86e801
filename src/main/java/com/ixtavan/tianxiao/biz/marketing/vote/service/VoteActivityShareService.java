package com.ixtavan.tianxiao.biz.marketing.vote.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;

/**
 * Builds the title, image, text and link shown when a vote activity is shared.
 */
public interface VoteActivityShareService {

    /**
     * 分享内容组装
     * 
     * @param activityId
     * @param orgId
     * @return
     */
    ShareDto getShareInfo(Long activityId, Long orgId);

}
