package com.ixtavan.tianxiao.biz.campus.dto;

import lombok.Data;

/**
 * One role a login may act as in a campus: the campus principal (cascadeId 0) or a staff account.
 */
@Data
public class AccountRoleDto {
    private String avatar;
    private String campusName;
    private String username;
    private String roleName;
    private String mobile;
    private Integer orgNumber;
    private Integer cascadeId;
}
