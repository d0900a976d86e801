/*
 * Base type for transaction messages that adds a signal type and a transaction id to TaskPair. The
 * type-only constructor draws a new global id, while the task constructor leaves the id null until
 * settXid is called.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transtions;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.initService.BeanCache;
import com.ixtavan.tianxiao.task.local.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.XidFactory;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.XidFactoryImpl;

public abstract  class TransMessage extends TaskPair{

    private TransactionXid tXid;

    private SignalType type;


    public TransMessage(SignalType type) {
    	this.type = type;
    	this.tXid = createXid();
    }

    public TransMessage(SignalType type,String taskName, Object... param) {
        super(taskName, param);
        this.type = type;
    }

    public static TransactionXid createXid(){
    	// When BeanCache returns no XidFactory, a directly built XidFactoryImpl is used, so an id
    	// is still produced.
    	XidFactory xf = BeanCache.getBean(XidFactory.class);
    	if(xf == null ){
    		xf = new XidFactoryImpl();
    	}
    	return xf.createGlobalXid();
    }
    

	public SignalType getType() {
	        return this.type;
	    }

    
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
