/*
 * Data-access contract for organisation finance accounts, declaring batch sums over id lists and
 * single-account lookups by organisation id.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccount;

import java.util.List;
import java.util.Map;

public interface OrgFinanceAccountDao {
	Map<Long, Double> getcashPurchaseSum(List<Long> orgIdList);

	OrgFinanceAccount getByOrgId(Long orgId, String... fields);
}
