/*
 * Implements the purchase-id batch lookup on JdbcTemplateDaoSupport: it builds a single-table
 * query for GoodsMembership and hands it to the inherited list query. @Repository lets Spring
 * manage it as a bean.
 */
package com.ixtavan.tianxiao.dal.shoukuan.dao.impl;

import com.ixtavan.tianxiao.dal.shoukuan.dao.GoodsMembershipDao;
import com.ixtavan.tianxiao.dal.shoukuan.po.GoodsMembership;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class GoodsMembershipDaoImpl extends JdbcTemplateDaoSupport<GoodsMembership> implements GoodsMembershipDao{

	public GoodsMembershipDaoImpl() {
		super(GoodsMembership.class);
	}

	@Override
	public List<GoodsMembership> getByPurchaseIds(List<Long> purchaseIds) {
		SingleSqlBuilder<GoodsMembership> builder = createSqlBuilder();
		// Keeps only records whose purchaseId is one of the given ids, so one query serves the
		// whole batch.
		builder.in("purchaseId", purchaseIds);
		return queryList(builder);
	}
}
