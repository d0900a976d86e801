/*
 * Resolves task transport endpoints. A HostConf or a socket address becomes an InetSocketAddress,
 * which is looked up through the MessagingService singleton to get either a TaskServer or a
 * TaskClient from that address's connection pool. selectEndpoint asks the Gossiper singleton for a
 * live node and waits and retries before giving up. findLiveEndpointSize reports how many
 * endpoints the gossip view currently holds as live.
 */
package com.ixtavan.tianxiao.task.local.connections;

import com.ixtavan.tianxiao.task.local.exception.TaskBizException;
import com.ixtavan.tianxiao.task.local.gossip.gms.Gossiper;
import com.ixtavan.tianxiao.task.local.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.local.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.task.local.multiengine.transport.client.TaskClient;
import com.ixtavan.tianxiao.task.local.multiengine.transport.server.TaskServer;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ConnectionContext {

  public static TaskServer getTaskServer(HostConf hostConf){
    // Same address building as getTaskClient, but this returns the server registered for the
    // address instead of a pooled client.
    InetSocketAddress inetSocketAddress = new InetSocketAddress(hostConf.getHost(), hostConf.getPort());
    return MessagingService.instance().getTaskServer(inetSocketAddress);
  }

  public static TaskClient getTaskClient(HostConf hostConf){
    InetSocketAddress inetSocketAddress = new InetSocketAddress(hostConf.getHost(), hostConf.getPort());
    return MessagingService.instance().getConnectionPool(inetSocketAddress).getTaskClient();
  }

  /**
   * 选择一个在线节点并从连接池获取其 client，
   * 没有在线节点时每 10 秒重试一次，仍找不到则抛出异常
   */
  public static TaskClient selectEndpoint(  ){

    InetSocketAddress selectLiveInetSocketAddress = Gossiper.instance.selectLiveInetSocketAddress();
    int times=0;
    // The loop runs while no address is found and times is at most 5, so the first try is followed
    // by up to six more, which is about 60 seconds of sleeping before failing.
    while (selectLiveInetSocketAddress ==null && times <=5){
      try {
        times++;
        TimeUnit.SECONDS.sleep(10);
        selectLiveInetSocketAddress = Gossiper.instance.selectLiveInetSocketAddress();
      } catch (InterruptedException e) {
        // An interrupt stops the waiting at once; the address is then still null, so the exception
        // below is thrown.
        break;
      }

    }
    if (selectLiveInetSocketAddress == null){
      throw new TaskBizException("can not selectLiveInetSocketAddress ");
    }
    return  getTaskClient(selectLiveInetSocketAddress);

  }

  /**
   * 从连接池获取一个 client
   */
  public static TaskClient  getTaskClient(InetSocketAddress selectLiveInetSocketAddress){
    return MessagingService.instance().getConnectionPool(selectLiveInetSocketAddress).getTaskClient();
  }


  /**
   * 返回 当前 在线节点数量
   */
  public static int findLiveEndpointSize(){
  Set<InetSocketAddress> liveEndpoints = Gossiper.instance.getLiveEndpoints();
  return liveEndpoints.size();
  }
}
