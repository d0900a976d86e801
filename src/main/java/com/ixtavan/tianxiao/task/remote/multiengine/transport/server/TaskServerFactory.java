package com.ixtavan.tianxiao.task.remote.multiengine.transport.server;

import com.ixtavan.tianxiao.task.remote.multiengine.codec.bytebuf.DefaultByteCodecFactory;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.HostConf;

public class TaskServerFactory {

    private static final TaskServerHandler handler = new TaskServerHandler();

    /**
     * A server on that address with the shared TaskServerHandler; not started yet.
     */
    public static TaskServer createTaskServer(HostConf hostConf) {
        return new TaskServer(hostConf, handler, new DefaultByteCodecFactory());
    }
}
