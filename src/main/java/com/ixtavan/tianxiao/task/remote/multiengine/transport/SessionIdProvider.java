/*
 * Contract for getting a session id, creating one when asked.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transport;

public interface SessionIdProvider {
	/**
	 * 获取session
	 */
	String getSessionId(boolean create);
}
