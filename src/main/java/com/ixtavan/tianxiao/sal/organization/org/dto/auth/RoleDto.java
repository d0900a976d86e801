/*
 * Lombok-generated data holder pairing a role's numeric id with its name.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto.auth;

import lombok.Data;

@Data
public class RoleDto {
    private Long id;
    private String roleName;
}
