/*
 * Finds the newest points exchange rule for one client and points type: the shared SQL builder
 * filters on both, sorts by creation time descending and caps the query at one row.
 */
package com.ixtavan.tianxiao.points.dal.sys.dao.impl;

import com.ixtavan.tianxiao.points.dal.sys.dao.PointsExchangeRuleDao;
import com.ixtavan.tianxiao.points.dal.sys.po.PointsExchangeRule;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Repository;

@Repository
public class PointsExchangeRuleDaoImpl extends JdbcTemplateDaoSupport<PointsExchangeRule>
		implements PointsExchangeRuleDao {

	@Override
	public PointsExchangeRule getLastestRule(long clientId, int pointsType) {

		SingleSqlBuilder<PointsExchangeRule> builder = createSqlBuilder();
		builder.eq("clientId", clientId);
		builder.eq("pointsType", pointsType);
		builder.desc("createTime");
		// The row cap means uniqueResult sees at most one row, and that row is the most recently
		// created one.
		builder.setMaxSize(NumberUtils.INTEGER_ONE);
		return uniqueResult(builder);
	}
}
