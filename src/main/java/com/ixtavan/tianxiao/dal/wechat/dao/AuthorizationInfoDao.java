/*
 * Declares data access for AuthorizationInfo records beyond the generic CommonDao operations:
 * deletes and lookups by org id or by authorizer app id, plus a batch map built from org ids.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Map;

public interface AuthorizationInfoDao extends CommonDao<AuthorizationInfo>{

	public void deleteByOrgId(Integer orgId);

	public void deleteByAuthorizerAppId(String authorizerAppId);

	public AuthorizationInfo getByOrgId(Integer orgId);

	public AuthorizationInfo getByAuthorizerAppId(String authorizerAppId);

	/**
	 * Takes Long org ids, while the single-record lookups take an Integer org id.
	 */
	public Map<Long, String> mapAppIdByorgId(List<Long> orgIds);

	public AuthorizationInfo getByOrgId(Integer orgId, boolean containDel);

}
