/*
 * Reads and writes activity referral records stored in yunying.tx_activity_referral_record.
 * Single-record operations and simple filters go through the inherited JdbcTemplateDaoSupport
 * helpers and SingleSqlBuilder. Paged listings and per-activity statistics use hand-written SQL
 * with named parameters run through getNamedJdbcTemplate. Paging combines an offset from the page
 * number and size with an optional lastId cursor that keeps only ids below it, newest first. The
 * statistics methods return maps keyed by activity id, and activities with no matching rows have
 * no entry.
 */
package com.ixtavan.tianxiao.dal.activity.dao.referral.impl;

import com.ixtavan.tianxiao.dal.activity.dao.referral.ReferralRecordDao;
import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

@Repository
public class ReferralRecordDaoImpl extends JdbcTemplateDaoSupport<ReferralRecord> implements ReferralRecordDao {

    private static final Logger log = LoggerFactory.getLogger(ReferralRecordDaoImpl.class);
    private static final Logger logger = LoggerFactory.getLogger(ReferralRecordDaoImpl.class);

    /**
     * Passes the entity class to the base so its generic helpers (getById, update, save,
     * createSqlBuilder, queryList) work with ReferralRecord.
     */
    public ReferralRecordDaoImpl() {
        super(ReferralRecord.class);
    }

    @Override
    public ReferralRecord selectRecordById(long id) {
        return getById(id);
    }

    @Override
    public void updateReferralRecord(ReferralRecord referralRecord) {
        update(referralRecord);
    }

    @Override
    public void addReferralRecord(ReferralRecord record) {
        save(record);
    }

