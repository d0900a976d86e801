/*
 * Declares lookups of TXPermission records as maps keyed by id or code, as ordered lists or
 * singly, plus a batch save.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.pcAuthority.po.TXPermission;
import com.ixtavan.tianxiao.sal.organization.org.dto.auth.PcAccountCanSettingPermission;

import java.util.List;
import java.util.Map;

public interface TXPermissionService {
    /**
     * Keys are Integer ids, whereas the code map and getTXPermissionsMap use Long keys.
     */
    Map<Integer, TXPermission> getAllTXPermissionsIDMap();
    
    Map<Long, TXPermission> getAllTXPermissionsCodeMap();

    Map<Long, TXPermission> getTXPermissionsMap(List<Long> ids);

    /**
     * 按照传入权限id列表的顺序返回结果
     * @param ids
     * @return
     */
    List<TXPermission> getTXPermissionsList(List<Long> ids);

    void saveAll(List<TXPermission> permissions);

    /**
     * Takes a list of Integer pids.
     */
    List<TXPermission> getAllByPid(List<Integer> pid);

    TXPermission getTXPermission(Long id);

    /**
     * 获取管理员所有权限，包括已授权和未授权
     *
     * @return
     */
    List<PcAccountCanSettingPermission> listPcAccountAllAuth(Integer orgId);
}
