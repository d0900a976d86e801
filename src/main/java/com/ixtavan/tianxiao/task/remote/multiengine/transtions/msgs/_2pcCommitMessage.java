/*
 * Commit instruction typed TRANS_MESSAGE_COMMIT; the coordinator wraps it in a Signal and sends it
 * one-way.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs;

import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.TransMessage;

/**
 * 提交请求
 */
public class _2pcCommitMessage extends TransMessage {

	public _2pcCommitMessage() {
		super(SignalType.TRANS_MESSAGE_COMMIT);
	}

}
