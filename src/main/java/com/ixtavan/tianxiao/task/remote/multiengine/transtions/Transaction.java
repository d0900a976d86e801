/*
 * Contract for a transaction's begin, commit and rollback steps.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions;

public interface Transaction {

	void begin();

	void commit();

	void rollback();

}
