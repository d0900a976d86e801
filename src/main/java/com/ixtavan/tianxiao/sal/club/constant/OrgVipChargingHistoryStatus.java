package com.ixtavan.tianxiao.sal.club.constant;

/**
 * Status of a VIP charging history row (yunying.org_vip_charging_history.status): WAITING to be handled, HANDLED.
 */
public enum OrgVipChargingHistoryStatus {
    WAITING(0),
    HANDLED(1);

    private final int code;

    OrgVipChargingHistoryStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
