/*
 * Lifecycle contract for a unit of work: begin, then commit or rollback.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transtions;

public interface Transaction {
    void begin();

    void commit();

    void rollback();
}
