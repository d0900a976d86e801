/*
 * Fetches the version consult record for one org by filtering on orgId and returning the single
 * match from uniqueResult.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.TxOrgVersionConsultDao;
import com.ixtavan.tianxiao.dal.activity.po.TxOrgVersionConsult;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class TxOrgVersionConsultImpl extends JdbcTemplateDaoSupport<TxOrgVersionConsult> implements TxOrgVersionConsultDao{

    @Override
    public TxOrgVersionConsult getTxOrgVersionConsultByOrgId(Long orgId) {
		SingleSqlBuilder<TxOrgVersionConsult> ssb = createSqlBuilder();
        // A null orgId goes straight into the eq filter, because no check happens here.
        ssb.eq("orgId",orgId);
        return uniqueResult(ssb);
	}
}
