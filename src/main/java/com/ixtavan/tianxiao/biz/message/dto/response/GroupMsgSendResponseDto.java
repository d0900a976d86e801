package com.ixtavan.tianxiao.biz.message.dto.response;

import lombok.Data;

/**
 * A sent group message as listed to the org; url is the message's page with its token.
 */
@Data
public class GroupMsgSendResponseDto {

    private Long msgId;

    private String subject;

    private String content;

    private Integer receiverSize;

    private Long sendTimeStamp;

    private String sendTime;

    private String url;
}
