/*
 * Reads per-org student statistics from yunying.tx_fee_student_day. getStudentByDay uses the
 * inherited SQL builder to fetch one row by org, user and day. The two ranking methods check their
 * inputs, then build named-parameter SQL that left-joins yunying.org_info to a per-org aggregate
 * over a date range. A row callback maps each result row into a TxFeeStudentDay, so an org with no
 * statistics still appears in the result.
 */
package com.ixtavan.tianxiao.dal.fee.dao.impl;

import com.ixtavan.tianxiao.dal.fee.dao.TxFeeStudentDayDao;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeStudentDay;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

@Repository
public class TxFeeStudentDayDaoImpl extends JdbcTemplateDaoSupport<TxFeeStudentDay>
		implements
			TxFeeStudentDayDao {
	private static final Logger log = LoggerFactory.getLogger(TxFeeStudentDayDaoImpl.class);
	@Override
	public TxFeeStudentDay getStudentByDay(Long orgId, Long userId, String createDay, String... selectNames) {
		SingleSqlBuilder<TxFeeStudentDay> sql = createSqlBuilder(selectNames);
		sql.eq("orgId", orgId);
		sql.eq("userId", userId);
		sql.eq("createDay", createDay);
		// Limits the query to one row, so duplicate rows for the same org, user and day never
		// reach uniqueResult.
		sql.setMaxSize(1);
		log.debug("getByDayType sql={},params={}", sql.toSql(), sql.collectConditionValue());
		return uniqueResult(sql);
	}

	@Override
	public List<TxFeeStudentDay> studentCountByDay(List<Long> orgIds, Date startTime, Date endTime) {
		Preconditions.checkArgument(CollectionUtils.isNotEmpty(orgIds), "机构不能为空");
		// The range must be strictly increasing; equal start and end times are rejected as well as
		// reversed ones.
		Preconditions.checkArgument(startTime != null && endTime != null && startTime.before(endTime), "时间范围错误");		
		StringBuilder sb = new StringBuilder();
		Map<String, Object> params = Maps.newHashMap();
		params.put("orgIds", orgIds);
		// Dates are bound as strings formatted by DateUtil, not as Date objects.
		params.put("startTime", DateUtil.getStrByDate(startTime));
		params.put("endTime", DateUtil.getStrByDate(endTime));
		
		sb.append("select * from (select id,org_id,shortname,createtime from yunying.org_info where org_id in (:orgIds) ");
		sb.append(" ) oi left join ");
		// Counts distinct users per org whose row has student_counts = 1, with both date bounds
		// inclusive.
		sb.append(" (select ifnull(count(distinct user_id),0) studentCount,create_day,org_id org_id1 from yunying.tx_fee_student_day where org_id in (:orgIds) and create_day>= :startTime and create_day <= :endTime and student_counts = 1");
		sb.append(" group by org_id");
		// The left join keeps every matching org_info row; an org with no statistics in the range
		// gets a NULL studentCount, because the ifnull inside the subquery never runs for it.
		sb.append(" ) fi on oi.org_id = fi.org_id1 ");
		// Highest count first, and ties are broken by ascending org id so the order is stable.
		sb.append(" order by fi.studentCount desc,oi.org_id asc");
		log.debug("studentCountByDay= sql+:{},params={}", sb.toString(), params);
		final List<TxFeeStudentDay> result = Lists.newArrayList();
		getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				TxFeeStudentDay studentDay = new TxFeeStudentDay();
				// This id is org_info's id, not the id of a tx_fee_student_day row.
				studentDay.setId(rs.getLong("id"));
				studentDay.setOrgId(rs.getLong("org_id"));
				studentDay.setOrgName(rs.getString("shortname"));
				// getInt turns the NULL count of an org with no statistics into 0, so such orgs
				// report zero rather than null.
				studentDay.setStudentimes(rs.getInt("studentCount"));
				log.debug("studentDay dto ={}",studentDay);
				result.add(studentDay);
			}
		});
		log.debug("studentCountByDay= sql+:{},params={},result={}", sb.toString(), params,result);
		return result;
	}
	
	
	@Override
	public List<TxFeeStudentDay> studentTimesByDay(List<Long> orgIds, Date startTime, Date endTime) {
		Preconditions.checkArgument(CollectionUtils.isNotEmpty(orgIds), "机构不能为空");
		Preconditions.checkArgument(startTime != null && endTime != null && startTime.before(endTime), "时间范围错误");		
		StringBuilder sb = new StringBuilder();
		Map<String, Object> params = Maps.newHashMap();
		params.put("orgIds", orgIds);
		params.put("startTime", DateUtil.getStrByDate(startTime));
		params.put("endTime", DateUtil.getStrByDate(endTime));
		
		sb.append("select * from (select id,org_id,shortname,createtime from yunying.org_info where org_id in (:orgIds) ");
		sb.append(" ) oi left join ");
		// Sums student_times instead of counting distinct users and does not filter on
		// student_counts; for example, rows with 3 and 2 for one org give 5.
		sb.append(" (select ifnull(sum(student_times),0) studentCount,create_day,org_id org_id1 from yunying.tx_fee_student_day where org_id in (:orgIds) and create_day>= :startTime and create_day <= :endTime ");
		sb.append(" group by org_id");
		sb.append(" ) fi on oi.org_id = fi.org_id1 ");
		sb.append(" order by fi.studentCount desc,oi.org_id asc");
		log.debug("studentTimesByDay= sql+:{},params={}", sb.toString(), params);
		final List<TxFeeStudentDay> result = Lists.newArrayList();
		getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				TxFeeStudentDay studentDay = new TxFeeStudentDay();
				studentDay.setId(rs.getLong("id"));
				studentDay.setOrgId(rs.getLong("org_id"));
				studentDay.setOrgName(rs.getString("shortname"));
				// Maps rows exactly as studentCountByDay does, so both rankings return objects of
				// the same shape.
				studentDay.setStudentimes(rs.getInt("studentCount"));
				log.debug("studentTimesByDay dto ={}",studentDay);
				result.add(studentDay);
			}
		});
		log.debug("studentTimesByDay= sql+:{},params={},result={}", sb.toString(), params,result);
		return result;	
	}


}
