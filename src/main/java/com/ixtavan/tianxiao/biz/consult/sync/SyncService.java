/*
 * Contract for a job that runs one synchronization pass each time sync() is called.
 */
package com.ixtavan.tianxiao.biz.consult.sync;

public interface SyncService {
    void sync();
}
