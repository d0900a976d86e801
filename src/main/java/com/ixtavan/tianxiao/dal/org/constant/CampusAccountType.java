package com.ixtavan.tianxiao.dal.org.constant;

/**
 * Role of an org account: the principals of the master and slave campuses and the staff sub-accounts
 * (tx_cascade_account.account_type). Codes as {@link com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType}, which
 * 020, 032 and 062 compare account types with; DIRECTOR and STAFF are also the cascade roles of
 * {@link com.ixtavan.tianxiao.dal.push.constant.MsgUserRole}.
 */
public enum CampusAccountType {
    MASTER_PRINCIPAL(1, "总校校长"),
    SLAVE_PRINCIPAL(2, "分校校长"),
    DIRECTOR(3, "主管"),
    STAFF(4, "员工");

    private final Integer code;
    private final String label;

    CampusAccountType(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /** The type with this code, or null. */
    public static CampusAccountType getTypeByCode(Integer code) {
        if (code != null) {
            for (CampusAccountType type : values()) {
                if (type.code.intValue() == code.intValue()) {
                    return type;
                }
            }
        }
        return null;
    }

    /** The label of the type with this code, or null. */
    public static String getLabelByCode(Integer code) {
        CampusAccountType type = getTypeByCode(code);
        return type == null ? null : type.label;
    }
}
