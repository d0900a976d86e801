/*
 * Listener that reacts to thread-local changes only by logging them at info level through
 * LoggerService.
 */
package com.ixtavan.tianxiao.dev.lib.threadLocalClear;

import com.ixtavan.tianxiao.util.bean.LoggerService;

public class DefaultThreadLocalChangeListener implements ThreadLocalChangeListener {

  @Override
  public void changed(Mode mode, Thread thread, ThreadLocal<?> threadLocal, Object value) {
    // The array fills the four placeholders in order: mode, thread, thread-local, then value.
    LoggerService.info("Mode : {} thread:{} threadLocal:{} value:{}", new Object[]{mode, thread, threadLocal, value});
  }

}
