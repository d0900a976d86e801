package com.ixtavan.tianxiao.biz.campus.constant;

/**
 * Type of a campus (org_sub_account.account_type).
 */
public enum CampusType {
    MASTER(1, "总校区"),
    DIRECT(2, "直营分校"),
    LEAGUE(3, "加盟分校");

    private final Integer code;
    private final String label;

    CampusType(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /** Whether a campus may be added with this type: a branch type (direct or league), not the master. */
    public static boolean isTypeValid(Integer code) {
        return DIRECT.code.equals(code) || LEAGUE.code.equals(code);
    }
}
