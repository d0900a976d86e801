/*
 * Declares how draw winners are written and read: one record at a time by id or per activity in
 * pages, and aggregate counts per activity or over a start and end time window.
 */
package com.ixtavan.tianxiao.dal.activity.dao.draw;

import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WinnerDao {

	Long insertWinner(Winner winner);

	List<Winner> selectWinnerListByPage(long activityId, PageInfo pageInfo);

	void updateCheckInInfo(Winner winner);

	Winner selectWinnerById(Long id);

	Map<Integer, Integer> selectPrizesByDate(long activityId, Date startTime, Date endTime);

	Map<Long, Integer> selectTotalByActivityId(List<Long> activityIds);

	Integer getWinnerTotal(List<Long> activityIds, Date startTime, Date endTime);
}
