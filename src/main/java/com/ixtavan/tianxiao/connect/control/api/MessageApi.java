/*
 * Contract for sending one message, of a given type, to a single session key.
 */
package com.ixtavan.tianxiao.connect.control.api;

import com.ixtavan.tianxiao.connect.control.api.result.MessageApiResult;

public interface MessageApi {

	MessageApiResult sendSingle(String sessionKey, String msgType);
}
