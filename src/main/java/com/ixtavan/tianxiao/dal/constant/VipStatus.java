package com.ixtavan.tianxiao.dal.constant;

/**
 * Status of an org VIP (yunying.org_vip.status): NORMAL in force, DISABLE replaced by an upgrade. The club DAO
 * (OrgVipDaoImpl) reads VIPs in force by the NORMAL code.
 */
public enum VipStatus {
    NORMAL(0),
    DISABLE(1);

    private final int code;

    VipStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
