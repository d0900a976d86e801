/*
 * Declares data access for AuthorizerInfo records on top of CommonDao: deletes and lookups by org
 * id, authorizer app id or user name, a status reset, and batch queries over Long org ids.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface AuthorizerInfoDao extends CommonDao<AuthorizerInfo> {

	void deleteByOrgId(Integer orgId);

	void deleteByAuthorizerAppId(String authorizerAppId);

	void resetOngoingStatus();

	AuthorizerInfo getByOrgId(Integer orgId);

	AuthorizerInfo getByOrgId(Integer orgId, boolean containDel);

	AuthorizerInfo getByUserName(String userName);

	AuthorizerInfo getByAuthorizerAppId(String authorizerAppId);

	/**
	 * Takes a List and returns a Map keyed by Long org id, whereas getAuthorizerInfosByOrgIds
	 * accepts any Collection.
	 */
	Map<Long, String> getExistOrgIds(List<Long> orgIds);

	List<AuthorizerInfo> getAuthorizerInfosByOrgIds(Collection<Long> orgIds);

}
