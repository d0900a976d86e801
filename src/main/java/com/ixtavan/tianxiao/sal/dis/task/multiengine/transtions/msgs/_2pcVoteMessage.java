/*
 * Message typed TRANS_MESSAGE_VOTE. The second constructor also passes a task name and parameters
 * to TransMessage, while the no-argument form passes only the type.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.TransMessage;

public class _2pcVoteMessage extends TransMessage {

    public _2pcVoteMessage() {
        super(SignalType.TRANS_MESSAGE_VOTE);
    }

    public _2pcVoteMessage(String taskName, Object... param) {
        super(SignalType.TRANS_MESSAGE_VOTE,taskName,param);
    }

}
