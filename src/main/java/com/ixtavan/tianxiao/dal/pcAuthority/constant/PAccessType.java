package com.ixtavan.tianxiao.dal.pcAuthority.constant;

/**
 * What a permission row grants access to (column p_access holds desc).
 */
public enum PAccessType {
    PC_AUTH(0, "pc_auth");

    public Integer type;
    public String desc;

    PAccessType(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }
}
