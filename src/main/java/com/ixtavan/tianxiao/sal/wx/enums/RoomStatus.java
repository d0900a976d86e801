package com.ixtavan.tianxiao.sal.wx.enums;

/**
 * The state of a live room against the current time; the codes are those of WxLiveRoomServiceImpl's views.
 */
public enum RoomStatus {
    NOT_BEGIN(1),
    ON_GOING(2),
    END(3);

    private final Integer code;

    RoomStatus(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
