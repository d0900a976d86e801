/*
 * Data-access contract for TxRolePermission entries, filtered by role type and VIP level, and
 * optionally narrowed by module id or by a collection of permission codes.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.dao;

import com.ixtavan.tianxiao.dal.pcAuthority.po.TxRolePermission;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface TxRolePermissionDao extends CommonDao<TxRolePermission>{
    /**
     * Overload that also narrows the result to one module.
     */
    public List<TxRolePermission> getTxRolePermissionsByVipLevelAndRole(Integer roleType, Integer vipLevel, Integer moduleId);
    
    public List<TxRolePermission> getTxRolePermissionsByVipLevelAndRole(Integer roleType, Integer vipLevel);
    
    public List<TxRolePermission> getTxRolePermissionsByCodes(Integer roleType,Integer vipLevel,Collection<Long> codes);
}
