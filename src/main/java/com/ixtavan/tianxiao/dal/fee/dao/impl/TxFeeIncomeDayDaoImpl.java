/*
 * Reads daily fee-income rows and signup totals for a set of organizations, mostly for ranking
 * lists and their matching counts. Simple lookups go through the inherited SingleSqlBuilder, while
 * the ranking queries assemble named-parameter SQL by hand and map each row through a
 * RowCallbackHandler. Each ranking list has a count method that builds the same FROM and WHERE
 * text, so the two must be changed together for paging totals to stay right. Every date bound is
 * inclusive, and except in incomeByDay the dates are turned into strings with
 * DateUtil.getStrByDate before being compared with pay_day.
 */
package com.ixtavan.tianxiao.dal.fee.dao.impl;

import com.ixtavan.tianxiao.dal.fee.dao.TxFeeIncomeDayDao;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeIncomeDay;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

/**
 * Spring repository whose base class supplies createSqlBuilder, uniqueResult, queryList and
 * getNamedJdbcTemplate, which every method here uses to build or run its query.
 */
@Repository
public class TxFeeIncomeDayDaoImpl extends JdbcTemplateDaoSupport<TxFeeIncomeDay> implements TxFeeIncomeDayDao {

	private static final Logger log = LoggerFactory.getLogger(TxFeeIncomeDayDaoImpl.class);
	
	@Override
	public TxFeeIncomeDay getByDayType(Long orgId, String payDay, int courseGroupId, String... queryProps) {
		// Equality on organization, pay day and course group id, capped at one row so uniqueResult
		// gets a single match at most.
		SingleSqlBuilder<TxFeeIncomeDay> builder = createSqlBuilder(queryProps);
		builder.eq("orgId", orgId);
		builder.eq("payDay", payDay);
		builder.eq("courseGroupId", courseGroupId);
		builder.setMaxSize(1);
		log.debug("getByDayType sql={},params={}",builder.toSql(),builder.collectConditionValue());
		return uniqueResult(builder);
	}

