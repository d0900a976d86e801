/*
 * Two-step lifecycle contract: init brings the endpoint up and stop brings it down.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.endpoint.supervisor;

public interface EndpointSupervisor {

    void init();

    void stop();
}
