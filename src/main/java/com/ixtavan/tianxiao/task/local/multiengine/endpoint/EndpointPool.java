/*
 * Chooses a remote task client by passing the request on to ConnectionContext, which makes the
 * choice.
 */
package com.ixtavan.tianxiao.task.local.multiengine.endpoint;

import com.ixtavan.tianxiao.task.local.connections.ConnectionContext;
import com.ixtavan.tianxiao.task.local.multiengine.transport.client.TaskClient;

public class EndpointPool {

    public static TaskClient selectEndpoint() {
        return ConnectionContext.selectEndpoint();
    }
}
