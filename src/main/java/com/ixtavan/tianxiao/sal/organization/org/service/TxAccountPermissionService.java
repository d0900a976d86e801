/*
 * Declares permission reads, checks and batch writes for accounts, scoped by org, account, role,
 * level and device or application type. The overloads of universalGetPermissions and findAuths
 * differ by argument count, and getAccountPermission's overloads differ by a List versus an
 * Integer second argument.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.ApplicationType;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxAccountPermission;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.AuthorityDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.PermissionDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.TxAccountPermissionsDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface TxAccountPermissionService {

    /**
     * This form takes no permission list; the three-argument overload takes the permissions to
     * check.
     */
    TxAccountPermissionsDto universalGetPermissions(int orgId, Integer accountId);

    /**
     * 注意,如果传入uid可能无法获取用户信息.
     *
     * @param orgId num
     * @param uid id
     * @param permissions 要校验的权限列表
     * @return 权限列表
     */
    TxAccountPermissionsDto universalGetPermissions(int orgId, Integer uid, Collection<Long> permissions);

    /**
     * Deprecated, so callers get a compiler warning.
     */
    @Deprecated
    List<PermissionDto> listAllAuthModules(Integer orgId, Integer uid, Long pid, Integer type);

    AuthorityDto findAuths(Long uid, Integer orgId, Integer type);
    /**
     * This four-argument overload adds a userId and an authOnMobile flag, both Integer.
     */
    AuthorityDto findAuths(Long opUid, Integer orgId, Integer authOnMobile, Integer userId);
    List<TxAccountPermission> getAllPByUidLevelRoleDevice(Long uid, Integer orgId, TXAccount account, Integer level, Integer roleId);
    /**
     * Same inputs as the method above, but the results are keyed by Integer.
     */
    Map<Integer, TxAccountPermission> getPMapByUidLevelRoleDevice(Long uid, Integer orgId, TXAccount account, Integer level, Integer roleId);
    /**
     * saveAll and updateAll each take a whole list in one call.
     */
    void saveAll(List<TxAccountPermission> accountPermissions);
    void updateAll(List<TxAccountPermission> accountPermissions);
    /**
     * 获取当前用户是否有对应的权限
     *
     * @param uid App帐号id
     * @param type app类型
     * @param permissionCode 权限code
     * @return
     */
    @Deprecated
    boolean hasPermission(Long uid, ApplicationType type, TXPermissionConst permissionCode);

    List<TxAccountPermission> getAccountPermission(Integer accountId, Integer accountType);

    /**
     * Takes the org id and a list of account ids, unlike the overload above, which takes one
     * account and its type.
     */
    List<TxAccountPermission> getAccountPermission(Integer orgId, List<Integer> accountId);

    boolean checkPermission(Long accountId, Integer accountType, DeviceType deviceType, Long permissionId);

    String getUniqDoorgodUrl(Long sourceAccountId, Integer authId, Integer appType, Integer TxTopic);

}
