/*
 * Declares reads served from a local cache: an org id by alias, an org's whole config as a string
 * map, and account lookups by Integer ids.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;

import java.util.Map;

public interface WxConfigCacheService {
    Long getOrgIdByAliasFromLocalCache(String alias);

    Map<String, String> getAllOrgConfigFromLocalCache(Long orgId);

    TXAccount getTXAccountFromLocalCache(Integer txAccountId);

    Integer getTxOrgIdByNumberFromLocalCache(Integer orgNum);

    OrgSubAccount getOrgSubAccountFromLocalCache(Integer orgSubAccountId);
}
