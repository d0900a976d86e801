/*
 * Declares one no-argument sync operation; what it synchronizes is left to implementations.
 */
package com.ixtavan.tianxiao.biz.erp.sync;

public interface SyncErpService {
    void sync();
}
