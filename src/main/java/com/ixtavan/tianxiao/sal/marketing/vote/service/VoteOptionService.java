package com.ixtavan.tianxiao.sal.marketing.vote.service;

import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteOptionDto;

import java.util.List;

public interface VoteOptionService {

    /** The vote's options in the order they were added. */
    List<VoteOptionDto> getOptionList(Long activityId);
}
