package com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.dto;

public enum SignalType {

	/*
	 * 任务命令,用于从机主机片任务调用
	 */
	TASK_COMMOND(0),

	/**
	 * 服务停止, 包含slave, master
	 * 如果基于超时判断服务状态, 可以主动通知,可以省略
	 */
	SERVER_STOP(1),
	
	/**
	 * 事务投票, master向所有slave发出
	 */
	TRANS_MESSAGE_VOTE(2),
	
	/**
	 * 事务投票消息的响应, 用于表决
	 */
	TRANS_MESSAGE_ACK(3),
	
	/**
	 * 事务提交消息
	 */
	TRANS_MESSAGE_COMMIT(4),
	
	/**
	 * 事务回滚消息
	 */
	TRANS_MESSAGE_ROLLBACK(5),
	
	/**
	 * gossip协议消息体, 用于在各个成员之间广播式的传播自己的存在
	 */
	GOSSIP_MESSAGE(6);
	
	public int code;
	public String desc;
	
	/**
	 * Every constant uses this one-argument form, and codes run from 0 to 6 in declaration order.
	 */
	SignalType(int code) {
		this(code, "");
	}
	SignalType(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}
}
