package com.ixtavan.tianxiao.connect.route.api.model;

import com.ixtavan.tianxiao.connect.route.api.enums.MessageBizDomain;
import com.ixtavan.tianxiao.connect.route.api.enums.MsgType;

import java.io.Serializable;

import lombok.Data;

/**
 * A message sent over the long connection: its type, the business it belongs to and its body.
 */
@Data
public class TxMessage implements Serializable {

    private static final long serialVersionUID = -1865123418744853740L;

    private MsgType msgType;
    private MessageBizDomain bizDomain;
    private String body;
}
