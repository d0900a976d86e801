/*
 * Exposes this node's load-balancing weight by delegating directly to TaskManager.computeWeight,
 * with no caching or adjustment.
 */
package com.ixtavan.tianxiao.task.remote.monitor;

import com.ixtavan.tianxiao.task.local.task.thread.TaskManager;

/**
 * 目的:监控本机的可供载入的资源是否是够丰富
 */
public class TaskEndpointStatus {

	/**
	 *
	 * 目的: 计算当前服务的权重,用来负载均衡
	 */
	public static double computeWeight() {
		return TaskManager.computeWeight();
	}

}
