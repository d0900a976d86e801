package com.ixtavan.tianxiao.sal.organization.constant;

/**
 * Whether an account has a permission (p_type of the permission tables; 0 = usable, as
 * {@link com.ixtavan.tianxiao.dal.pcAuthority.constant.PermissionOperationType}).
 */
public enum TXPermissionHasType {
    OWN(0, "拥有"),
    LOST(1, "没有");

    private final int code;
    private final String label;

    TXPermissionHasType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
