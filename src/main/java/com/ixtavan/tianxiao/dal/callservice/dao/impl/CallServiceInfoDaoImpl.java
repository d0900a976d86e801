/*
 * Reads call records of the callservice_info table as CallServiceInfo in two styles. Simple
 * aggregates go through the SingleSqlBuilder from JdbcTemplateDaoSupport and are keyed by entity
 * property names. The list and statistic queries use hand-written SQL with named parameters on the
 * inherited NamedParameterJdbcTemplate and are keyed by column names. No state is shared between
 * calls: each method builds its own SQL and parameter map, runs it once and returns.
 */
package com.ixtavan.tianxiao.dal.callservice.dao.impl;

import com.ixtavan.tianxiao.dal.advisory.dao.dto.CallStatisticDto;
import com.ixtavan.tianxiao.dal.callservice.constant.PartyCallType;
import com.ixtavan.tianxiao.dal.callservice.dao.CallServiceInfoDao;
import com.ixtavan.tianxiao.dal.callservice.po.CallServiceInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Preconditions;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CallServiceInfoDaoImpl extends JdbcTemplateDaoSupport<CallServiceInfo> implements CallServiceInfoDao {

    public CallServiceInfoDaoImpl(){
        super(CallServiceInfo.class);
    }
    
    /**
     * Counts matching ids and takes the latest createTime under the label MAX_TIME, for records
     * where mobile is the subscriber number and oppId the called party.
     */
    public Map<String, Object> queryCallCountAndTime(String mobile, Long oppId, PartyCallType type) {
        // Both guards throw IllegalArgumentException before any SQL runs, for a blank mobile or
        // for an oppId that is null, zero or negative.
        Preconditions.checkArgument(StringUtils.isNoneBlank(mobile), "mobile can not be null");
        Preconditions.checkArgument((oppId != null && oppId > 0), "call party is illegal");
        SingleSqlBuilder<CallServiceInfo> builder = this.createSqlBuilder();
        builder.count("id");
        builder.max("createTime", "MAX_TIME");
        builder.eq("callSubscriberNum", mobile);
        builder.eq("calledParty", oppId);
        // A null type leaves call type out of the filter, so calls of every type are counted.
        if(type != null) {
            builder.eq("callType", type.getCode());
        }
        // queryForMap requires the query to yield exactly one row, and the returned map is keyed
        // by the result column labels.
        return this.getNamedJdbcTemplate().queryForMap(builder.toSql(), builder.collectConditionValue());
    }

	/**
	 * Sums duration over records whose subscriber is the org and whose month column equals the
	 * value from DateUtil.getCurrentYM().
	 */
	public Integer getTotalDurationByOrgId(Integer orgId) {
		SingleSqlBuilder<CallServiceInfo> builder = this.createSqlBuilder();
		builder.sum("duration");
		// The Integer is unboxed and widened to long to match callSubscriber, so a null orgId
		// throws NullPointerException here.
		builder.eq("callSubscriber", (long) orgId);
		builder.eq("month", DateUtil.getCurrentYM());
		Integer totalDuration = this.queryForObject(builder, Integer.class);
		// SUM over no matching rows is SQL NULL, so this returns 0 rather than null when nothing
		// matched.
		return totalDuration == null ? 0 : totalDuration;
	}

	@Override
    public List<CallServiceInfo> listCallServiceInfoDesc(Integer orgId, String mobile, PageDto pageDto) {
        List<CallServiceInfo> result = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM yunying.callservice_info ");
        sql.append(" WHERE (call_subscriber=:orgId AND call_subscriber_num=:mobile) ");
        // Each parenthesised branch needs both the id and the number to match on that side, so a
        // record with the org as subscriber and mobile as called number is not returned.
        sql.append(" OR (called_party=:orgId AND called_party_num=:mobile)");
        sql.append(" ORDER BY id DESC");
        // Without a PageDto every match is returned; with one, LIMIT offset,count uses firstNum()
        // as offset and getPageSize() as count, e.g. firstNum() 20 and size 10 give rows 21 to 30.
        if (pageDto != null) {
            sql.append(" LIMIT :start,:size");
        }

        NamedParameterJdbcTemplate jdbc = getNamedJdbcTemplate();

        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        param.put("mobile", mobile);
        // start and size are bound only when the LIMIT placeholders were appended, keeping the map
        // in step with the SQL.
        if (pageDto != null) {
            param.put("start", pageDto.firstNum());
            param.put("size", pageDto.getPageSize());
        }
        // The mapper's Integer return values are discarded; each mapped record is appended to
        // result instead, which keeps the ORDER BY id DESC order.
        jdbc.query(sql.toString(), param, new RowMapper<Integer>() {
            // info is a field of the anonymous mapper, but it is reassigned before use on every
            // row, so rows never share an object.
            CallServiceInfo info;
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                info = new CallServiceInfo();
                info.setCallback(rs.getString("callback"));
                info.setCalledParty(rs.getLong("called_party"));
                info.setCalledPartyNum(rs.getString("called_party_num"));
                info.setCallEnd(rs.getTimestamp("call_end"));
                info.setCallStart(rs.getTimestamp("call_start"));
                info.setCallSubscriber(rs.getLong("call_subscriber"));
                info.setCallSubscriberNum(rs.getString("call_subscriber_num"));
                info.setCallType(rs.getInt("call_type"));
                info.setCdrStatus(rs.getInt("cdr_status"));
                info.setCreateTime(rs.getTimestamp("create_time"));
                info.setDuration(rs.getInt("duration"));
                info.setId(rs.getLong("id"));
                info.setMonth(rs.getString("month"));
                info.setResult(rs.getInt("result"));
                info.setStorageId(rs.getLong("storage_id"));
                info.setUniqueId(rs.getString("unique_id"));
                info.setUpdateTime(rs.getTimestamp("update_time"));
                result.add(info);
                return 1;
            }
        });
        return result;

    }

	@Override
	public List<CallServiceInfo> page(Long minId, PageDto pageDto) {
		List<CallServiceInfo> result = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM yunying.callservice_info WHERE (call_type=2 OR call_type=4)");
        // Both null and 0 mean no lower bound; e.g. minId 500 keeps only ids from 501 up.
        if(minId != null && minId != 0){
        	sql.append(" AND id>:minId");
        }
        sql.append(" ORDER BY id");
        if (pageDto != null) {
            sql.append(" LIMIT :start,:size");
        }

        NamedParameterJdbcTemplate jdbc = getNamedJdbcTemplate();

        Map<String, Object> param = new HashMap<>();
        // minId is bound even when the id condition was not appended; the named template ignores
        // parameters the SQL does not use.
        param.put("minId", minId);
        if (pageDto != null) {
            param.put("start", pageDto.firstNum());
            param.put("size", pageDto.getPageSize());
        }
        jdbc.query(sql.toString(), param, new RowMapper<Integer>() {
            CallServiceInfo info;
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                info = new CallServiceInfo();
                info.setCallback(rs.getString("callback"));
                info.setCalledParty(rs.getLong("called_party"));
                info.setCalledPartyNum(rs.getString("called_party_num"));
                info.setCallEnd(rs.getTimestamp("call_end"));
                info.setCallStart(rs.getTimestamp("call_start"));
                info.setCallSubscriber(rs.getLong("call_subscriber"));
                info.setCallSubscriberNum(rs.getString("call_subscriber_num"));
                info.setCallType(rs.getInt("call_type"));
                info.setCdrStatus(rs.getInt("cdr_status"));
                info.setCreateTime(rs.getTimestamp("create_time"));
                info.setDuration(rs.getInt("duration"));
                info.setId(rs.getLong("id"));
                info.setMonth(rs.getString("month"));
                info.setResult(rs.getInt("result"));
                // This mapper also reads status, which the mapper in listCallServiceInfoDesc does
                // not set.
                info.setStatus(rs.getInt("status"));
                info.setStorageId(rs.getLong("storage_id"));
                info.setUniqueId(rs.getString("unique_id"));
                info.setUpdateTime(rs.getTimestamp("update_time"));
                result.add(info);
                return 1;
            }
        });
        return result;
	}

	/**
	 * Returns, for each call_subscriber in orgIds, the record count and summed duration; orgs
	 * without records are absent from the map rather than mapped to zeros.
	 */
	public Map<Long, CallStatisticDto> getTotalDurationAndCount(Date startTime, Date endTime, List<Long> orgIds) {
		Map<String, Object> param = new HashMap<>();
		// The named template expands the list into one placeholder per element inside IN.
		param.put("orgIds", orgIds);
		String sql = "select count(1) count, sum(duration) duration, call_subscriber from yunying.callservice_info where call_subscriber in (:orgIds)";
		
		// Only startTime decides whether the window is added, and endTime is bound as given;
		// BETWEEN includes both ends.
		if(GenericsUtils.notNullAndEmpty(startTime)){
			sql += " and create_time between :startTime and :endTime";
			param.put("endTime", endTime);
			param.put("startTime", startTime);
		}
		
		sql += " group by call_subscriber";
		// A ResultSetExtractor folds the grouped rows into a map keyed by org id in a single pass.
		Map<Long, CallStatisticDto> map = getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, CallStatisticDto>>(){
			@Override
			public Map<Long, CallStatisticDto> extractData(ResultSet rs) throws SQLException, DataAccessException {
				Map<Long, CallStatisticDto> map = new HashMap<>();
				while(rs.next()){
					Long orgId = rs.getLong("call_subscriber");
					Integer count = rs.getInt("count");
					// getInt turns a NULL sum into 0, e.g. for a group whose durations are all
					// NULL.
					Integer duration = rs.getInt("duration");
					CallStatisticDto dto = new CallStatisticDto();
					dto.setCount(count);
					dto.setDuration(duration);
					map.put(orgId, dto);
				}
				return map;
			}
		});
		return map;
	}

	/**
	 * Totals call length in whole minutes for one subscriber, computed from call_end minus
	 * call_start rather than the stored duration column.
	 */
	public Integer getLengthByByOrgId(Date startTime, Date endTime, Long orgId) {
		Map<String, Object> param = new HashMap<>();
		param.put("orgId", orgId);
		// One second is dropped before rounding up: 60 s gives ceil(59/60)=1, 61 s gives
		// ceil(60/60)=1, 62 s gives ceil(61/60)=2 and 0 s gives 0.
		String sql = "select sum(ceil((unix_timestamp(call_end) - unix_timestamp(call_start) -1)/60)) "
		        + "from yunying.callservice_info where call_subscriber = :orgId";
		// Unlike getTotalDurationAndCount, the window here is on call_start and is chosen by a
		// plain null check on startTime.
		if (startTime != null) {
		    sql += " and call_start between :startTime and :endTime";
		    param.put("startTime", startTime);
		    param.put("endTime", endTime);
		}
		// When nothing matches, SUM yields NULL and this returns null, unlike
		// getTotalDurationByOrgId, which returns 0.
		return getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
	}

}
