/*
 * Hands out strictly positive long ids from a shared atomic counter and skips zero when the
 * counter wraps.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transport;

import java.util.concurrent.atomic.AtomicLong;

public class SequenceIdGen {

  private AtomicLong counter = new AtomicLong(0);

  public long genId() {
    long v = counter.incrementAndGet();
    // After wrapping, incrementAndGet returns Long.MIN_VALUE, and masking it gives 0, which the
    // recursion below skips; the next call gives MIN_VALUE+1, masked to 1.
    if (v < 0) {
      v &= Long.MAX_VALUE;
    }
    if (v == 0) {
      return genId();
    } else {
      return v;
    }
  }
}
