package com.ixtavan.tianxiao.sal.card.enums;

import lombok.Getter;

/**
 * The status of a times card as shown to the org: not started, in use, ended.
 */
@Getter
public enum CardStatus {
    UN_START(0, "未开始"),
    NORMAL(1, "正常"),
    END(2, "已结束");

    private final int code;
    private final String desc;

    CardStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
