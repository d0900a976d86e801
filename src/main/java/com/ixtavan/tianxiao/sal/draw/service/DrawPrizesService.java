/*
 * Declares prize operations for an activity, handling both PrizeInfoDto objects and PrizeInfo
 * records: bulk adding, updating, listing by activity id, and fetching one prize.
 */
package com.ixtavan.tianxiao.sal.draw.service;

import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.sal.draw.dto.PrizeInfoDto;

import java.util.List;

/**
 * 活动奖品设置
 */
public interface DrawPrizesService {
	
	/**
	 * 根据activityId添加一系列奖品信息
	 */
	void addPrizes(Long activityId, List<PrizeInfoDto> prizes);
	
	/**
	 * 根据activityId修改一系列奖品信息
	 */
	void updatePrizes(Long activityId, List<PrizeInfo> prizes);

	/**
	 * 根据活动查询奖品列表
	 * @param activityId
	 * @return
	 */
	List<PrizeInfoDto> getPrizeInfoDtosByActivityId(Long activityId);

	/**
	 * 批量添加奖品属性
	 * @param prizeInfos
	 */
	void addPrizeInfo(List<PrizeInfo> prizeInfos);

	/**
	 *  查询该活动的所有奖品属性
	 * @param activityId
	 * @return
	 */
	List<PrizeInfo> getPrizeInfosByActivityId(Long activityId);

	/**
	 * Counterpart of updatePrizes that takes DTOs instead of PrizeInfo records for the same
	 * activity.
	 */
	void updatePrizesByDtos(Long activityId, List<PrizeInfoDto> prizes);

	/**
	 * Looks up a single prize by its own id, not by activity.
	 */
	PrizeInfo getPrizeById(Long id);
}
