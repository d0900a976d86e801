/*
 * Data-access contract for Permission rows, with a query for one role's permissions under a given
 * access value.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.dao;

import com.ixtavan.tianxiao.dal.pcAuthority.po.Permission;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface PermissionDao extends CommonDao<Permission> {
    
    public List<Permission> findPermissionWithRoleType(Long roleType, String accessPMasterEnum);
}
