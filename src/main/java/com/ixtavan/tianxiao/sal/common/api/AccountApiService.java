/*
 * Declares account lookups within an org: one account name, a name map for many accounts, an
 * avatar string and a list of org ids.
 */
package com.ixtavan.tianxiao.sal.common.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 机构账户服务查询
 */
public interface AccountApiService {
    String getCascadeAvatar(int account);
    List<Integer> getAllTxOrgIds();

    String getAccountName(Long orgId, Long account);

    /**
     * Accounts come in as Integer but the returned map is keyed by Long, so lookups into it must
     * use Long values.
     */
    Map<Long, String> getAccountNameMap(Long orgId, Collection<Integer> accounts);
}
