/*
 * Declares live-room usage records: saved in batches, read by org and date range, rolled into
 * daily figures and reported as today's or this month's maximum.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxLiveRoomRecord;

import java.util.Date;
import java.util.List;

public interface WxLiveRoomRecordService {

    public void batchSave(List<WxLiveRoomRecord> list);

    public void batchSaveAyn(List<WxLiveRoomRecord> list);

    public List<WxLiveRoomRecord> queryByOrgAndDateRange(Long orgId, Date startDate, Date endDate);

    public Integer getOrgTodayMaxNum(Long orgId);

    public Integer getOrgMonthMaxNum(Long orgId);

    /**
     * calDate picks the day to compute.
     */
    public void calculateDailyRecord(Date calDate);

}
