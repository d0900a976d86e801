/*
 * Reads an organisation's call records from yunying.callservice_org_call_record and returns them
 * as record lists, counts, duration sums or status tallies. List and count queries are built with
 * the SingleSqlBuilder from the JdbcTemplateDaoSupport base class. The aggregate queries use
 * hand-written SQL run on the named-parameter JDBC template. Each method builds its own builder or
 * parameter map, so calls share no state beyond the inherited template and may run in any order.
 */
package com.ixtavan.tianxiao.dal.advisory.dao.impl;

import com.ixtavan.tianxiao.dal.advisory.dao.OrgCallRecorderDao;
import com.ixtavan.tianxiao.dal.advisory.dao.dto.CallStatisticDto;
import com.ixtavan.tianxiao.dal.advisory.po.OrgCallRecordCount;
import com.ixtavan.tianxiao.dal.advisory.po.OrgCallRecorder;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

@Repository
public class OrgCallRecorderDaoImpl extends JdbcTemplateDaoSupport<OrgCallRecorder> implements OrgCallRecorderDao {

    private static final Logger log = LoggerFactory.getLogger(OrgCallRecorderDaoImpl.class);

    /**
     * Binds the base support to OrgCallRecorder, the type that the builder-based queries below
     * build against and return.
     */
    public OrgCallRecorderDaoImpl() {
        super(OrgCallRecorder.class);
    }

