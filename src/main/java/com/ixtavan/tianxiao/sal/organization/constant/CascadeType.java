package com.ixtavan.tianxiao.sal.organization.constant;

/**
 * Role of a staff (cascade) account, tx_cascade_account.account_type; codes as
 * {@link com.ixtavan.tianxiao.dal.org.constant.CampusAccountType}.
 */
public enum CascadeType {
    MANAGER(10, "主管"),
    STAFF(11, "员工");

    private final int value;
    private final String label;

    CascadeType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
