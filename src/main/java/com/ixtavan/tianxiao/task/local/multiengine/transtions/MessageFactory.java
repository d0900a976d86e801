/*
 * Builds the two-phase-commit messages through static factory methods. Vote messages carry a task
 * name and parameters, ack messages carry a one-byte response code, and commit and rollback
 * messages carry the transaction id they refer to.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transtions;

import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcAckMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcCommitMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcRollbackMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcVoteMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.util.GenericsUtils;

public class MessageFactory {

    public static _2pcVoteMessage create2pcVoteMessage(String taskName,Object... params){
    	_2pcVoteMessage _2pcVoteMessage = new _2pcVoteMessage(taskName, params);
    	return _2pcVoteMessage;
    }
    
    /**
     * Only the first byte of the optional response is used, otherwise the code stays 0:
     * create2pcAckMessage() yields 0 and create2pcAckMessage((byte)1,(byte)2) yields 1.
     */
    public static _2pcAckMessage create2pcAckMessage(Byte... response){
    	byte responseCode = 0;
    	if(GenericsUtils.notNullAndEmpty(response))
    	responseCode = response[0];
    	_2pcAckMessage _2pcAckMessage = new _2pcAckMessage(responseCode);
    	return _2pcAckMessage;
    }
    
    public static _2pcCommitMessage create2pcCommitMessage(TransactionXid xid){
    	_2pcCommitMessage commitMessage = new _2pcCommitMessage();
    	// Sets the coordinator's id so receivers can match the message to its transaction.
    	commitMessage.settXid(xid);
    	return commitMessage;
    }

    public static _2pcRollbackMessage create2pcRollbackMessage(TransactionXid xid){
    	_2pcRollbackMessage rollbackMessage = new _2pcRollbackMessage();
    	rollbackMessage.settXid(xid);
    	return rollbackMessage;
    }
}
