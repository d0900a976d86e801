/*
 * Reads custom record keys from yunying.tx_custom_record_key for one organization and template. It
 * returns a filtered, ordered list through the SQL builder, and uses named-parameter SQL for the
 * highest sort value and for a count of keys that are not soft-deleted.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.roster.dao.TxCustomRecordKeyDao;
import com.ixtavan.tianxiao.dal.roster.po.TxCustomRecordKey;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Order;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class TxCustomRecordKeyDaoImpl extends JdbcTemplateDaoSupport<TxCustomRecordKey> implements
		TxCustomRecordKeyDao {

	public TxCustomRecordKeyDaoImpl() {
		super(TxCustomRecordKey.class);
	}

	@Override
	public List<TxCustomRecordKey> getKeysByOrgId(Long orgId, Long templateId, Integer disable) {
		SingleSqlBuilder<TxCustomRecordKey> builder = this.createSqlBuilder();
		builder.eq("orgId", orgId);
		builder.eq("templateId", templateId);
		// A null disable skips this filter, so keys of every disable value are returned;
		// soft-deleted rows are still excluded below.
		if (null != disable) {
			builder.eq("disable", disable);
		}
		builder.eq("isdel", DeleteStatus.NORMAL.getValue());
		// Lower disable values come first, and keys within each disable value follow ascending
		// sort.
		builder.setOrders(Lists.newArrayList(Order.asc("disable"), Order.asc("sort")));
		return this.queryList(builder);
	}

	@Override
	public int getMaxSortByOrgId(Long orgId, Long templateId) {
		// Unlike countByOrgId, this query has no isdel condition, so soft-deleted keys still count
		// toward the maximum.
		String sql = "select max(sort) from yunying.tx_custom_record_key where org_id=:orgId and template_id=:templateId";
		Map<String,Object> params = Maps.newHashMap();
		params.put("orgId", orgId);
		params.put("templateId", templateId);
		Integer result = this.getNamedJdbcTemplate().queryForObject(sql, params, int.class);
		// A null result is returned as 0 rather than unboxed, so the int return never throws here.
		return result == null ? 0 : result;
	}

	@Override
	public int countByOrgId(Long orgId, Long templateId) {
		String sql = "select count(1) from yunying.tx_custom_record_key where org_id=:orgId and template_id=:templateId and isdel=:isdel";
		Map<String,Object> params = Maps.newHashMap();
		params.put("orgId", orgId);
		params.put("templateId", templateId);
		params.put("isdel", DeleteStatus.NORMAL.getValue());
		Integer result = this.getNamedJdbcTemplate().queryForObject(sql, params, int.class);
		return result == null ? 0 : result;
	}

}
