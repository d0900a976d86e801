package com.ixtavan.tianxiao.dal.activity.dao.draw;

import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Queries and updates for activity participants, keyed by activity id and draw type.
 */
public interface ActivityUserDao {
	/**
	 * Looks up one participant by mobile and openId within one activity and draw type.
	 */
	ActivityUser selectActivityUser(String mobile, String openId, long activityId, int drawType);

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
	 * Daily count rows for one activity and draw type.
	 */
	List<DairyCountStatistics> selectDairyCountStatistics(long activityId, int drawType);

	/**
	 * Same per-activity totals as selectTotalByActivityId, limited to one category.
	 */
	Map<Long, Integer> selectTotalByActivityIdAndCategory(List<Long> activityIds, Integer category);

	/**
	 * Nested map keyed by Long at both levels, for the given activities and category.
	 */
	Map<Long, Map<Long, Integer>> statisticalVotes(List<Long> activityIds, Integer category);

	List<ActivityUser> selectActivityUsers(String mobile, String openId, Long activityId, Integer drawType);

	/**
	 * Another daily-count variant for one activity and draw type.
	 */
	List<DairyCountStatistics> selectDairyCountStatisticsWithSingle(long activityId, int drawType);

	/**
	 * Counts participants over the given activities, category and time window.
	 */
	Integer getUserTotal(List<Long> activityIds, Integer category, Date startTime, Date endTime);

	/**
	 * Same filters as getUserTotal, with the totals keyed by string.
	 */
	Map<String,Integer> getUserTotalMap(List<Long> activityIds, Integer category, Date startTime, Date endTime);

	List<ActivityUser> selectAllUsers(long activityId, int drawType);

    String searchFillUserInfo(String mobile, long activityId, int drawType);
}
