/*
 * Static builders for the two-phase-commit messages: a vote from a task name and params, an ACK
 * from an optional response code, and commit and rollback messages stamped with the given
 * TransactionXid.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions;

import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcAckMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcCommitMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcRollbackMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcVoteMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.util.GenericsUtils;

public class MessageFactory {

	/**
	 * The vote is built without an xid, unlike the commit and rollback messages below.
	 */
	public static _2pcVoteMessage create2pcVoteMessage(String taskName, Object... params) {
		return new _2pcVoteMessage(taskName, params);
	}

	/**
	 * With no arguments the code stays 0; for example, create2pcAckMessage((byte) 1, (byte) 2)
	 * gives code 1, and any further codes are ignored.
	 */
	public static _2pcAckMessage create2pcAckMessage(Byte... response) {
		byte responseCode = 0;
		if (GenericsUtils.notNullAndEmpty(response)) {//如果有响应就拿第一个，正常不会有了大于一个。
			responseCode = response[0];
		}
		return new _2pcAckMessage(responseCode);
	}

	public static _2pcCommitMessage create2pcCommitMessage(TransactionXid xid) {
		_2pcCommitMessage message = new _2pcCommitMessage();
		message.settXid(xid);
		return message;
	}

	public static _2pcRollbackMessage create2pcRollbackMessage(TransactionXid xid) {
		_2pcRollbackMessage message = new _2pcRollbackMessage();
		message.settXid(xid);
		return message;
	}

}
