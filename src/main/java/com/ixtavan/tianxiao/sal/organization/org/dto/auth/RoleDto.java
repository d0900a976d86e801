package com.ixtavan.tianxiao.sal.organization.org.dto.auth;

/**
 * Pairs a role's id with its name.
 */
public class RoleDto {
    private Long id;
    private String roleName;
}
