package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxLiveRoomRecordDao;
import com.ixtavan.tianxiao.dal.org.po.WxLiveRoomRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the daily highest number of live-room users per org (roomId 0 stands for all the org's
 * rooms together).
 */
@Repository
public class WxLiveRoomRecordDaoImpl extends JdbcTemplateDaoSupport<WxLiveRoomRecord> implements WxLiveRoomRecordDao {

    public WxLiveRoomRecordDaoImpl() {
        super(WxLiveRoomRecord.class);
    }

    /**
     * Per org, the sum of the per-room highs recorded in [startTime, today).
     */
    @Override
    public List<WxLiveRoomRecord> querySumGroupByOrg(Date startTime, Date today) {
        Map<String, Object> params = new HashMap<>();
        params.put("startTime", startTime);
        params.put("today", today);
        return getNamedJdbcTemplate().query("select org_id, sum(max_num) as max_num from yunying.wx_live_room_record"
                + " where room_id <> 0 and record_time >= :startTime and record_time < :today group by org_id", params,
                sumMapper());
    }

    /**
     * The org's sum of the per-room highs recorded in [startTime, today) (a list of at most one).
     */
    @Override
    public List<WxLiveRoomRecord> querySumByOrg(Long orgId, Date startTime, Date today) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("startTime", startTime);
        params.put("today", today);
        return getNamedJdbcTemplate().query("select org_id, sum(max_num) as max_num from yunying.wx_live_room_record"
                + " where org_id = :orgId and room_id <> 0 and record_time >= :startTime and record_time < :today"
                + " group by org_id", params, sumMapper());
    }

    /**
     * The org's daily totals (roomId 0) in [startTime, endTime], by day.
     */
    @Override
    public List<WxLiveRoomRecord> queryDailyOrgNum(Long orgId, Date startTime, Date endTime) {
        SingleSqlBuilder<WxLiveRoomRecord> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("roomId", 0L);
        builder.ge("recordTime", startTime);
        builder.le("recordTime", endTime);
        builder.asc("recordTime");
        return queryList(builder);
    }

    /**
     * The org's highest daily total (roomId 0) of today, or null.
     */
    @Override
    public WxLiveRoomRecord getOrgTodayMaxNumRecord(Long orgId) {
        Date today = DateUtils.truncate(new Date(), Calendar.DATE);
        return maxSince(orgId, today);
    }

    /**
     * The org's highest daily total (roomId 0) of this month, or null.
     */
    @Override
    public WxLiveRoomRecord getOrgMonthMaxNumRecord(Long orgId) {
        Date month = DateUtils.truncate(new Date(), Calendar.MONTH);
        return maxSince(orgId, month);
    }

    /**
     * Deletes the daily totals (roomId 0) recorded in [startTime, endTime].
     */
    @Override
    public int delOrgMaxRecordByTime(Date startTime, Date endTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        return getNamedJdbcTemplate().update("delete from yunying.wx_live_room_record where room_id = 0"
                + " and record_time between :startTime and :endTime", params);
    }

    private WxLiveRoomRecord maxSince(Long orgId, Date since) {
        SingleSqlBuilder<WxLiveRoomRecord> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("roomId", 0L);
        builder.ge("recordTime", since);
        builder.desc("maxNum", "id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    private static RowMapper<WxLiveRoomRecord> sumMapper() {
        return new RowMapper<WxLiveRoomRecord>() {
            @Override
            public WxLiveRoomRecord mapRow(ResultSet rs, int rowNum) throws SQLException {
                WxLiveRoomRecord record = new WxLiveRoomRecord();
                record.setOrgId(rs.getLong("org_id"));
                record.setMaxNum(rs.getInt("max_num"));
                return record;
            }
        };
    }
}
