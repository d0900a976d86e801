/*
 * Vote request typed TRANS_MESSAGE_VOTE; the second constructor also hands a task name and its
 * parameters to TransMessage.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs;

import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.TransMessage;

/**
 * 投票请求
 */
public class _2pcVoteMessage extends TransMessage {

	public _2pcVoteMessage() {
		super(SignalType.TRANS_MESSAGE_VOTE);
	}

	public _2pcVoteMessage(String taskName, Object... param) {
		super(SignalType.TRANS_MESSAGE_VOTE, taskName, param);
	}
}
