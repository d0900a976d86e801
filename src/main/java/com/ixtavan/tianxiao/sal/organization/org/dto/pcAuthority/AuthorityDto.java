/*
 * Role id, role name and granted permission list, with vipName starting as an empty string rather
 * than null.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority;

import java.util.List;

import lombok.Data;

@Data
public class AuthorityDto {
    private String vipName="";
    private Long role;
    private String roleName;
    private List<PermissionDto> hasPermissions;
}
