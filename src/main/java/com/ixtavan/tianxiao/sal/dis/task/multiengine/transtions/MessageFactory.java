/*
 * Static builders for the two-phase-commit messages: a vote carrying a task name and its
 * parameters, an acknowledgement carrying one response byte, and commit or rollback messages
 * stamped with the xid of the transaction being decided.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs._2pcAckMessage;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs._2pcCommitMessage;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs._2pcRollbackMessage;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs._2pcVoteMessage;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.util.GenericsUtils;

public class MessageFactory {

	public static _2pcVoteMessage create2pcVoteMessage(String taskName, Object...params) {
		return new _2pcVoteMessage(taskName, params);
	}

	public static _2pcAckMessage create2pcAckMessage(Byte...response) {
		// Only the first response value is used, so create2pcAckMessage((byte)1, (byte)2) yields
		// code 1; if the check fails, the code stays 0.
		byte responseCode = 0;
		if (GenericsUtils.notNullAndEmpty(response)) {
			responseCode = response[0];
		}
		return new _2pcAckMessage(responseCode);
	}

	public static _2pcCommitMessage create2pcCommitMessage(TransactionXid xid) {
		_2pcCommitMessage commitMessage = new _2pcCommitMessage();
		commitMessage.settXid(xid);
		
		return commitMessage;
	}

	public static _2pcRollbackMessage create2pcRollbackMessage(TransactionXid xid) {
		_2pcRollbackMessage rollbackMessage = new _2pcRollbackMessage();
		rollbackMessage.settXid(xid);
		
		return rollbackMessage;
	}
	
}
