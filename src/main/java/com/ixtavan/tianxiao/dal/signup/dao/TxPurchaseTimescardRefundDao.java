/*
 * Declares the data access contract for TxPurchaseTimescardRefund rows on CommonDao. It looks them
 * up by one signup purchase within an org, by a Set of purchase ids, or in batches after a minimum
 * id and date.
 */
package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescardRefund;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface TxPurchaseTimescardRefundDao extends CommonDao<TxPurchaseTimescardRefund>{

	TxPurchaseTimescardRefund getBySignupPurchase(Long orgId, Long signupPurchaseId);
	
	List<TxPurchaseTimescardRefund> getByPurcahseIds(Set<Long> purchaseIds);

	/**
	 * maxSize is a primitive int, and queryProps is varargs, so callers may pass none.
	 */
	List<TxPurchaseTimescardRefund> getOrgSignupRefundListByMinId(Long minId, Date lastDate, int maxSize,String... queryProps);
}
