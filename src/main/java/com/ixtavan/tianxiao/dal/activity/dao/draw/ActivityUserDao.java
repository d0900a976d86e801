package com.ixtavan.tianxiao.dal.activity.dao.draw;

import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Queries and updates for activity participants, keyed by activity id and category.
 */
public interface ActivityUserDao {
	/**
	 * Looks up one participant by wechatOpenId and doneDate within one activity and category.
	 */
	ActivityUser selectActivityUser(String wechatOpenId, String doneDate, long activityId, int category);

	/**
	 * As the four-argument form, in any category.
	 */
	ActivityUser selectActivityUser(String wechatOpenId, String doneDate, long activityId);

	Long insertActivityUser(ActivityUser activityUser);

	/**
	 * Keyed by activity id, so one call covers many activities.
	 */
	Map<Long, Integer> selectTotalByActivityId(List<Long> activityIds);

	void updateActivityUserDoneCount(ActivityUser activityUser);

	/**
	 * Daily count rows for one activity and category.
	 */
	List<DairyCountStatistics> selectDairyCountStatistics(long activityId, int category);

	/**
	 * Same per-activity totals as selectTotalByActivityId, limited to one category.
	 */
	Map<Long, Integer> selectTotalByActivityIdAndCategory(List<Long> activityIds, Integer category);

	/**
	 * Nested map keyed by Long at both levels, for the given activities and category.
	 */
	Map<Long, Map<Long, Integer>> statisticalVotes(List<Long> activityIds, Integer category);

	List<ActivityUser> selectActivityUsers(String wechatOpenId, String doneDate, Long activityId, Integer category);

	/**
	 * Another daily-count variant for one activity and category.
	 */
	List<DairyCountStatistics> selectDairyCountStatisticsWithSingle(long activityId, int category);

	/**
	 * Counts participants over the given activities, category and time window.
	 */
	Integer getUserTotal(List<Long> activityIds, Integer category, Date startTime, Date endTime);

	/**
	 * Same filters as getUserTotal, with the totals keyed by string.
	 */
	Map<String,Integer> getUserTotalMap(List<Long> activityIds, Integer category, Date startTime, Date endTime);

	List<ActivityUser> selectAllUsers(long activityId, int category);

    String searchFillUserInfo(String wechatOpenId, long activityId, int category);
}
