/*
 * Looks up task clients and servers for cluster hosts through the shared MessagingService, keyed
 * by host and port. selectEndpoint asks the Gossiper for a live address and waits while none is
 * known, then returns a pooled client for it. findLiveEndpointSize counts the live endpoints
 * gossip currently tracks.
 */
package com.ixtavan.tianxiao.sal.dis.task.connections;

import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.Gossiper;
import com.ixtavan.tianxiao.sal.dis.task.gossip.net.MessagingService;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.client.TaskClient;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.server.TaskServer;
import com.ixtavan.tianxiao.sal.task.exception.TaskBizException;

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
	
	
	public static TaskClient selectEndpoint(){
		
		InetSocketAddress selectLiveInetSocketAddress 	 = Gossiper.instance.selectLiveInetSocketAddress();
		int times = 0;
		// Retries while times is at most 5, so up to six further lookups with a 10-second sleep
		// before each, about 60 seconds in all; an interrupt stops the waiting early.
		while(selectLiveInetSocketAddress == null && times <=5 ){
			try {
				times++;
				TimeUnit.SECONDS.sleep(10);
				selectLiveInetSocketAddress  = Gossiper.instance.selectLiveInetSocketAddress();
			} catch (InterruptedException e) {
				break;
			}
		}
		// Reached with null when every retry found nothing or the wait was interrupted.
		if(selectLiveInetSocketAddress == null){
			throw new TaskBizException("can not selectLiveInetSocketAddress ");
		}
		return getTaskClient(selectLiveInetSocketAddress);
	}

	public static TaskClient getTaskClient(InetSocketAddress selectLiveInetSocketAddress) {
		return MessagingService.instance().getConnectionPool(selectLiveInetSocketAddress).getTaskClient();
	}
	
	public static int findLiveEndpointSize() {
		Set<InetSocketAddress> liveEndpoints = Gossiper.instance.getLiveEndpoints();
		return liveEndpoints.size();
	}
	
	
}