    /**
     * Returns the first record whose referralPhone matches, or null when there is none; if several
     * match, no ordering is set, so which one comes first is not fixed here.
     */
    @Override
    public ReferralRecord selectByReferralPhone(String phone) {
        SingleSqlBuilder<ReferralRecord> builder = createSqlBuilder();
        builder.eq("referralPhone", phone);
        List<ReferralRecord> result = queryList(builder);
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    @Override
    public List<ReferralRecord> selectRecordsByPage(long activityId, PageInfo pageInfo) {
        String sql = null;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("activityId", activityId);
        // Without paging info every record of the activity is returned, newest id first.
        if (pageInfo == null) {
            sql = "select * from yunying.tx_activity_referral_record where activity_id = :activityId order by id desc ";
        } else {
            // The offset assumes 1-based page numbers: page 1 gives offset 0, and page 3 with size
            // 20 gives (3-1)*20 = 40.
            paramMap.put("firstIndex", (pageInfo.getPageDto().getPageNum() - 1) * pageInfo.getPageDto().getPageSize());
            paramMap.put("pageSize", pageInfo.getPageDto().getPageSize());
            // A lastId of null or 0 means no cursor. Otherwise the offset still applies after the
            // cursor filter: lastId 500, page 2, size 10 skips the first 10 rows with id below
            // 500.
            if (pageInfo.getLastId() != null && pageInfo.getLastId() != 0) {
                sql = "select * from yunying.tx_activity_referral_record where activity_id = :activityId  and id<:id order by id desc limit :firstIndex,:pageSize";
                paramMap.put("id", pageInfo.getLastId());
            } else {
                sql = "select * from yunying.tx_activity_referral_record where activity_id = :activityId order by id desc limit :firstIndex,:pageSize ";
            }
        }
        // BeanPropertyRowMapper matches snake_case columns such as activity_id to camelCase
        // properties such as activityId.
        return getNamedJdbcTemplate().query(sql, paramMap, new BeanPropertyRowMapper<ReferralRecord>(ReferralRecord.class));
    }

    /**
     * Counts one broker's records in an activity, with createTime between dateFrom and dateTo
     * inclusive at both ends.
     */
    @Override
    public int selectCountByBrokerAndTime(Long activityId, String brokerPhone, Date dateFrom, Date dateTo) {
        SingleSqlBuilder<ReferralRecord> builder = createSqlBuilder();
        //基本查询条件
        builder.eq("activityId", activityId);
        builder.count("id");
        builder.eq("brokerPhone", brokerPhone);
        //{日期start - 日期end}
        builder.between("createTime", dateFrom, dateTo);
        return queryForObject(builder, Integer.class);
    }

    @Override
    public List<ReferralRecord> selectRecordsByTime(Long activityId, Date startTime, Date endTime) {
        // Returns the records whose markTime falls in the given range, and an empty list instead
        // of null when the helper returns nothing.
        SingleSqlBuilder<ReferralRecord> builder = createSqlBuilder();
        builder.eq("activity_id", activityId);
        builder.between("markTime", startTime, endTime);

        List<ReferralRecord> result = queryList(builder);
        return result != null ? result : Collections.<ReferralRecord> emptyList();
    }

    /**
     * Lists one row per broker phone, the one with the highest id. The inner query picks max(id)
     * per broker_phone, and the join back to the table loads that full row. With paging, the limit
     * and the lastId cursor act on these per-broker ids. Example: broker A with ids 3 and 7 and
     * broker B with id 5 give tmp ids 7 and 5, returned in that order.
     */
    @Override
    public List<ReferralRecord> selectBrokersByActivityId(long activityId, PageInfo pageInfo) {

        String sql = null;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("activityId", activityId);
        if (pageInfo == null) {
            sql = " select * from (select max(id) as id  from yunying.tx_activity_referral_record where activity_Id =:activityId group by broker_phone ) as tmp , yunying.tx_activity_referral_record as raw where raw.id = tmp.id  order by raw.id desc ";
        } else {
            // Put before the branch so the cursor query can bind :id. The branch without a cursor
            // takes it out again.
            paramMap.put("id", pageInfo.getLastId());
            paramMap.put("firstIndex", (pageInfo.getPageDto().getPageNum() - 1) * pageInfo.getPageDto().getPageSize());
            paramMap.put("pageSize", pageInfo.getPageDto().getPageSize());

            if (pageInfo.getLastId() != null && pageInfo.getLastId() != 0) {
                // The cursor is applied through having max(id) < :id, so a broker whose newest
                // record is at or above lastId is left out entirely rather than falling back to an
                // older row.
                sql = " select * from (select max(id) as id  from yunying.tx_activity_referral_record where activity_Id =:activityId group by broker_phone having max(id) < :id   limit :firstIndex,:pageSize) as tmp , yunying.tx_activity_referral_record as raw where raw.id = tmp.id  order by raw.id desc ";
            } else {
                sql = "select * from (select max(id) as id  from yunying.tx_activity_referral_record  where activity_id =:activityId group by broker_phone limit :firstIndex,:pageSize) as tmp , yunying.tx_activity_referral_record as raw where raw.id = tmp.id  order by raw.id desc ";
                // This SQL has no :id placeholder, so the entry added above is dropped from the
                // map.
                paramMap.remove("id");
            }
        }

        // Maps columns by hand rather than with BeanPropertyRowMapper. Only the columns read in
        // toActivity are filled in.
        return getNamedJdbcTemplate().query(
                        sql,
                        paramMap,
                        new ResultSetExtractor<List<ReferralRecord>>() {

                            @Override
                            public List<ReferralRecord> extractData(ResultSet rs)
                                            throws SQLException, DataAccessException {
                                List<ReferralRecord> brokers = new ArrayList<ReferralRecord>();
                                while (rs.next()) {
                                    brokers.add(toActivity(rs));
                                }

                                return brokers;
                            }

                            // Builds one record from the current row. Per JDBC, getLong and getInt
                            // return 0 for SQL NULL, so null numeric columns such as gift_id come
                            // back as 0.
                            private ReferralRecord toActivity(ResultSet rs) throws SQLException {
                                ReferralRecord broker = new ReferralRecord();
                                broker.setId(rs.getLong("id"));
                                broker.setActivityId(rs.getLong("activity_id"));
                                broker.setCreateTime(rs.getTimestamp("create_time"));
                                broker.setUpdateTime(rs.getTimestamp("update_time"));
                                broker.setMarkTime(rs.getTimestamp("mark_time"));
                                broker.setAccountType(rs.getInt("account_type"));

                                broker.setAccountNum(rs.getString("account_num"));

                                broker.setBrokerName(rs.getString("broker_name"));

                                broker.setBrokerPhone(rs.getString("broker_phone"));

                                broker.setReferralName(rs.getString("referral_name"));

                                broker.setReferralPhone(rs.getString("referral_phone"));

                                broker.setReferralDesc(rs.getString("referral_desc"));

                                broker.setGiftId(rs.getLong("gift_id"));

                                broker.setIntroduceWayDesc(rs.getString("introduce_way_desc"));

                                broker.setType(rs.getInt("type"));

                                broker.setGiftDesc(rs.getString("gift_desc"));

                                broker.setSettlementStatus(rs.getInt("settlement_status"));
                                return broker;
                            }
                        });
    }

    /**
     * Counts distinct referral phones per activity. The inner query makes one group per
     * (activity_id, referral_phone), and the outer query counts those groups. Example: activity 9
     * with rows for phones p1, p1 and p2 has two groups and maps to 2.
     */
    @Override
    public Map<Long, Integer> listReferrals(List<Long> activityIds) {

        Map<String, Object> paramMap = new HashMap<String, Object>();

        String sql = "select activity_id , count(*) count from (select activity_id , count(*) from yunying.tx_activity_referral_record where activity_id in (:activityIds) group by activity_id , referral_phone ) as result group by activity_id ";

        paramMap.put("activityIds", activityIds);

        return getNamedJdbcTemplate().query(
                        sql,
                        paramMap,
                        new ResultSetExtractor<Map<Long, Integer>>() {
                            @Override
                            public Map<Long, Integer> extractData(ResultSet rs)
                                            throws SQLException, DataAccessException {

                                Map<Long, Integer> statistics = new HashMap<Long, Integer>();
                                while (rs.next()) {
                                    // The outer select aliases count(*) as count, which is the
                                    // column name read below.
                                    Long activityId = rs.getLong("activity_id");
                                    Integer count = rs.getInt("count");
                                    statistics.put(activityId, count);
                                }
                                return statistics;
                            }
                        });
    }

    /**
     * Same two-level grouping as listReferrals, but over broker_phone, so each activity maps to
     * its number of distinct brokers.
     */
    @Override
    public Map<Long, Integer> listBrokerCount(List<Long> activityIds) {
        Map<String, Object> paramMap = new HashMap<String, Object>();

        String sql = "select activity_id , count(*) count from (select activity_id , count(*) from yunying.tx_activity_referral_record where activity_id in (:activityIds) group by activity_id , broker_phone ) as result group by activity_id ";

        paramMap.put("activityIds", activityIds);

        return getNamedJdbcTemplate().query(
                        sql,
                        paramMap,
                        new ResultSetExtractor<Map<Long, Integer>>() {

                            @Override
                            public Map<Long, Integer> extractData(ResultSet rs)
                                            throws SQLException, DataAccessException {

                                Map<Long, Integer> statistics = new HashMap<Long, Integer>();
                                while (rs.next()) {
                                    Long activityId = rs.getLong("activity_id");
                                    Integer count = rs.getInt("count");
                                    statistics.put(activityId, count);
                                }
                                return statistics;
                            }
                        });
    }

    /**
     * Counts, per activity, the records with settlement_status 2 and a non-null mark_time. The
     * rows are fetched and tallied in Java rather than grouped in SQL, and the selected id and
     * gift_desc columns are not used in the count.
     */
    @Override
    public Map<Long, Integer> listToPayCount(List<Long> activityIds) {
        Map<String, Object> paramMap = new HashMap<String, Object>();

        String sql = "select id, activity_id , gift_desc from yunying.tx_activity_referral_record where activity_id in (:activityIds)  and  settlement_status = 2 and mark_time is not null ";

        paramMap.put("activityIds", activityIds);

        return getNamedJdbcTemplate().query(
                        sql,
                        paramMap,
                        new ResultSetExtractor<Map<Long, Integer>>() {

                            @Override
                            public Map<Long, Integer> extractData(ResultSet rs)
                                            throws SQLException, DataAccessException {
                                // count of rows per activity
                                Map<Long, Integer> statistics = new HashMap<Long, Integer>();
                                while (rs.next()) {
                                    Long activityId = rs.getLong("activity_id");
                                    // An activity seen for the first time starts from 0, so rows
                                    // for activities 4, 4 and 6 yield {4=2, 6=1}.
                                    Integer count = statistics.get(activityId);
                                    if (count == null) {
                                        count = 0;
                                    }
                                    count++;

                                    statistics.put(activityId, count);
                                }
                                return statistics;
                            }
                        });
    }

    /**
     * Returns records with the given settlement status whose mark_time is in the half-open range
     * [startTime, endTime), so a record marked exactly at endTime belongs to the next range.
     */
    @Override
    public List<ReferralRecord> selectBrokersByTime(long activityId, final String brokerPhone, int status, Date startTime, Date endTime) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("activityId", activityId);
        paramMap.put("status", status);
        paramMap.put("startTime", startTime);
        paramMap.put("endTime", endTime);
        String sql = "select * from yunying.tx_activity_referral_record where activity_id=:activityId and settlement_status=:status and mark_time >= :startTime and mark_time < :endTime";
        // The broker filter is added only when GenericsUtils.notNullAndEmpty accepts the phone.
        // Otherwise records of all brokers in the activity are returned.
        if (GenericsUtils.notNullAndEmpty(brokerPhone)) {

            sql = sql + " and broker_phone = :brokerPhone";
            paramMap.put("brokerPhone", brokerPhone);
        }
        return getNamedJdbcTemplate().query(sql, paramMap, new BeanPropertyRowMapper<ReferralRecord>(ReferralRecord.class));
    }

