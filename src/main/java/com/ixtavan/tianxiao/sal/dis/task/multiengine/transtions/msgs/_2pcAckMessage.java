/*
 * Carries a participant's reply to a vote, typed TRANS_MESSAGE_ACK. The response byte is OK (0) or
 * REFUSE (1), and instance maps true to OK and false to REFUSE. The no-argument constructor leaves
 * response at 0, which reads as OK.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.TransMessage;

public class _2pcAckMessage extends TransMessage {

    public static final byte OK=0;
    public static final byte REFUSE=1;

    private byte response;

    public _2pcAckMessage() {
        super(SignalType.TRANS_MESSAGE_ACK);
    }

    public _2pcAckMessage(byte response) {
        this();
        this.response = response;
    }

    public byte getResponse() {
        return response;
    }

    public void setResponse(byte response) {
        this.response = response;
    }

    public static _2pcAckMessage instance(boolean isCanCommit){
        _2pcAckMessage instance = new _2pcAckMessage(isCanCommit ? _2pcAckMessage.OK : _2pcAckMessage.REFUSE);
        return instance;
    }
}
