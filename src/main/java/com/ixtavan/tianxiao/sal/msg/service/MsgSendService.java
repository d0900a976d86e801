/*
 * Declares a message-sending service interface with no methods of its own.
 */
package com.ixtavan.tianxiao.sal.msg.service;

public interface MsgSendService {
}
