/*
 * A static entry point that hands the choice of a task client endpoint to ConnectionContext, which
 * holds the selection policy.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.endpoint;

import com.ixtavan.tianxiao.sal.dis.task.connections.ConnectionContext;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.client.TaskClient;

public class EndpointPool {

    public static TaskClient selectEndpoint() {
        return ConnectionContext.selectEndpoint();
    }
}
