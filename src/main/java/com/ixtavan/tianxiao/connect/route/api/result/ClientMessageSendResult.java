package com.ixtavan.tianxiao.connect.route.api.result;

/**
 * Outcome of sending a message to a connected client.
 */
public class ClientMessageSendResult extends BaseResult {

    private static final long serialVersionUID = -3004563187826467309L;
}
