/*
 * Contract for obtaining a session id string, given a boolean flag passed to implementations.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transport;

public interface SessionIdProvider {

  /**
   * 获取当前用户会话key
   */
  public String getSessionId(boolean isNeedCreate);
}
