/*
 * Callback for thread-local values being added or removed; EMPTY holds one shared listener that
 * only logs each change.
 */
package com.ixtavan.tianxiao.dev.lib.threadLocalClear;

public interface ThreadLocalChangeListener {

  enum Mode {
    ADDED, REMOVED
  }

  ThreadLocalChangeListener EMPTY = new DefaultThreadLocalChangeListener();

  void changed(Mode mode, Thread thread, ThreadLocal<?> threadLocal, Object value);

}
