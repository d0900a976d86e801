/*
 * Rollback instruction typed TRANS_MESSAGE_ROLLBACK; the coordinator wraps it in a Signal and
 * sends it one-way.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs;

import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.TransMessage;

/**
 * 事务回滚指令
 */
public class _2pcRollbackMessage extends TransMessage {

	public _2pcRollbackMessage() {
		super(SignalType.TRANS_MESSAGE_ROLLBACK);
	}

}
