/*
 * Declares storage of flow records and their totals by org, business id and type, summed for one
 * date string or for a date prefix, optionally grouped by a named field.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxFlowRecord;

import java.util.List;
import java.util.Map;

public interface WxFlowRecordService {

    public void batchSave(List<WxFlowRecord> list);
    
    //按天累计查询
    public Long sumByOrgSourceAndDate(Long orgId, Long bizId, Integer bizType, String dateStr);
    
    public Long sumByOrgSourceAndDatePrefix(Long orgId, Long bizId, Integer bizType, String datePrefix);
    
    //按时间区间分组个间查询
    public Map<Long, Long> groupsumByOrgSourceAndDate(Long orgId, Long bizId, Integer bizType, String dateStr, String groupField);
    
    /**
     * groupField names the field whose values key the returned map of sums.
     */
    public Map<Long, Long> groupsumByOrgSourceAndDatePrefix(Long orgId, Long bizId, Integer bizType, String datePrefix, String groupField);


    /**
     * 统计每日视频流量
     */
    void synDailyVideoFlow();

    /**
     * 按时间段统计视频流量
     */
    void synDailyVideoFlow(String startDate, String endDate);
}
