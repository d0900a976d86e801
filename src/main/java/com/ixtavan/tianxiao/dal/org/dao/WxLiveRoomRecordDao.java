/*
 * Declares live-room record reads over time ranges, grouped for all orgs or for one org, along
 * with daily per-org rows, today's and this month's max-number rows for an org, and an
 * int-returning delete by time range.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxLiveRoomRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

public interface WxLiveRoomRecordDao  extends CommonDao<WxLiveRoomRecord>{

	List<WxLiveRoomRecord> querySumGroupByOrg(Date startTime, Date today);

	List<WxLiveRoomRecord> querySumByOrg(Long orgId, Date startTime,
			Date today);

	List<WxLiveRoomRecord> queryDailyOrgNum(Long orgId, Date startTime, Date endTime);

	WxLiveRoomRecord getOrgTodayMaxNumRecord(Long orgId);

	WxLiveRoomRecord getOrgMonthMaxNumRecord(Long orgId);

	int delOrgMaxRecordByTime(Date startTime, Date endTime);
	
}
