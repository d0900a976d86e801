/*
 * Declares one operation that sends a message through a connect session and reports the outcome as
 * a send result.
 */
package com.ixtavan.tianxiao.connect.route.api;

import com.ixtavan.tianxiao.connect.route.api.model.TianxiaoConnectSession;
import com.ixtavan.tianxiao.connect.route.api.model.TxMessage;
import com.ixtavan.tianxiao.connect.route.api.result.ClientMessageSendResult;

public interface ClientMessageSendApi {
    ClientMessageSendResult sendMessage(TianxiaoConnectSession connSession, TxMessage txMessage);
}
