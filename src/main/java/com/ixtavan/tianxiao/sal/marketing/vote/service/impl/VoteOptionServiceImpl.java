/*
 * Reads a vote's options through VoteOptionDao and maps each one to a VoteOptionDto, keeping the
 * order the DAO returns them in.
 */
package com.ixtavan.tianxiao.sal.marketing.vote.service.impl;

import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteOptionDao;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteOption;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteOptionDto;
import com.ixtavan.tianxiao.sal.marketing.vote.service.VoteOptionService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VoteOptionServiceImpl implements VoteOptionService {

    @Autowired
    private VoteOptionDao voteOptionDao;

    @Override
    public List<VoteOptionDto> getOptionList(Long activityId) {
        List<VoteOptionDto> dtos = new ArrayList<>();
        // getInstance leaves voteNum null, so counts are added elsewhere. When the vote has no
        // options, the result is an empty list.
        for (VoteOption option : voteOptionDao.selectVoteOptionsByVoteId(activityId)) {
            dtos.add(VoteOptionDto.getInstance(option));
        }
        return dtos;
    }
}