    /**
     * pageInfo is dereferenced straight away, so callers must pass it. Unlike selectBrokersByTime,
     * brokerPhone is always bound with equality, and mark_time uses the same half-open range.
     */
    @Override
    public List<ReferralRecord> selectReferralRecordDetail(long activityId, final String brokerPhone, final Integer status,
                    final Date startTime, final Date endTime, PageInfo pageInfo) {
        Long lastId = pageInfo.getLastId();

        Map<String, Object> paramMap = new HashMap<String, Object>();

        String sql = "select * from yunying.tx_activity_referral_record where   activity_id = :activityId and settlement_status=:status " +
                        "and broker_phone=:brokerPhone  and mark_time >= :startTime and mark_time < :endTime ";
        // The same cursor rule as selectRecordsByPage: null or 0 disables it, and otherwise only
        // ids below lastId are kept before the offset and limit apply.
        if (lastId != null && lastId != 0) {
            sql = sql + " and id < :lastId ";
            paramMap.put("lastId", lastId);
        }
        sql = sql + " order by id desc limit :firstIndex,:pageSize";
        // Page 2 with size 15 gives firstIndex (2-1)*15 = 15.
        paramMap.put("firstIndex", (pageInfo.getPageDto().getPageNum() - 1) * pageInfo.getPageDto().getPageSize());
        paramMap.put("pageSize", pageInfo.getPageDto().getPageSize());
        paramMap.put("activityId", activityId);
        paramMap.put("status", status);
        paramMap.put("startTime", startTime);
        paramMap.put("endTime", endTime);
        paramMap.put("brokerPhone", brokerPhone);

        return getNamedJdbcTemplate().query(sql, paramMap, new BeanPropertyRowMapper<ReferralRecord>(ReferralRecord.class));
    }

