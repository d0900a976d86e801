/*
 * Reads custom record templates from yunying.tx_custom_record_template for one organization, in
 * the same way as the key DAO. A builder query lists templates that are not soft-deleted,
 * named-parameter SQL gives the highest sort and the live count, and a builder lookup fetches one
 * live template by id.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.roster.dao.TxCustomRecordTemplateDao;
import com.ixtavan.tianxiao.dal.roster.po.TxCustomRecordTemplate;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Order;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class TxCustomRecordTemplateDaoImpl extends JdbcTemplateDaoSupport<TxCustomRecordTemplate> implements
		TxCustomRecordTemplateDao {

	public TxCustomRecordTemplateDaoImpl() {
		super(TxCustomRecordTemplate.class);
	}

	@Override
	public List<TxCustomRecordTemplate> getTemplatesByOrgId(Long orgId, Integer disable) {
		SingleSqlBuilder<TxCustomRecordTemplate> builder = this.createSqlBuilder();
		builder.eq("orgId", orgId);
		// With disable null, every template of the org that is not soft-deleted is listed, ordered
		// by disable and then by sort.
		if (null != disable) {
			builder.eq("disable", disable);
		}
		builder.eq("isdel", DeleteStatus.NORMAL.getValue());
		builder.setOrders(Lists.newArrayList(Order.asc("disable"), Order.asc("sort")));
		return this.queryList(builder);
	}

	@Override
	public int getMaxSortByOrgId(Long orgId) {
		// No isdel filter here, so the maximum includes soft-deleted templates while countByOrgId
		// does not.
		String sql = "select max(sort) from yunying.tx_custom_record_template where org_id=:orgId";
		Map<String,Object> params = Maps.newHashMap();
		params.put("orgId", orgId);
		Integer result = this.getNamedJdbcTemplate().queryForObject(sql, params, int.class);
		return result == null ? 0 : result;
	}

	@Override
	public int countByOrgId(Long orgId) {
		String sql = "select count(1) from yunying.tx_custom_record_template where org_id=:orgId and isdel=:isdel";
		Map<String,Object> params = Maps.newHashMap();
		params.put("orgId", orgId);
		params.put("isdel", DeleteStatus.NORMAL.getValue());
		Integer result = this.getNamedJdbcTemplate().queryForObject(sql, params, int.class);
		// Null is mapped to 0 so the primitive return cannot fail on unboxing.
		return result == null ? 0 : result;
	}

	@Override
	public TxCustomRecordTemplate getByTemplateId(Long templateId) {
		SingleSqlBuilder<TxCustomRecordTemplate> builder = this.createSqlBuilder();
		// A template whose isdel is not NORMAL does not match, so it is treated the same as a
		// missing id.
		builder.eq("id", templateId);
		builder.eq("isdel", DeleteStatus.NORMAL.getValue());
		return this.uniqueResult(builder);
	}

}
