/*
 * A task pair that also carries a signal type and a transaction xid. The type-only constructor
 * creates a new global xid at once. The task constructor leaves the xid null until settXid is
 * called.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.initService.BeanCache;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.XidFactory;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.XidFactoryImpl;

public abstract class TransMessage extends TaskPair {

	private TransactionXid tXid;

	private SignalType type;

	public TransMessage(SignalType type) {
		this.type = type;
		this.tXid = createXid();
	}

	public TransMessage(SignalType type, String taskName, Object... param) {
		super(taskName, param);
		this.type = type;
	}

	public static TransactionXid createXid() {
		XidFactory xf = BeanCache.getBean(XidFactory.class);
		// When the bean cache holds no XidFactory, a new XidFactoryImpl is used, so createXid
		// still returns an xid.
		if (xf == null) {
			xf = new XidFactoryImpl();
		}
		return xf.createGlobalXid();
	}

	public SignalType getType() {
		return type;
	}

	/**
	 * Returns this so that calls can be chained.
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