    @Override
    public List<OrgCallRecorder> query(Date startTime, Date endTime, String extension, String queryStr,
            Collection<Integer> status, PageDto page) {
        // With a blank extension the method returns an empty list and never queries the database,
        // so omitting the extension cannot list every extension's records.
        if (StringUtils.isBlank(extension)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgCallRecorder> sqlBuilder = createSqlBuilder();
        // With one argument isNoneBlank means "not blank". The customer number or the connected
        // number must then contain queryStr anywhere in it.
        if (StringUtils.isNoneBlank(queryStr)) {
            sqlBuilder.or(Expressions.like("customerNumber", queryStr, MatchMode.ANYWHERE),
                    Expressions.like("connectedNumber", queryStr, MatchMode.ANYWHERE));
        }
        // Codes 50 and 51 also match rows whose processStatus is still 0, and those rows are split
        // by the call status column. For example, {50, 20} gives (processStatus=0 and status=1) or
        // processStatus in (50,20). {50, 51} gives processStatus=0 with any status, or the IN
        // list.
        if (CollectionUtils.isNotEmpty(status)) {
            Expression inExpression = Expressions.in("processStatus", status);
            //如果同时存在已接通或未接通
            if (status.contains(50) && status
                    .contains(51)) {
                sqlBuilder.or(Expressions.eq("processStatus", 0),
                        inExpression);
            } else if (status.contains(50)) {
                //已接通
                sqlBuilder.or(Expressions
                        .and(Expressions.eq("processStatus", 0),
                                Expressions.eq("status", 1)), inExpression);
            } else if (status.contains(51)) {
                //未接通
                sqlBuilder.or(Expressions
                        .and(Expressions.eq("processStatus", 0),
                                Expressions.ne("status", 1)), inExpression);
            } else {
                // Without 50 or 51 only the plain IN filter applies.
                sqlBuilder.add(inExpression);
            }
        }
        // The time range applies only when both bounds are given, so a single bound is ignored.
        if (startTime != null && endTime != null) {
            sqlBuilder.between("startTime", startTime, endTime);
        }
        // The column name is spelled "extention" in the table and in every query here.
        sqlBuilder.eq("extention", extension);
        sqlBuilder.desc("startTime");
        sqlBuilder.setPage(page);
        return queryList(sqlBuilder);
    }

    @Override
    public List<OrgCallRecorder> query(Date startTime, Date endTime, Collection<String> extensionList, PageDto page) {
        SingleSqlBuilder<OrgCallRecorder> sqlBuilder = createSqlBuilder();
        if (startTime != null && endTime != null) {
            sqlBuilder.between("startTime", startTime, endTime);
        }
        if (CollectionUtils.isNotEmpty(extensionList)){
            sqlBuilder.in("extention", extensionList);
        }
        sqlBuilder.desc("startTime");
        sqlBuilder.setPage(page);
        return queryList(sqlBuilder);
    }

    /**
     * A null status or processStatus leaves that column unfiltered. count("id") turns the builder
     * into a single-value count, which is read as an Integer.
     */
    @Override
    public Integer queryCount(Date startTime, Date endTime, Collection<String> extensionList, Integer status,
            Integer processStatus) {
        SingleSqlBuilder<OrgCallRecorder> sqlBuilder = createSqlBuilder();
        if (startTime != null && endTime != null) {
            sqlBuilder.between("startTime", startTime, endTime);
        }
        if (CollectionUtils.isNotEmpty(extensionList)){
            sqlBuilder.in("extention", extensionList);
        }
        if (status != null){
            sqlBuilder.eq("status", status);
        }
        if (processStatus != null){
            sqlBuilder.eq("processStatus", processStatus);
        }
        sqlBuilder.desc("startTime");
        sqlBuilder.count("id");
        return queryForObject(sqlBuilder, Integer.class);
    }

    @Override
    public OrgCallRecordCount queryOrgCallRecordCount(Date startTime, Date endTime, Collection<String> extension) {
        // Tallies per status: answered is process_status 50, or 0 with status 1; notAnswered is
        // 51, or 0 with status 2 or 3; needCallBack is 20; complete is 52. The named template
        // expands the collection into the IN list. Both time bounds are always bound. With no
        // matching rows each SUM yields NULL.
        String sql = "select sum(case when process_status=50 then 1 when process_status=0 and status = 1 then 1 else 0 end) answered,sum(case when process_status=51 then 1 when process_status=0 and status in (2,3) then 1 else 0 end) notAnswered, sum(case when process_status=20 then 1 else 0 end) needCallBack,sum(case when process_status=52 then 1 else 0 end) complete from yunying.callservice_org_call_record where extention in (:extention) and start_time between :startTime_l and :startTime_r order by start_time desc";
        Map<String,Object> nameValueMap = Maps.newHashMap();
        nameValueMap.put("extention",extension);
        nameValueMap.put("startTime_l",startTime);
        nameValueMap.put("startTime_r",endTime);
        return getNamedJdbcTemplate().queryForObject(sql,nameValueMap,new BeanPropertyRowMapper<OrgCallRecordCount>(OrgCallRecordCount.class));
    }

    @Override
    public Map<String, Object> queryCallCountAndTime(String mobile, String extension) {
        // Both checks throw IllegalArgumentException with the given message before any SQL is
        // built.
        Preconditions.checkArgument(StringUtils.isNoneBlank(mobile), "mobile can not be null");
        Preconditions.checkArgument(StringUtils.isNoneBlank(extension), "org extension is null");
        SingleSqlBuilder<OrgCallRecorder> builder = createSqlBuilder();
        builder.count("id");
        // Returns one row holding the call count and the latest start time under the alias
        // MAX_TIME. An aggregate with no GROUP BY always yields exactly one row, which queryForMap
        // requires.
        builder.max("startTime", "MAX_TIME");
        builder.eq("customerNumber", mobile);
        builder.eq("extention", extension);
        String sql = builder.toSql();
        Map<String, Object> param = builder.collectConditionValue();
        log.debug("query sql:{},param:{}", sql, param);
        return this.getNamedJdbcTemplate().queryForMap(sql, param);
    }

    @Override
    public Map<String, CallStatisticDto> getCallStatisticDtoMapByExtensions(Date startTime, Date endTime,
            Collection<String> extensions) {
        // Groups by extension, so extensions without any call are absent from the returned map
        // rather than mapped to zero.
        Map<String, Object> param = new HashMap<>();
        param.put("extensions", extensions);
        String sql =
                "select extention, count(1) count, sum(during_time) duration from yunying.callservice_org_call_record "
                        + "where extention in (:extensions) ";
        // Only startTime decides whether the range is added, and endTime is bound as given.
        if (startTime != null) {
            sql += " and start_time between :startTime and :endTime ";
            param.put("startTime", startTime);
            param.put("endTime", endTime);
        }
        sql += " group by extention";
        return this.getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<String, CallStatisticDto>>() {
            @Override
            public Map<String, CallStatisticDto> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<String, CallStatisticDto> map = new HashMap<>();
                while (rs.next()) {
                    String extention = rs.getString("extention");
                    Integer count = rs.getInt("count");
                    // getInt returns 0 when the SUM is NULL, so a null duration becomes 0 in the
                    // dto.
                    Integer duration = rs.getInt("duration");
                    CallStatisticDto dto = new CallStatisticDto();
                    dto.setCount(count);
                    dto.setDuration(duration);
                    map.put(extention, dto);
                }
                return map;
            }
        });
    }

    /**
     * 获取销售外呼数量by extention 通话数量
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param extention 销售工作号
     * @return count
     */
    @Override
    public Integer getOrgCallRecordCountByExtexsion(Date startTime, Date endTime, String extention) {
        Map<String, Object> param = new HashMap<>();
        param.put("extention", extention);
        String sql = "select count(1) count  from yunying.callservice_org_call_record where extention = :extention";
        // The range filter depends on startTime alone, and the count is always a number, 0 when
        // nothing matches.
        if (startTime != null) {
            sql += " and start_time between :startTime and :endTime";
            param.put("startTime", startTime);
            param.put("endTime", endTime);
        }
        return this.getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
    }

    @Override
    public Integer getOrgCallRecordTimeByExtension(Date startTime, Date endTime, String extension) {
        Map<String, Object> param = new HashMap<>();
        param.put("extention", extension);
        // SUM over no matching rows is NULL, so this can return null rather than 0.
        String sql = "select sum(during_time)  from yunying.callservice_org_call_record where extention = :extention";
        if (startTime != null) {
            sql += " and start_time between :startTime and :endTime";
            param.put("startTime", startTime);
            param.put("endTime", endTime);
        }
        return this.getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
    }

    @Override
    public Integer getLengthByByExtension(Date startTime, Date endTime, String extension) {
        Map<String, Object> param = new HashMap<>();
        param.put("extention", extension);
        // Bills each call in whole minutes rounded up, with one second of grace. A 60s call gives
        // ceil(59/60)=1 minute, and so does a 61s call, with ceil(60/60)=1. A 121s call gives 2
        // minutes. A call of 1s or less counts as 0 minutes.
        String sql =
                "select sum(ceil((unix_timestamp(hang_up_time) - unix_timestamp(start_time) -1)/60)) from yunying.callservice_org_call_record "
                        + "where extention = :extention";
        if (startTime != null) {
            sql += " and start_time between :startTime and :endTime";
            param.put("startTime", startTime);
            param.put("endTime", endTime);
        }
        return this.getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
    }
}
