/*
 * Declares CommonDao access to UnifiedWechatAccount records keyed by org id and a master flag. It
 * offers single and batch lookups filtered by master and del status, and deletes by org id for
 * master and slave campus records. It also offers a boolean-returning reset of the org wechat
 * type.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.UnifiedWechatAccount;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface UnifiedWechatAccountDao extends CommonDao<UnifiedWechatAccount> {
    public List<UnifiedWechatAccount> listAllCampusWithAnyOneOrgInfo(Long orgId, boolean bMaster);

    public UnifiedWechatAccount findUnifiedWechatRecord(Long orgId, boolean master, Integer delStatus);

    public void deleteByOrgId(Long masterOrgId);

    public List<UnifiedWechatAccount> findUnifiedWechatRecords(Collection<Long> orgIds, boolean master, Integer delStatus);

	/**
	 * Org id is Integer here, and isInit is a nullable Boolean.
	 */
	public UnifiedWechatAccount findMasterAccountWithAnyCampusOrgId(Integer orgId, Boolean isInit);

	public void deleteSlaveCampusByOrgId(Long orgId);

	public boolean resetOrgWechatTypeIfNecessary(Integer masterOrgId);
}
