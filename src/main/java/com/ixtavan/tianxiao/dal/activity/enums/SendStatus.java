/*
 * Enumerates SMS send outcomes, each pairing an integer code with a Chinese description: -1 is
 * waiting, 0 is success, and 1 to 3 are problem cases.
 */
package com.ixtavan.tianxiao.dal.activity.enums;

public enum SendStatus {
    WAIT_TO_SEND(-1, "等待发送"),
    SEND_OK(0, "发送成功"),
    NOT_ENOUGHT_SMS(1, "短信额度不足，无法进行系统发送"),
    LOCAL_BATCH_COUNT_OVERFLOW(2, "本地发送短信数量超出建议限制"),
    SYSTEM_SEND_ERROR(3, "系统发送失败");


    SendStatus(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer getCode() {
        return code;
    }

    public Integer code;
    public String desc;
}
