/*
 * Adds to the common DAO one batch lookup that fetches GoodsMembership records for a list of
 * purchase ids.
 */
package com.ixtavan.tianxiao.dal.shoukuan.dao;

import com.ixtavan.tianxiao.dal.shoukuan.po.GoodsMembership;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface GoodsMembershipDao extends CommonDao<GoodsMembership>{

	List<GoodsMembership> getByPurchaseIds(List<Long> purchaseIds);
}
