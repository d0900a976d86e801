package com.ixtavan.tianxiao.sal.organization.constant;

/**
 * The kind of account a permission row belongs to (u_type of tx_account_permission): role defaults carry 0.
 */
public enum TXPermissionAccountType {
    ROLE(0, "角色"),
    CASCADE_ACCOUNT(1, "子账号");

    private final Integer code;
    private final String label;

    TXPermissionAccountType(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
