/*
 * Stores and sums video play-flow records and pulls daily per-video statistics from VideoApi into
 * them. A sync for one date pages through the API 100 items at a time and deletes that date's
 * stored records once the first page succeeds. It turns each item into a per-video record
 * (sourceType 1), matched to its org through WxCloudSource by cloud id. It also sums flow and
 * counts into one per-org record (sourceType 2), kept in a map that is shared across all pages of
 * the date and saved once at the end. The ranged entry point repeats this day by day.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.dal.org.dao.WxCloudSourceDao;
import com.ixtavan.tianxiao.dal.org.dao.WxFlowRecordDao;
import com.ixtavan.tianxiao.dal.org.po.WxCloudSource;
import com.ixtavan.tianxiao.dal.org.po.WxFlowRecord;
import com.ixtavan.tianxiao.sal.cloud.api.VideoApi;
import com.ixtavan.tianxiao.sal.wx.api.WxFlowRecordService;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("WxFlowRecordService")
public class WxFlowRecordServiceImpl implements WxFlowRecordService {

    private static final Logger log = LoggerFactory.getLogger(WxFlowRecordServiceImpl.class);

    @Resource
    private WxFlowRecordDao wxFlowRecordDao;
    @Resource
    private VideoApi videoApi;
    @Resource
    private WxCloudSourceDao wxCloudSourceDao;

    /**
     * An empty or null list returns without touching the DAO.
     */
    @Override
    public void batchSave(List<WxFlowRecord> list) {
        if(CollectionUtils.isEmpty(list)) {
            return;
        }
        wxFlowRecordDao.saveAll(list, false);
    }

    @Override
    public Long sumByOrgSourceAndDate(Long orgId, Long sourceId, Integer sourceType,String date){
        return wxFlowRecordDao.sumByOrgSourceAndDate( orgId,  sourceId,  sourceType,date);
    }

    /**
     * Unlike sumByOrgSourceAndDate, this turns a null DAO sum into 0, so callers get a number even
     * when no record matches the prefix.
     */
    @Override
    public Long sumByOrgSourceAndDatePrefix(Long orgId, Long sourceId,Integer sourceType, String datePrefix) {
        Long flow =  wxFlowRecordDao.sumByOrgSourceAndDatePrefix(orgId,  sourceId, sourceType, datePrefix);
        if(flow == null) {
            flow =0L;
        }
        return flow;
    }

    /**
     * Returns the DAO's sums grouped by the named field, keyed by that field's value.
     */
    @Override
    public Map<Long,Long> groupsumByOrgSourceAndDate(Long orgId,Long sourceId,Integer sourceType,String date,String groupField){
        return wxFlowRecordDao.groupsumByOrgSourceAndDate( orgId, sourceId, sourceType, date, groupField);
    }
    @Override
    public Map<Long,Long> groupsumByOrgSourceAndDatePrefix(Long orgId,Long sourceId,Integer sourceType,String datePrefix,String groupField){
        return wxFlowRecordDao.groupsumByOrgSourceAndDatePrefix(orgId, sourceId, sourceType, datePrefix, groupField);
    }

    /**
     * Syncs only yesterday, because syncData treats a null date as yesterday.
     */
    @Override
    public void synDailyVideoFlow() {
        syncData(null);
    }


    /**
     * Works in two passes over the same page: first it collects every video_id and loads the
     * matching WxCloudSource rows in one query, then it builds records from the lookup. Totals are
     * added into the caller's orgTotalFlowMap and not saved here.
     */
    public void batchSynSave(JSONArray list,Map<Long,WxFlowRecord> orgTotalFlowMap) {
        log.info("wx batchSynSave params,list={},orgTotalFlowMap={}",list,orgTotalFlowMap);
        Iterator<Object> it = list.iterator();
        List<Long> cloudIds = Lists.newArrayList();
        while (it.hasNext()) {
            JSONObject ob = (JSONObject) it.next();
            Long video_id = ob.getLong("video_id");
            cloudIds.add(video_id);
        }
        if(CollectionUtils.isEmpty(cloudIds)) {
            return;
        }
        Map<String,Object> condition = Maps.newHashMap();
        condition.put("cloudId", cloudIds);
        List<WxCloudSource> wxCloudSourceList = wxCloudSourceDao.queryByCondition(condition,null);
        // If two sources share a cloud id, the later one in the query result wins.
        Map<Long,WxCloudSource> cloudIdMap = Maps.newHashMap();
        for(WxCloudSource cloudSource: wxCloudSourceList) {
            cloudIdMap.put(cloudSource.getCloudId(),cloudSource);
        }
        log.info("wx batchSynSave params,cloudIdMap={}",cloudIdMap);

        List<WxFlowRecord> flowRecordSaveList = Lists.newArrayList();
        it = list.iterator();
        while (it.hasNext()) {
            JSONObject ob = (JSONObject) it.next();
            Long video_id = ob.getLong("video_id");
            String date = ob.getString("date");
            Long payCount = ob.getLong("play_count");
            Long complete_count = ob.getLong("complete_count");
            Long play_length = ob.getLong("play_length");
            Long flow  = ob.getLong("flow");
            cloudIds.add(video_id);

            // Items whose video_id has no WxCloudSource are logged and skipped, so they count in
            // neither the per-video record nor the org total.
            WxCloudSource cloudSource = cloudIdMap.get(video_id);
            if(cloudSource == null) {
                log.info("wx batchSynSave params,cloudSource null,video_id={}",video_id);
                continue;
            }
            WxFlowRecord record = new WxFlowRecord();
            record.setOrgId(cloudSource.getOrgId());
            record.setSourceId(cloudSource.getId());
            record.setFlow(flow);
            // Type 1 marks a per-video record, whose sourceId is the WxCloudSource id.
            record.setSourceType(1);
            record.setDate(date);
            record.setPlayCount(payCount);
            record.setCompleteCount(complete_count);
            record.setPlayLength(play_length);
            flowRecordSaveList.add(record);

            // The per-org total is created on the first item of that org and reused for later
            // items and later pages of the same sync.
            WxFlowRecord totalFlow =  orgTotalFlowMap.get(cloudSource.getOrgId());
            if(totalFlow ==null) {
                totalFlow = new WxFlowRecord();
                totalFlow.setOrgId(cloudSource.getOrgId());
                // Type 2 marks the org total, and its sourceId is the org id itself.
                totalFlow.setSourceType(2);
                totalFlow.setSourceId(cloudSource.getOrgId());
                totalFlow.setDate(date);
                totalFlow.setFlow(0L);
                totalFlow.setPlayCount(0l);
                totalFlow.setCompleteCount(0l);
                totalFlow.setPlayLength(0l);
                orgTotalFlowMap.put(cloudSource.getOrgId(), totalFlow);
            }
            // These sums unbox every field, so an item missing flow or any count throws here.
            totalFlow.setFlow(totalFlow.getFlow() + flow);
            totalFlow.setPlayCount(totalFlow.getPlayCount() + payCount);
            totalFlow.setCompleteCount(totalFlow.getCompleteCount() + complete_count);
            totalFlow.setPlayLength(totalFlow.getPlayLength() + play_length);
        }
        log.info("wx batchSynSave params,flowRecordSaveList={}",flowRecordSaveList);


        batchSave(flowRecordSaveList);
    }
	/**
	 * A blank start and end sync yesterday, and a start alone or equal to end syncs that one day.
	 * A range runs day by day. A blank start with a non-blank end matches no branch and does
	 * nothing.
	 */
	@Override
	public void synDailyVideoFlow(String startTime, String endTime) {
        Date now = new Date();
		Date yesToday = DateUtil.addDay(now, -1);

        if (StringUtils.isBlank(startTime) && StringUtils.isBlank(endTime)) {
            syncData(null);
        } else if (StringUtils.isNotBlank(startTime) && StringUtils.isBlank(endTime)) {
            syncData(startTime);
        } else if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)) {
            if (startTime.equals(endTime)) {
                syncData(startTime);
            } else {
                Date start = DateUtil.getStrToDate("yyyy-MM-dd", startTime);
                Date end = DateUtil.getStrToDate("yyyy-MM-dd", endTime);
                // The end is clamped to yesterday at the current time of day, so future days are
                // never requested.
                if (end.after(yesToday)) {
                    end = yesToday;
                }
                log.info("synDailyVideoFlow.start:{}, end:{}", start, end);
                // Whole days are counted by integer division. A midnight start three days before
                // yesterday gives 3 or more and runs each day through yesterday. If end is before
                // start the count is negative and the loop never runs.
                Long intervalDays = (end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24);
                for (int interval = 0; interval <= intervalDays; interval++) {
                    Date executeDate = DateUtil.addDay(start, interval);
                    String executeTime = DateUtil.getStrByDate(executeDate);
                    log.info("synDailyVideoFlow.syncData.intervalDays:{},interval:{}, executeTime:{}", intervalDays, interval, executeTime);
                    syncData(executeTime);
                }
            }
        }
		
	}

    /**
     * Syncs one "yyyy-MM-dd" date, defaulting to yesterday.
     */
    void syncData(String time) {
        int page = 1;
        int pageSize = 100;
        boolean hasMore = true;
        if(StringUtils.isBlank(time)) {
            Date now = new Date();
            Date yesToday = DateUtil.addDay(now, -1);
            time = DateUtil.getStrByDate(yesToday);
        }

        //先清除原来的数据
        Map<String,Object> condition = Maps.newHashMap();
        // The delete condition holds only the date, so it clears every org's records of both types
        // for that day.
        condition.put("date", time);
        Map<Long,WxFlowRecord> orgTotalFlowMap = Maps.newHashMap();
        while (hasMore) {
            log.info("videoApi.batchQueryVideoInfo, page:{}, pageSize:{}, time:{}",page,pageSize,time);
            JSONObject apiResult = videoApi.batchQueryVideoInfo(page, pageSize, time);
            log.info("videoApi.batchQueryVideoInfo, result={}", apiResult);
            // Unboxing the code throws if the response has no "code" field.
            int code = apiResult.getInteger("code");
            // A non-zero code is logged and stops paging; the data list is not read.
            if(code != 0) {
                log.error("videoApi.batchQueryVideoInfo error, result={}", apiResult);
                break;
            }
            // Deleting only after the first page succeeds means a failed first call keeps the old
            // data. Deleting only on page 1 keeps the records already saved from earlier pages.
            if (page == 1) {
                wxFlowRecordDao.delByCondition(condition);
            }
            JSONArray list = apiResult.getJSONObject("data").getJSONArray("list");
            batchSynSave(list, orgTotalFlowMap);
            // Total is read from the top level of the response, not from "data". With total 250
            // the check fails at 100 and 200 and stops after page 3 at 300.
            int total = apiResult.getIntValue("total");
            if (page * pageSize >= total) {
                hasMore = false;
            } else {
                page++;
            }
        }
        log.info("wx batchSynSave params,orgTotalFlowMap={}",orgTotalFlowMap);
        // Org totals are saved after the loop, so each org gets one type 2 record per date. This
        // also happens when a later page failed and the loop broke early.
        batchSave(Lists.newArrayList(orgTotalFlowMap.values()));
    }
}
