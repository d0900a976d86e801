/*
 * Resolves task transport endpoints for remote work. Host/port configs or gossip-selected live
 * addresses become socket addresses, which are looked up through the MessagingService singleton to
 * get a task server or a pooled task client. Liveness comes from the Gossiper singleton, both for
 * picking an endpoint and for counting live ones.
 */
package com.ixtavan.tianxiao.task.remote.connections;

import com.ixtavan.tianxiao.task.local.exception.TaskBizException;
import com.ixtavan.tianxiao.task.remote.gossip.gms.Gossiper;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.client.TaskClient;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.server.TaskServer;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ConnectionContext {

    public static TaskServer getTaskServer(HostConf hostConf) {
        InetSocketAddress inetSocketAddress = new InetSocketAddress(hostConf.getHost(), hostConf.getPort());
        return MessagingService.instance().getTaskServer(inetSocketAddress);
    }

    public static TaskClient getTaskClient(HostConf hostConf) {
        InetSocketAddress inetSocketAddress = new InetSocketAddress(hostConf.getHost(), hostConf.getPort());
        return MessagingService.instance().getConnectionPool(inetSocketAddress).getTaskClient();
    }

    /**
     * Waits for gossip to report a live node. After the first miss it retries up to six times, 10
     * seconds apart (times runs 1 to 6), so a caller can block about a minute before
     * TaskBizException. An interrupt stops the waiting early and falls through to the null check.
     */
    public static TaskClient selectEndpoint() {
        InetSocketAddress selectLiveInetSocketAddress = Gossiper.instance.selectLiveInetSocketAddress();
        int times = 0;
        while (selectLiveInetSocketAddress == null && times <= 5) {
            try {
                ++times;
                TimeUnit.SECONDS.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            selectLiveInetSocketAddress = Gossiper.instance.selectLiveInetSocketAddress();
        }

        if (selectLiveInetSocketAddress == null) {
            throw new TaskBizException("can not selectLiveInetSocketAddress ");
        }

        return getTaskClient(selectLiveInetSocketAddress);
    }

    public static TaskClient getTaskClient(InetSocketAddress selectLiveInetSocketAddress) {
        return MessagingService.instance().getConnectionPool(selectLiveInetSocketAddress).getTaskClient();
    }

    public static int findLiveEndpointSize(){
        Set<InetSocketAddress> liveEndpoints = Gossiper.instance.getLiveEndpoints();
        return liveEndpoints.size();
    }


}
