/*
 * Declares the begin, commit and rollback steps a transaction implementation provides.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions;

public interface Transaction {
	/**
	 * 开始事务
	 */
	public void begin();
	/**
	 * 提交事务
	 */
	public void commit();
	/**
	 * 事务回滚
	 */
	public void rollback();
}