    /**
     * Counts all records, not distinct phones, across the given activities. A null or empty id
     * list returns 0 without querying.
     */
    @Override
    public Integer getReferralTotal(List<Long> activityIds, Date startTime, Date endTime) {
        Map<String, Object> param = new HashMap<>();
        if (activityIds == null || activityIds.size() < 1) return 0;
        String sql = "select count(*) from yunying.tx_activity_referral_record where activity_id in (:activityIds)";
        // The create_time filter is added only when both bounds are given. BETWEEN includes both
        // ends, and a single bound is ignored.
        if (startTime != null && endTime !=null) {
            sql += " AND create_time between :startDate and :endDate";
            param.put("startDate", startTime);
            param.put("endDate", endTime);
        }
        param.put("activityIds", activityIds);
        return getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
    }

    /**
     * Counts distinct broker phones across all the given activities together, so a broker active
     * in two of them is counted once. A null or empty list returns 0 without querying.
     */
    @Override
    public Integer getBrokerTotal(List<Long> activityIds, Date startTime, Date endTime) {
        Map<String, Object> param = new HashMap<>();
        if (activityIds == null || activityIds.size() < 1) return 0;
        String sql = "select count(DISTINCT broker_phone) count from yunying.tx_activity_referral_record where activity_id in (:activityIds)";
        // As in getReferralTotal, the inclusive create_time range applies only when both dates are
        // non-null.
        if (startTime != null && endTime !=null) {
            sql += " and create_time between :startTime and :endDate";
            param.put("startTime", startTime);
            param.put("endDate", endTime);
        }
        param.put("activityIds", activityIds);
        return getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
    }

}
