/*
 * Contract for an activity's winners: paged listing as persistence objects or as DTOs, and
 * recording a winner's check-in details.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.service;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.WinnerDto;

import java.util.List;

public interface WinnerService {


    List<Winner> getWinnerList(long activityId, PageInfo pageInfo);


    void addCheckInInfo(Winner winner);


    List<WinnerDto> getWinnerDtoList(long activityId, PageInfo pageInfo);

}