	//排行榜,按机构查询,对应数据统计
	@Override
	public List<TxFeeIncomeDay> listTopIncomeByOrg(List<Long> orgIds,
			List<Long> selectOrgIds,List<String> selectGroupName,Date startTime, Date endTime,Integer isTop,String orderKey,Integer orderType,PageDto page) {
		log.info("listTopIncomeByOrg= params={},{},{},{},{},{},{},{},{}",orgIds,selectOrgIds,selectGroupName,startTime,endTime,isTop,orderKey,orderType,page);
		StringBuilder sb = new StringBuilder();
		// Each key in this map must match a :name placeholder in the SQL; the IN lists expand from
		// the List values.
		Map<String, Object> params = Maps.newHashMap();
		params.put("orgIds", orgIds);
		params.put("startTime", DateUtil.getStrByDate(startTime));
		params.put("endTime", DateUtil.getStrByDate(endTime));
		params.put("orderKey", orderKey);
		
		// The organization side drives the left join, so an organization with no income in the
		// range still yields a row whose amount columns are SQL NULL.
		sb.append("select * from (select id,org_id,shortname,createtime from yunying.org_info")
			.append(" where org_id in (:orgIds) ");
		// The extra filter is added only for a non-empty list, so null or empty means every
		// organization in orgIds.
		if(CollectionUtils.isNotEmpty(selectOrgIds)){
			sb.append(" and org_id in (:selectOrgIds) ");
			params.put("selectOrgIds", selectOrgIds);
		}
		sb.append(" ) oi");
		
		sb.append(" left join ");
		// Sums are taken per org_id over the date range, giving at most one income row for each
		// organization before the join.
		sb.append(" (select ifnull(sum(signup_amount),0) incomeAmount,ifnull(sum(signup_preferential),0) discountAmount,ifnull(sum(signup_refund),0) refundAmount,pay_day,org_id org_id1,course_group_name from yunying.tx_fee_income_day ")
			.append(" where org_id in (:orgIds) and pay_day>= :startTime and pay_day <= :endTime ");
		if(CollectionUtils.isNotEmpty(selectGroupName)){
			sb.append(" and course_group_name in (:courseGroupNames) ");
			params.put("courseGroupNames", selectGroupName);
		}
		sb.append(" group by org_id");
		sb.append(" ) fi");
		sb.append(" on oi.org_id = fi.org_id1 ");
		// isTop, when set, overrides orderKey and orderType: 1 sorts income high to low and any
		// other value sorts it low to high.
		if(isTop != null){
			if(isTop == 1){
				// oi.org_id as the second key gives tied amounts a fixed order, so rows do not
				// shift between pages.
				sb.append(" order by fi.incomeAmount desc,oi.org_id ");
			}else{
				sb.append(" order by fi.incomeAmount,oi.org_id ");
			}
		}else{
			// orderKey picks refundAmount or discountAmount by exact match and falls back to
			// incomeAmount for any other value; orderType 0 is ascending and any other value
			// descending.
			if(orderKey != null){
				if(orderKey.equals("refundAmount")){
					if(orderType == 0){
						sb.append(" order by refundAmount,oi.org_id  ");
					}else{
						sb.append(" order by refundAmount desc,oi.org_id ");
					}
				}else if(orderKey.equals("discountAmount")){
					if(orderType == 0){
						sb.append(" order by discountAmount,oi.org_id  ");
					}else{
						sb.append(" order by discountAmount desc,oi.org_id ");
					}
				}else{
					if(orderType == 0){
						sb.append(" order by incomeAmount,oi.org_id  ");
					}else{
						sb.append(" order by incomeAmount desc,oi.org_id ");
					}
				}
			}else{
				if(orderType == 0){
					sb.append(" order by incomeAmount,oi.org_id  ");
				}else{
					sb.append(" order by incomeAmount desc,oi.org_id ");
				}
			}
		}

		// pageNum is 1-based: pageNum 3 with pageSize 20 gives offset 40 and size 20, the rows
		// numbered 41 to 60.
		if(page !=null){
			params.put("offset",((page.getPageNum()-1)*page.getPageSize()));
			params.put("size", page.getPageSize());
			sb.append(" limit :offset,:size");
		}
		log.debug("listTopIncome= sql+:{},params={}",sb.toString(),params);
		final List<TxFeeIncomeDay> result = Lists.newArrayList();
		getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet resultSet) throws SQLException {
				TxFeeIncomeDay feeIncomeDay = new TxFeeIncomeDay();
				// getLong returns 0 for SQL NULL, so an organization with no income in the range
				// shows all three amounts as 0.
				feeIncomeDay.setId(resultSet.getLong("id"));
				feeIncomeDay.setOrgId(resultSet.getLong("org_id"));
				feeIncomeDay.setOrgName(resultSet.getString("shortname"));
				feeIncomeDay.setCourseGroupName(resultSet.getString("course_group_name"));
				feeIncomeDay.setSignupAmount(resultSet.getLong("incomeAmount"));
				feeIncomeDay.setSignupRefund(resultSet.getLong("refundAmount"));
				feeIncomeDay.setSignupPreferential(resultSet.getLong("discountAmount"));
				
				log.debug("incomeDetailDto dto ={}",feeIncomeDay);
				result.add(feeIncomeDay);
			}
		});
		log.debug("listIncome= sql+:{},params={},result={}",sb.toString(),params,result);
		return result;
	}
	//排行榜,按机构查询,对应数据统计
	@Override
	public int countTopIncomeByOrg(List<Long> orgIds, List<Long> selectOrgIds,List<String> selectGroupName,
			Date startTime, Date endTime) {
		StringBuilder sb = new StringBuilder();
		Map<String, Object> params = Maps.newHashMap();
		
		params.put("orgIds", orgIds);
		params.put("startTime", DateUtil.getStrByDate(startTime));
		params.put("endTime", DateUtil.getStrByDate(endTime));
		
		// Only the ordering and limit differ from listTopIncomeByOrg; the joined rows are the
		// same, so this count is the total for paging that list.
		sb.append("select count(1) from (select id,org_id,shortname from yunying.org_info")
			.append(" where org_id in (:orgIds) ");
		if(CollectionUtils.isNotEmpty(selectOrgIds)){
			sb.append(" and org_id in (:selectOrgIds) ");
			params.put("selectOrgIds", selectOrgIds);
		}
		sb.append(" ) oi");
		
		sb.append(" left join ");
		sb.append(" (select ifnull(sum(signup_amount),0) incomeAmount,ifnull(sum(signup_preferential),0) discountAmount,ifnull(sum(signup_refund),0) refundAmount,pay_day,org_id org_id1,course_group_name from yunying.tx_fee_income_day ")
			.append(" where org_id in (:orgIds) and pay_day>= :startTime and pay_day <= :endTime ");
		if(CollectionUtils.isNotEmpty(selectGroupName)){
			sb.append(" and course_group_name in (:courseGroupNames) ");
			params.put("courseGroupNames", selectGroupName);
		}
		sb.append(" group by org_id");
		sb.append(" ) fi");
		// Since fi holds at most one row per org_id, the join adds no rows and the count equals
		// the number of org_info rows that pass the filters.
		sb.append(" on oi.org_id = fi.org_id1 ");
		
		log.debug("countTopIncome= sql+:{},params={}",sb.toString(),params);
		return getNamedJdbcTemplate().queryForObject(sb.toString(), params, Integer.class);
	}
	
	//排行榜,按课程分类查询,对应数据统计
	@Override
	public List<TxFeeIncomeDay> listTopIncomeByGroup(Long currentOrgId, List<Long> orgIds,
			List<String> courseTypeNames, Date startTime, Date endTime,
			Integer isTop,String orderKey,Integer orderType,PageDto page) {
		log.info("listTopIncomeByOrg= params={},{},{},{},{},{},{},{},{}",currentOrgId,orgIds,courseTypeNames,startTime,endTime,isTop,orderKey,orderType,page);
		StringBuilder sb = new StringBuilder();
		Map<String, Object> params = Maps.newHashMap();
		params.put("orgIds", orgIds);
		params.put("startTime", DateUtil.getStrByDate(startTime));
		params.put("endTime", DateUtil.getStrByDate(endTime));
		params.put("currentOrgId", currentOrgId);
		params.put("orderKey", orderKey);
		
		// Course groups that are not deleted are collapsed to one row per name, so groups with the
		// same name in different organizations rank as a single entry.
		sb.append("select * from (")
		.append(" select id,org_id,name")
		.append(" from yunying.org_course_group ")
		.append(" where org_id in (:orgIds) and is_deleted = 0 ");
		
		// currentOrgId narrows only the course-group side; the income side below is still filtered
		// by orgIds alone, so a name's totals cover every organization in that list.
		if(currentOrgId != null){
			sb.append(" and org_id = :currentOrgId ");
		}

		if(CollectionUtils.isNotEmpty(courseTypeNames)){
			sb.append(" and name in (:courseGroupNames) ");
			params.put("courseGroupNames", courseTypeNames);
		}
		sb.append(" group by name")
		.append(" ) oi")
		.append(" left join ")
		.append(" (select ifnull(sum(signup_amount),0) incomeAmount,ifnull(sum(signup_preferential),0) discountAmount,ifnull(sum(signup_refund),0) refundAmount,pay_day,org_id org_id1,course_group_name from yunying.tx_fee_income_day ")
		.append(" where org_id in (:orgIds) and pay_day>= :startTime and pay_day <= :endTime ");
		// The same name list filters the income rows so that only the listed groups are summed;
		// the map entry repeats the value set above.
		if(CollectionUtils.isNotEmpty(courseTypeNames)){
			sb.append(" and course_group_name in (:courseGroupNames) ");
			params.put("courseGroupNames", courseTypeNames);
		}
		sb.append(" group by course_group_name");
		sb.append(" ) fi");
		// Income is matched by group name, not by organization or group id.
		sb.append(" on oi.name = fi.course_group_name ");
		if(isTop != null){
			if(isTop == 1){
				// Ordering follows the same rules as listTopIncomeByOrg, with oi.org_id as the
				// tie-breaker.
				sb.append(" order by fi.incomeAmount desc,oi.org_id ");
			}else{
				sb.append(" order by fi.incomeAmount,oi.org_id ");
			}
		}else{
			if(orderKey != null){
				if(orderKey.equals("refundAmount")){
					if(orderType == 0){
						sb.append(" order by refundAmount,oi.org_id  ");
					}else{
						sb.append(" order by refundAmount desc,oi.org_id ");
					}
				}else if(orderKey.equals("discountAmount")){
					if(orderType == 0){
						sb.append(" order by discountAmount,oi.org_id  ");
					}else{
						sb.append(" order by discountAmount desc,oi.org_id ");
					}
				}else{
					if(orderType == 0){
						sb.append(" order by incomeAmount,oi.org_id  ");
					}else{
						sb.append(" order by incomeAmount desc,oi.org_id ");
					}
				}
			}else{
				if(orderType == 0){
					sb.append(" order by incomeAmount,oi.org_id  ");
				}else{
					sb.append(" order by incomeAmount desc,oi.org_id ");
				}
			}
		}
		
		if(page !=null){
			params.put("offset",((page.getPageNum()-1)*page.getPageSize()));
			params.put("size", page.getPageSize());
			sb.append(" limit :offset,:size");
		}
		log.info("listTopIncomeByGroup= sql+:{},params={}",sb.toString(),params);
		final List<TxFeeIncomeDay> result = Lists.newArrayList();
		getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet resultSet) throws SQLException {
				TxFeeIncomeDay feeIncomeDay = new TxFeeIncomeDay();
				feeIncomeDay.setId(resultSet.getLong("id"));
				feeIncomeDay.setOrgId(resultSet.getLong("org_id"));
				// The name column of org_course_group supplies the course group name, so a group
				// with no income still gets its name and amounts of 0.
				feeIncomeDay.setCourseGroupName(resultSet.getString("name"));
				feeIncomeDay.setSignupAmount(resultSet.getLong("incomeAmount"));
				feeIncomeDay.setSignupRefund(resultSet.getLong("refundAmount"));
				feeIncomeDay.setSignupPreferential(resultSet.getLong("discountAmount"));
				log.debug("incomeDetailDto dto ={}",feeIncomeDay);
				result.add(feeIncomeDay);
			}
		});
		log.debug("listIncome= sql+:{},params={},result={}",sb.toString(),params,result);
		return result;
	}
	
	//排行榜,按课程分类查询,对应数据统计
	@Override
	public int countTopIncomeByGroup(Long currentOrgId, List<Long> orgIds,
			List<String> courseTypeNames, Date startTime, Date endTime) {
		
		StringBuilder sb = new StringBuilder();
		Map<String, Object> params = Maps.newHashMap();
		params.put("orgIds", orgIds);
		params.put("startTime", DateUtil.getStrByDate(startTime));
		params.put("endTime", DateUtil.getStrByDate(endTime));
		params.put("currentOrgId", currentOrgId);
		
		// Uses the same subqueries as listTopIncomeByGroup without order or limit; the count is
		// the number of distinct group names that pass the filters.
		sb.append("select count(1) from (")
		.append("select id,org_id,name")
		.append(" from yunying.org_course_group ")
		.append(" where org_id in (:orgIds) and is_deleted = 0 ");
		
		if(currentOrgId != null){
			sb.append(" and org_id = :currentOrgId ");
		}
		
		if(CollectionUtils.isNotEmpty(courseTypeNames)){
			sb.append(" and name in (:courseGroupNames) ");
			params.put("courseGroupNames", courseTypeNames);
		}
		sb.append(" group by name)")
			.append(" oi")
			.append(" left join ")
			.append(" (select ifnull(sum(signup_amount),0) incomeAmount,ifnull(sum(signup_preferential),0) discountAmount,ifnull(sum(signup_refund),0) refundAmount,pay_day,org_id org_id1,course_group_name from yunying.tx_fee_income_day ")
			.append(" where org_id in (:orgIds) and pay_day>= :startTime and pay_day <= :endTime ");
		if(CollectionUtils.isNotEmpty(courseTypeNames)){
			sb.append(" and course_group_name in (:courseGroupNames) ");
			params.put("courseGroupNames", courseTypeNames);
		}
		sb.append(" group by course_group_name");
		sb.append(" ) fi");
		sb.append(" on oi.name = fi.course_group_name ");
		log.debug("countTopIncome= sql+:{},params={}",sb.toString(),params);
		return getNamedJdbcTemplate().queryForObject(sb.toString(), params, Integer.class);
	}
	
	@Override
	public List<TxFeeIncomeDay> listByTopIncome(List<Long> orgIds, Integer isTop,
			Date startTime, Date endTime, PageDto pageDto, String... queryProps) {
		SingleSqlBuilder<TxFeeIncomeDay> builder = createSqlBuilder(queryProps);
		// Grouping columns are selected next to three summed amount columns, each kept under its
		// own property name.
		builder.select(new String[] {"orgId","payDay","courseGroupId","courseGroupName"});
		builder.sum("signupIncome", "signupIncome");
		builder.sum("signupFee", "signupFee");
		builder.sum("signupAmount", "signupAmount");
		builder.in("orgId", orgIds);
		builder.ge("payDay", DateUtil.getStrByDate(startTime));
		builder.le("payDay", DateUtil.getStrByDate(endTime));
		// Only isTop equal to 1 sorts high to low; null or any other value sorts low to high.
		if(isTop != null && isTop == 1){
			builder.desc("signupAmount");
		}else{
			builder.asc("signupAmount");
		}
		// Only the page size is passed here, through setMaxSize, while listBySumaryIncome passes
		// the whole PageDto to setPage.
		if(pageDto != null){
			builder.setMaxSize(pageDto.getPageSize());
		}
		log.debug("listByDayType sql={},params={}",builder.toSql(),builder.collectConditionValue());
		return queryList(builder,TxFeeIncomeDay.class);
	}

	@Override
	public List<TxFeeIncomeDay> listBySumaryIncome(List<Long> orgIds,
			Date startTime, Date endTime, PageDto pageDto, String... queryProps) {
		SingleSqlBuilder<TxFeeIncomeDay> builder = createSqlBuilder(queryProps);
		builder.select(new String[] {"orgId","payDay","courseGroupId","courseGroupName"});
		builder.sum("signupIncome", "signupIncome");
		builder.sum("signupFee", "signupFee");
		builder.sum("signupAmount", "signupAmount");
		builder.in("orgId", orgIds);
		builder.ge("payDay", DateUtil.getStrByDate(startTime));
		builder.le("payDay", DateUtil.getStrByDate(endTime));
		// Always ordered by signupAmount from high to low, with paging applied only when a PageDto
		// is given.
		builder.desc("signupAmount");
		if(pageDto != null){
			builder.setPage(pageDto);
		}
		log.debug("listBySumaryIncome sql={},params={}",builder.toSql(),builder.collectConditionValue());
		return queryList(builder,TxFeeIncomeDay.class);
	}
	
	@Override
	public List<TxFeeIncomeDay> listByDayType(List<Long> orgIds, Date startTime,
			Date endTime, String... queryProps) {
		// Same selection and sums as listBySumaryIncome, but always unpaged.
		SingleSqlBuilder<TxFeeIncomeDay> builder = createSqlBuilder(queryProps);
		builder.select(new String[] {"orgId","payDay","courseGroupId","courseGroupName"});
		builder.sum("signupIncome", "signupIncome");
		builder.sum("signupFee", "signupFee");
		builder.sum("signupAmount", "signupAmount");
		builder.in("orgId", orgIds);
		builder.ge("payDay", DateUtil.getStrByDate(startTime));
		builder.le("payDay", DateUtil.getStrByDate(endTime));
		builder.desc("signupAmount");
		log.debug("listByDayType sql={},params={}",builder.toSql(),builder.collectConditionValue());
		return queryList(builder,TxFeeIncomeDay.class);
	}

	@Override
	public Map<Long, Long> incomeByDay(List<Long> orgIds, Date startTime, Date endTime) {
		// Both checks throw IllegalArgumentException before any SQL runs.
		Preconditions.checkArgument(CollectionUtils.isNotEmpty(orgIds),"机构不能为空");
		// startTime must be strictly before endTime, so equal instants are rejected.
		Preconditions.checkArgument(startTime != null && endTime != null && startTime.before(endTime),"时间范围错误");
		
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("orgIds", orgIds);
		// The Date objects are bound as they are rather than as strings, and BETWEEN includes both
		// bounds.
		param.put("startDate", startTime);
		param.put("endDate", endTime);
		
		// Only signup rows that pass all four flag filters are summed, giving one total_prices sum
		// per organization.
		String sql = "select SUM(total_prices) amount, org_id orgId from yunying.org_signup_info where org_id in (:orgIds) and is_del = 0 and status =0 and purchase_status = 1 and split_result = 1";
		sql = sql + " and pay_time between :startDate and :endDate";
		sql = sql +" group by org_id order by amount desc";
		return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long,Long>>() {
			@Override
			public Map<Long, Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
				// The HashMap drops the amount ordering from the SQL, and organizations with no
				// matching signups do not appear as keys.
				Map<Long,Long> map = new HashMap<Long, Long>();
				while(rs.next()){
					// A sum that is SQL NULL is stored as 0, because getLong returns 0 for NULL.
					map.put(rs.getLong("orgId"), rs.getLong("amount"));
				}
				return map;
			}
		});
	}
}
