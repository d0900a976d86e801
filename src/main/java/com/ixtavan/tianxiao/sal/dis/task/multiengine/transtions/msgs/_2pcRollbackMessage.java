/*
 * Message with no fields of its own, typed TRANS_MESSAGE_ROLLBACK; the coordinator wraps it in a
 * Signal and sends it to every enlisted remote client.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.TransMessage;

public class _2pcRollbackMessage extends TransMessage {


    public _2pcRollbackMessage() {
        super(SignalType.TRANS_MESSAGE_ROLLBACK);
    }
}
