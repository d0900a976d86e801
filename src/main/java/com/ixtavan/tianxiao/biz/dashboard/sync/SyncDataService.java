/*
 * Contract for a dashboard sync job that is started with no arguments.
 */
package com.ixtavan.tianxiao.biz.dashboard.sync;

public interface SyncDataService {
	public void sync();

}
