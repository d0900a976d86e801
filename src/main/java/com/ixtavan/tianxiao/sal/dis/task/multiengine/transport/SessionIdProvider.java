/*
 * Supplies a session id string, and the boolean tells the implementation whether to remove it.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transport;

public interface SessionIdProvider {
    public String getSessionId(boolean remove);
}
