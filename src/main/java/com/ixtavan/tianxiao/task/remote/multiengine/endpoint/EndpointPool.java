/*
 * Static entry for picking a remote TaskClient; ConnectionContext.selectEndpoint makes the whole
 * selection, and its result is returned unchanged.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.endpoint;

import com.ixtavan.tianxiao.task.remote.connections.ConnectionContext;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.client.TaskClient;

/**
 * 目的: 选取一个远程服务的入口点
 */
public class EndpointPool {

	/**
	 *
	 * 目的: 选取一个远程服务的入口点
	 */
	public static TaskClient selectEndpoint(){
		return ConnectionContext.selectEndpoint();
	}
}
