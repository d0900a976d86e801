/*
 * Contract for managing a draw activity's prizes, in two shapes: PrizeInfoDto and PrizeInfo.
 * Prizes can be added, updated or read by activity id, and a single prize can be read by its own
 * id.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.service;

import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.PrizeInfoDto;

import java.util.List;

public interface DrawPrizesService {


    /**
     * 添加奖品
     */
    void addPrizes(Long activityId, List<PrizeInfoDto> info);

    /**
     * 修改奖品
     */
    void updatePrizes(Long activityId, List<PrizeInfo> prizes);

    /**
     * 根据活动id 查询奖品
     */
    List<PrizeInfoDto> getPrizeInfoDtosByActivityId(Long activityId);


    /***
     * 添加奖品info
     */
    void addPrizeInfo(List<PrizeInfo> infos);

    /**
     * 获取奖品
     */
    List<PrizeInfo> getPrizeInfosByActivityId(Long activityId);

    /**
     * Updates an activity's prizes from DTOs, the counterpart of updatePrizes that takes PrizeInfo
     * objects.
     */
    void updatePrizesByDtos(Long activityId, List<PrizeInfoDto> prizes);


    /**
     * Looks up one prize by its own id rather than by activity.
     */
    PrizeInfo getPrizeById(Long prizeId);
}
