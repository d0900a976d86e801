package com.ixtavan.tianxiao.sal.signup.constants;

import lombok.Getter;

/**
 * What a class transfer order still needs: nothing, a payment by the student, or a refund to him.
 */
@Getter
public enum TransferClassResult {
    SUCCESS(0, "转班成功"),
    NEED_PAY(1, "需补交费用"),
    NEED_REFUND(2, "需退费");

    private final Integer status;
    private final String name;

    TransferClassResult(Integer status, String name) {
        this.status = status;
        this.name = name;
    }
}
