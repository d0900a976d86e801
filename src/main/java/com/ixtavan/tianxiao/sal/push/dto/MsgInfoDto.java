/*
 * Holds one consult message in the form the app receives, built by getInstance from a stored
 * ConsultMessage. Each field is copied one to one, except the create time, which becomes a
 * primitive millisecond count.
 */
package com.ixtavan.tianxiao.sal.push.dto;

import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;

import lombok.Data;

/**
 * A message as the app receives it; content is the parsed JSON content (or the text).
 */
@Data
public class MsgInfoDto {

    private Long id;

    private Integer msgType;

    private Object content;

    private String url;

    private Integer height;

    private Integer width;

    private Integer length;

    private long senderId;

    private Integer senderRole;

    private long receiverId;

    private Integer receiverRole;

    private String tip;

    /** ms since the epoch; 0 when unset */
    private long createTime;

    /**
     * Expects a non-null message. Content is set to the stored value unchanged; no parsing happens
     * here.
     */
    public static MsgInfoDto getInstance(ConsultMessage message) {
        MsgInfoDto dto = new MsgInfoDto();
        dto.setId(message.getId());
        dto.setMsgType(message.getMsgType());
        dto.setContent(message.getContent());
        dto.setUrl(message.getUrl());
        dto.setHeight(message.getHeight());
        dto.setWidth(message.getWidth());
        dto.setLength(message.getLength());
        dto.setSenderId(message.getSenderId());
        dto.setSenderRole(message.getSenderRole());
        dto.setReceiverId(message.getReceiverId());
        dto.setReceiverRole(message.getReceiverRole());
        dto.setTip(message.getTip());
        // The null check keeps a missing create time from failing: it gives 0, while a time of
        // Date(1500) gives 1500.
        dto.setCreateTime(message.getCreateTime() == null ? 0L : message.getCreateTime().getTime());
        return dto;
    }
}
