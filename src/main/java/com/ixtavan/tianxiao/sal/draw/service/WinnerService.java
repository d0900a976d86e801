package com.ixtavan.tianxiao.sal.draw.service;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;
import com.ixtavan.tianxiao.sal.draw.dto.WinnerDto;

import java.util.List;

/**
 * Both list queries are paged through PageInfo and take a primitive activity id, so it cannot be
 * null.
 */
public interface WinnerService {

	
	/**
	 * 通过id查询中奖的用户列表
	 * @param activityId
	 * @param pageInfo
	 * @return
	 */
	List<Winner> getWinnerList(long activityId, PageInfo pageInfo);

	/**
	 * 添加中奖用户填写的信息
	 * @param winner
	 */
	void addCheckInInfo(Winner winner);
	
	/**
	 * 通过id查询中奖的用户列表与user
	 * @param activityId
	 * @param pageInfo
	 * @return
	 */
    List<WinnerDto> getWinnerDtoList(long activityId, PageInfo pageInfo);
	
}
