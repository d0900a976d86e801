/*
 * Reads a draw's winners, either as stored rows or as DTOs for callers, and records the contact
 * details a winner checks in. getWinnerDtoList builds on getWinnerList, so both share the same
 * order and paging.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.service.impl;

import com.ixtavan.tianxiao.dal.activity.dao.draw.WinnerDao;
import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.WinnerDto;
import com.ixtavan.tianxiao.sal.marketing.draw.service.WinnerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WinnerServiceImpl implements WinnerService {

    @Autowired
    private WinnerDao winnerDao;

    /** Newest first; a null page gives all winners. */
    @Override
    public List<Winner> getWinnerList(long activityId, PageInfo pageInfo) {
        return winnerDao.selectWinnerListByPage(activityId, pageInfo);
    }

    /** Stores the winner's contact details (by its drawId) with the time of the check-in. */
    @Override
    public void addCheckInInfo(Winner winner) {
        // The check-in time is always the server's current time, replacing any time the caller
        // set.
        winner.setCheckInTime(new Date());
        winnerDao.updateCheckInInfo(winner);
    }

    @Override
    public List<WinnerDto> getWinnerDtoList(long activityId, PageInfo pageInfo) {
        List<WinnerDto> dtos = new ArrayList<>();
        // Each row is converted with WinnerDto.getInstance, which turns its times into epoch
        // milliseconds.
        for (Winner winner : getWinnerList(activityId, pageInfo)) {
            dtos.add(WinnerDto.getInstance(winner));
        }
        return dtos;
    }
}
