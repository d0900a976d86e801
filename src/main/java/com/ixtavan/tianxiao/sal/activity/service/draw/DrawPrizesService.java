/*
 * Declares prize storage for draw activities in two shapes of the same data, PrizeInfo objects and
 * PrizeInfoDto transfer objects. Prizes can be added, updated per activity or listed per activity
 * in either shape. A single PrizeInfo can also be fetched by id.
 */
package com.ixtavan.tianxiao.sal.activity.service.draw;

import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.sal.activity.dto.draw.PrizeInfoDto;

import java.util.List;

public interface DrawPrizesService {

    void addPrizes(Long activityId, List<PrizeInfoDto> prizes);
    
    void updatePrizes(Long activityId, List<PrizeInfo> prizes);
    
    List<PrizeInfoDto> getPrizeInfoDtosByActivityId(Long activityId);
    
    
    void addPrizeInfo(List<PrizeInfo> prizes);

    List<PrizeInfo> getPrizeInfosByActivityId(Long activityId);
    
    void updatePrizesByDtos(Long activityId, List<PrizeInfoDto> prizes);
    
    PrizeInfo getPrizeById(Long id);
    
}
