/*
 * Defines one sync() operation that takes no arguments and returns nothing, for implementations to
 * carry out.
 */
package com.ixtavan.tianxiao.biz.sync;

public interface SyncPayService {

    void sync();

}
