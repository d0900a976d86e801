package com.ixtavan.tianxiao.dal.signup.constant;

/**
 * Order type of a signup purchase (yunying.org_signup_info.order_type).
 */
public enum TransferClassOrder {
    ALL(-1, "全部"),
    NORMAL_ORDER(0, "报名"),
    TRANSFER_ORDER(1, "转班"),
    RECHARGE_ORDER(2, "充值"),
    TIMESCARD_ORDER(3, "次卡");

    private final int code;
    private final String name;

    TransferClassOrder(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The name of the code; null for an unknown or null code. */
    public static String getNameByCode(Integer code) {
        if (code != null) {
            for (TransferClassOrder order : values()) {
                if (order.code == code) {
                    return order.name;
                }
            }
        }
        return null;
    }
}
