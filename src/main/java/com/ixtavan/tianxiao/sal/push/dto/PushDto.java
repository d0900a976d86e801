/*
 * Bundles a consult message type, its message payload and the user it concerns for a push;
 * getInstance fills type and msg from a ConsultMessage and leaves user for the caller to set.
 */
package com.ixtavan.tianxiao.sal.push.dto;

import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;

public class PushDto {
	/** consultMsg对应的type**/
    private int type;
    private MsgInfoDto msg;
    private UserDto  user;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MsgInfoDto getMsg() {
        return msg;
    }

    public void setMsg(MsgInfoDto msg) {
        this.msg = msg;
    }

    public UserDto getUser() {
        return user;
    }

    public void setUser(UserDto user) {
        this.user = user;
    }

    /**
     * Leaves user null, so a caller that needs it must call setUser afterwards.
     */
    public static PushDto getInstance(ConsultMessage message) {
        PushDto pushDto = new PushDto();
        pushDto.setType(message.getConsultType());
        pushDto.setMsg(MsgInfoDto.getInstance(message));
        return pushDto;
    }
}
