/*
 * Declares the data access contract for TxTimescardRule rows on CommonDao, with one lookup by org.
 */
package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.TxTimescardRule;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TxTimescardRuleDao extends CommonDao<TxTimescardRule>{

	/**
	 * Returns a single rule rather than a list for the org.
	 */
	TxTimescardRule getByOrgId(Long orgId);
}
