package com.ixtavan.tianxiao.task.remote.multiengine.endpoint.supervisor;

/**
 * 目的: 流管理中心
 */
public interface EndpointSupervisor {

	/**
	 * 目的: gossip 的初始化与启动
	 */
	void init();

	/**
	 * 目的: gossip 的停止
	 */
	void stop();
}
