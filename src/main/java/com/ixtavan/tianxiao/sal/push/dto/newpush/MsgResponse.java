package com.ixtavan.tianxiao.sal.push.dto.newpush;

import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.sal.push.dto.MsgInfoDto;

import lombok.Data;

/**
 * A pulled message: its consult type (MessageSource value), the message and the other party.
 */
@Data
public class MsgResponse {

    private int type;

    private MsgInfoDto msg;

    private UserResponse user;

    public static MsgResponse getInstance(ConsultMessage message) {
        MsgResponse response = new MsgResponse();
        response.setType(message.getConsultType() == null ? 0 : message.getConsultType());
        response.setMsg(MsgInfoDto.getInstance(message));
        return response;
    }
}
