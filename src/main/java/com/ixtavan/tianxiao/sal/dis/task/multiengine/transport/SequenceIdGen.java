/*
 * Hands out positive long ids from an atomic counter, starting at 1.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transport;

import java.util.concurrent.atomic.AtomicLong;

public class SequenceIdGen {

    private AtomicLong counter = new AtomicLong(0);

    public long genId() {
        long v = counter.incrementAndGet();
        // When the counter overflows past Long.MAX_VALUE, clearing the sign bit keeps ids
        // non-negative. For example, Long.MIN_VALUE becomes 0, which the next check skips.
        if (v < 0) {
            v = v & 0x7fffffffffffffffL;
        }
        if (v == 0) {
            return genId();
        }
        return v;
    }

}
