package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;

import lombok.Data;

/**
 * The role of a logged-in org account: the principals see all data of the org, directors and staff
 * (cascade accounts) only their own.
 */
@Data
public class AccountRoleType {
    private Integer orgId;
    private Integer cascadeId;
    private RoleType roleType;

    public boolean needDataAuthority() {
        return roleType == RoleType.CHARAGE || roleType == RoleType.EMPLOYEE;
    }
}
