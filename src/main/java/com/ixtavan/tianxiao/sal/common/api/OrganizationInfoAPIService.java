/*
 * Declares org account lookups by org id or by org number, plus a batch OrgInfo lookup.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;

import java.util.Collection;
import java.util.Map;

/**
 * 机构账户相关API
 */
public interface OrganizationInfoAPIService {
	OrgAccount findOrgAccountWithOrgId(Long orgId);
	OrgAccount findOrgAccountWithOrgNumber(Long orgNumber);
	/**
	 * Keys are Integer org ids while the single lookups take Long, so callers must match the map's
	 * key type.
	 */
	Map<Integer, OrgInfo> getOrgInfoMap(Collection<Integer> orgIds);
}
