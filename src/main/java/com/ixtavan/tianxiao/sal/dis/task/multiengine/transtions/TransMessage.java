/*
 * Abstract base for transaction messages, adding a signal type and a transaction xid to TaskPair.
 * The type-only constructor draws a fresh global xid through createXid, while the task-name
 * constructor sets none, so tXid stays null until settXid is called.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.XidFactory;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.XidFactoryImpl;
import com.ixtavan.tianxiao.sal.task.common.TaskPair;
import com.ixtavan.tianxiao.sal.task.initService.BeanCache;

public abstract class TransMessage extends TaskPair {
	
	//事务的xid
	private TransactionXid tXid;
	//消息的种类
	private SignalType type;
	
	public TransMessage(SignalType type) {
		this.type = type;
		this.tXid = createXid();
	}
	
	public TransMessage(SignalType type, String taskName, Object...param) {
		super(taskName, param);
		this.type = type;
	}
	
	/**
	 * 产生一个xid
	 */
	public static TransactionXid createXid() {
		XidFactory xf = BeanCache.getBean(XidFactory.class);
		// Falls back to a directly built XidFactoryImpl when no XidFactory bean is found in
		// BeanCache.
		if(xf == null) {
			xf = new XidFactoryImpl();
		}
		return xf.createGlobalXid();
	}
	
	
	public SignalType getType() {
		return type;
	}
	/**
	 * Returns this so calls can be chained.
	 */
	public TransMessage setType(SignalType type) {
		this.type = type;
		return this;
	}
	public TransactionXid gettXid() {
		return tXid;
	}
	public void settXid(TransactionXid tXid) {
		this.tXid = tXid;
	}
	
}
