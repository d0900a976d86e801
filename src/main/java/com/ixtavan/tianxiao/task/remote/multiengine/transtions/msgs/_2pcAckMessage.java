/*
 * Ack vote a task sends back after execution, typed TRANS_MESSAGE_ACK and carrying one response
 * byte.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs;

import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.TransMessage;

/**
 * ack投票信息（task执行结果返回）
 */
public class _2pcAckMessage extends TransMessage {

	/**
	 * 是否接受指令操作
	 */
	private byte response;
	//提交成功
	public static final byte OK = 0;
	//提交拒绝，自动回滚
	public static final byte REFUSE = 1;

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

	/**
	 * Maps true to OK (0) and false to REFUSE (1); the no-argument constructor leaves response at
	 * 0, which already reads as OK.
	 */
	public static _2pcAckMessage instance(boolean isCanCommit) {
		_2pcAckMessage instance = new _2pcAckMessage(isCanCommit ? OK : REFUSE);
		return instance;
	}

}
