/*
 * Looks up the times-card rule for an org by its orgId.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.dal.signup.dao.TxTimescardRuleDao;
import com.ixtavan.tianxiao.dal.signup.po.TxTimescardRule;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import lombok.NonNull;

import org.springframework.stereotype.Repository;

@Repository
public class TxTimescardRuleDaoImpl extends JdbcTemplateDaoSupport<TxTimescardRule> implements TxTimescardRuleDao{

	/**
	 * Passes TxTimescardRule.class to the base class constructor.
	 */
	public TxTimescardRuleDaoImpl(){
		super(TxTimescardRule.class);
	}
	@Override
	public TxTimescardRule getByOrgId(@NonNull Long orgId) {
		SingleSqlBuilder<TxTimescardRule> builder = createSqlBuilder();
		builder.eq("orgId",orgId);
		return uniqueResult(builder);
	}


}
