/*
 * Brings the gossip layer up and down for this node. init builds a GossipConfig from the two
 * hosts, so setExportServerHost and setServerHost must be called before init. It then registers a
 * net snitch, an endpoint snitch and a starting hook with the shared Gossiper.instance. Finally it
 * opens the message listener and starts gossip. The starting hook seeds the local LOAD state at
 * 1.0 and the WEIGHT state from TaskEndpointStatus.computeWeight. stop halts gossip and, in every
 * case, closes all messaging connections; Gossiper and MessagingService are process-wide
 * singletons shared by every supervisor instance.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.endpoint.supervisor;

import com.ixtavan.tianxiao.sal.dis.task.gossip.config.GossipConfig;
import com.ixtavan.tianxiao.sal.dis.task.gossip.config.GossiperDescriptor;
import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.ApplicationState;
import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.Gossiper;
import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.VersionedValue;
import com.ixtavan.tianxiao.sal.dis.task.gossip.locator.EndpointSnitch;
import com.ixtavan.tianxiao.sal.dis.task.gossip.locator.IApplicationStateStarting;
import com.ixtavan.tianxiao.sal.dis.task.gossip.net.MessagingService;
import com.ixtavan.tianxiao.sal.dis.task.gossip.net.NetSnitch;
import com.ixtavan.tianxiao.sal.dis.task.gossip.utils.FBUtilities;
import com.ixtavan.tianxiao.sal.dis.task.monitor.TaskEndpointStatus;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultEndpointSupervisor implements EndpointSupervisor {

    private String exportServerHost; //用于给Gossiper通信的地址
    private String serverHost; //用于给其他应用连接的地址

    private AtomicBoolean isInit = new AtomicBoolean(false);

    @Override
    public void init() {

        // Both hosts are read at this point, so values set after init have no effect on the
        // config.
        GossipConfig gossipConfig = new GossipConfig(exportServerHost, serverHost);
        GossiperDescriptor.init(gossipConfig);

        // getGossiper returns this same Gossiper.instance, so all three registrations go to one
        // shared object.
        Gossiper.instance.register(new NetSnitch());

        //注册gossip 可以存储的工作状态：均衡策略需要的东西
        getGossiper().register(new EndpointSnitch());

        // The hook is registered before start is called, so its callback is already in place when
        // gossip begins.
        getGossiper().register(new IApplicationStateStarting() {

            @Override
            public void gossiperStarting() {

                //设置load的初始值，在调用start之前
                getGossiper().addLocalApplicationState(ApplicationState.LOAD,
                        VersionedValue.VersionedValueFactory.instance.load(1.0));

                //计算权重
                getGossiper().addLocalApplicationState(ApplicationState.WEIGHT,
                        VersionedValue.VersionedValueFactory.instance.weight(TaskEndpointStatus.computeWeight()));
            }
        });

        try {
            // The generation number is the clock in whole seconds, cast to int. For example,
            // 1,700,000,000,000 ms becomes 1,700,000,000, which is below Integer.MAX_VALUE
            // (2,147,483,647). A later restart yields a larger value.
            start((int) (System.currentTimeMillis() / 1000));
            // isInit becomes true only if listening and gossip start both succeed; an IOException
            // leaves it false, is logged and is rethrown unchecked.
            isInit.set(true);
        } catch (IOException e) {
            LoggerService.error("can not init server cause by :{} ", e);
            throw new IllegalStateException("can not init server", e);
        }
    }

    /**
     * The listener is opened before gossip starts. If listen throws, Gossiper.start is never
     * reached and the IOException goes to the caller.
     */
    public void start(int generationNbr) throws IOException {
        //启动gossip servername gossip地址
        MessagingService.instance().listen(FBUtilities.getTaskServerAddress());
        LoggerService.info("Gossiper message service has been started...");
        LoggerService.info("Gossip starting up...");

        Gossiper.instance.start(generationNbr);
        LoggerService.info("Gossip has been started...");
    }

    @Override
    public void stop() {
        // Exceptions from stopping are logged and swallowed, so callers of stop are never told it
        // failed.
        try {
            stopGossip();
        } catch (IOException | InterruptedException e) {
            // The interrupt is swallowed here, so the thread's interrupt flag is set again for
            // code further up the stack.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LoggerService.error("can not stop gossip cause by :{} ", e);
        }
    }

    /**
     * The finally block closes connections even when Gossiper.stop throws. An exception from
     * shutdownAllConnections would replace one from stop.
     */
    public void stopGossip() throws IOException, InterruptedException {
        try {
            Gossiper.instance.stop();
            LoggerService.info("Gossip has been stoped...");
        } finally {
            MessagingService.instance().shutdownAllConnections();
            LoggerService.info("All Gossiper connection has been closed...");
        }
    }

    public String getExportServerHost() {
        return exportServerHost;
    }

    public void setExportServerHost(String exportServerHost) {
        this.exportServerHost = exportServerHost;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    /**
     * The same singleton is returned for every supervisor instance.
     */
    public Gossiper getGossiper() {
        return Gossiper.instance;
    }
}
