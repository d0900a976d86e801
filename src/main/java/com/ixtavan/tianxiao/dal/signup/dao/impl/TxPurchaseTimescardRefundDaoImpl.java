/*
 * Reads refund records for times-card purchases. It looks up one record by org and purchase,
 * fetches a batch by purchase ids, and runs an incremental scan that pages forward either by id or
 * by creation time.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseTimescardRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescardRefund;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class TxPurchaseTimescardRefundDaoImpl extends JdbcTemplateDaoSupport<TxPurchaseTimescardRefund>
		implements TxPurchaseTimescardRefundDao {
	private static final Logger log = LoggerFactory.getLogger(TxPurchaseTimescardRefundDaoImpl.class);

	@Override
	public TxPurchaseTimescardRefund getBySignupPurchase(Long orgId, Long signupPurchaseId) {
		SingleSqlBuilder<TxPurchaseTimescardRefund> builder = createSqlBuilder();
		builder.eq("orgId", orgId);
		builder.eq("signupPurchaseId", signupPurchaseId);
		// Limits the query to one row, so if several refunds share the purchase only one is
		// returned.
		builder.setMaxSize(1);
		TxPurchaseTimescardRefund result = uniqueResult(builder);
		return result;
	}

	@Override
	public List<TxPurchaseTimescardRefund> getByPurcahseIds(Set<Long> purchaseIds) {
		SingleSqlBuilder<TxPurchaseTimescardRefund> builder = createSqlBuilder();
		builder.in("signupPurchaseId", purchaseIds);
		return queryList(builder);
	}

	@Override
	public List<TxPurchaseTimescardRefund> getOrgSignupRefundListByMinId(Long minId, Date lastDate, int maxSize, String... queryProps) {
		// maxSize must be positive, otherwise IllegalArgumentException is thrown.
		Preconditions.checkArgument(maxSize>0, "maxSize is illegal");
        SingleSqlBuilder<TxPurchaseTimescardRefund> builder = createSqlBuilder(queryProps);
        // A null or 0 minId switches to scanning by time and requires lastDate. For example, minId
        // 0 with a lastDate returns rows created strictly after it, oldest first, so rows created
        // exactly at lastDate are skipped. minId 500 returns ids above 500 in ascending order, up
        // to maxSize rows, so the largest id of one batch can be the minId for the next.
        if (minId == null || minId == 0) {
            if (lastDate == null) {
                throw new IllegalArgumentException("must have minId or lastDate");
            }
            builder.gt("createTime", lastDate);

            builder.asc("createTime");
        } else {
            builder.gt("id", minId);
            builder.asc("id");
        }
        builder.setMaxSize(maxSize);

        return queryList(builder);
    }

}
