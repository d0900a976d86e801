package com.ixtavan.tianxiao.constant;

import lombok.Getter;

/**
 * The kind of a student balance (finance account) entry, yunying.tx_student_finance_record.op_type.
 */
@Getter
public enum StudentFiannceOpType {
    SIGNUP_PAY(1, "报名支付"),
    PAY_CANCEL(2, "取消支付"),
    QUIT_CLASS(3, "退班退费"),
    RECHARGE(4, "充值");

    private final Integer code;
    private final String name;

    StudentFiannceOpType(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    /** The type of the code, or null. */
    public static StudentFiannceOpType getByCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (StudentFiannceOpType type : values()) {
            if (type.code.intValue() == code.intValue()) {
                return type;
            }
        }
        return null;
    }
}
