/*
 * Declares a contract, with no behaviour of its own, to store permission requests, list
 * permissions filtered by several criteria, set up permissions for roles in an organization and
 * fetch one user's authorities.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.AuthorityDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.PermissionDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.PermissionRequest;

import java.util.List;

public interface TXAuthPermissionService {

    public void savePermissions(List<PermissionRequest> permissions);

    /**
     * The organization id is a String here, while the other methods take it as a Long.
     */
    public List<PermissionDto> findPermissions(Integer type, Integer status, Long roleId, String orgId);

    public void initRolePermission(Long orgId, List<Long> roleIds);

    public AuthorityDto findAuths(Long userId, Long orgId, Integer type);

}
