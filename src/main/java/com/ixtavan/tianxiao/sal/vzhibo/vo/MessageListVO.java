package com.ixtavan.tianxiao.sal.vzhibo.vo;

import java.util.List;

import lombok.Data;

/** A page of messages and the number of messages of the area. */
@Data
public class MessageListVO {

    private List<MessageVO> messages;

    private long total;
}
