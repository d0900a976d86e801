/*
 * Declares paged access to an activity's winners, as persistence objects or as DTOs, and recording
 * check-in information for a winner.
 */
package com.ixtavan.tianxiao.sal.activity.service.draw;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;
import com.ixtavan.tianxiao.sal.activity.dto.draw.WinnerDto;

import java.util.List;

public interface WinnerService {
    List<Winner> getWinnerList(long activityId,PageInfo pageInfo);
    
    void addCheckInInfo(Winner winner);
    
    List<WinnerDto> getWinnerDtoList(long activityId,PageInfo pageInfo);
}
