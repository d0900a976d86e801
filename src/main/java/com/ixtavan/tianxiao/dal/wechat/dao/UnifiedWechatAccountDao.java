package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.UnifiedWechatAccount;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

/**
 * Data access for unified accounts that link master and campus orgs.
 */
public interface UnifiedWechatAccountDao extends CommonDao<UnifiedWechatAccount> {
    /**
     * bMaster selects whether orgId is matched as a master or as a campus.
     */
    public List<UnifiedWechatAccount> listAllCampusWithAnyOneOrgInfo(Long orgId, boolean bMaster);

    public UnifiedWechatAccount findUnifiedWechatRecord(Long orgId, boolean master, Integer wechatType);

    public void deleteByOrgId(Long orgId);

    /**
     * Batch form of findUnifiedWechatRecord over many org ids.
     */
    public List<UnifiedWechatAccount> findUnifiedWechatRecords(Collection<Long> collection, boolean master, Integer wechatType);

	/**
	 * Org id is Integer here, and containDel is a nullable Boolean.
	 */
	public UnifiedWechatAccount findMasterAccountWithAnyCampusOrgId(Integer orgId, Boolean containDel);

	public void deleteSlaveCampusByOrgId(Long orgId);

	/**
	 * Returns a boolean outcome instead of void, unlike the delete methods.
	 */
	public boolean resetOrgWechatTypeIfNecessary(Integer orgId);
}
