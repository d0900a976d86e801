/*
 * Data-access contract for TXPermission entries, looked up by code, by a list of codes, or by one
 * or several parent codes.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.dao;

import com.ixtavan.tianxiao.dal.pcAuthority.po.TXPermission;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Set;

public interface TXPermissionDao extends CommonDao<TXPermission>{
    
    /**
     * The method name is spelled geTxPermissions and must be kept as it stands when calling it.
     */
    List<TXPermission> geTxPermissions(List<Long> codes);
    
    TXPermission getTXPermission(Long code);
    
    List<TXPermission> getByParentCode(Long parentCode);
    
    List<TXPermission> getByParentCodes(Set<Long> parentCodes);
}
