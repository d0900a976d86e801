/*
 * Message with no fields of its own, typed TRANS_MESSAGE_COMMIT; the coordinator wraps it in a
 * Signal and sends one per distinct host.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.TransMessage;

public class _2pcCommitMessage extends TransMessage {

    public _2pcCommitMessage() {
        super(SignalType.TRANS_MESSAGE_COMMIT);
    }


}
