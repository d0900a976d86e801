/*
 * Declares the data access contract for TxPurchaseRecharge rows on CommonDao, with a status update
 * by purchase id.
 */
package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseRecharge;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface TxPurchaseRechargeDao extends CommonDao<TxPurchaseRecharge>{

	/**
	 * Same signature as OrgSignupCourseDao's two-argument updateStatusByPurchaseId, returning an
	 * int.
	 */
	int updateStatusByPurchaseId(Long signupPurchaseId, Integer status);

}
