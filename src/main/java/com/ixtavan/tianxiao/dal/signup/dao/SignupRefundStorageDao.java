/*
 * Declares the data access contract for TxSignupRefundStorage rows on CommonDao, with one filtered
 * list lookup.
 */
package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.signup.po.TxSignupRefundStorage;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface SignupRefundStorageDao extends CommonDao<TxSignupRefundStorage>{

	/**
	 * productType is a Long, like the four id parameters before it.
	 */
	List<TxSignupRefundStorage> getTxSignupRefundStorage(Long orgId, Long refundId, Long storageId, Long productId, Long productType);

}
