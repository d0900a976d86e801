/*
 * Lifecycle contract for an endpoint supervisor: call init to bring the node up and stop to take
 * it down.
 */
package com.ixtavan.tianxiao.task.local.multiengine.endpoint.supervisor;

public interface EndpointSupervisor {

    void init();

    void stop();
}
