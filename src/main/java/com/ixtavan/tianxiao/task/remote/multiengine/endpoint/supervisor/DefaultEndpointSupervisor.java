/*
 * Configures and runs gossip for this node. init builds a GossipConfig from the two host fields,
 * so setExportServerHost and setServerHost must be called first. It then registers the network and
 * endpoint snitches plus a starting hook that publishes local LOAD and WEIGHT states, and finally
 * calls start. start opens the message listener on the task server address before starting the
 * gossiper with a generation number. stop tears both down, closing all messaging connections even
 * if stopping the gossiper fails.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.endpoint.supervisor;

import com.ixtavan.tianxiao.task.remote.gossip.config.GossipConfig;
import com.ixtavan.tianxiao.task.remote.gossip.config.GossiperDescriptor;
import com.ixtavan.tianxiao.task.remote.gossip.gms.ApplicationState;
import com.ixtavan.tianxiao.task.remote.gossip.gms.Gossiper;
import com.ixtavan.tianxiao.task.remote.gossip.gms.VersionedValue;
import com.ixtavan.tianxiao.task.remote.gossip.locator.EndpointSnitch;
import com.ixtavan.tianxiao.task.remote.gossip.locator.IApplicationStateStarting;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.remote.gossip.net.NetSnitch;
import com.ixtavan.tianxiao.task.remote.gossip.utils.FBUtilities;
import com.ixtavan.tianxiao.task.remote.monitor.TaskEndpointStatus;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 目的: 默认管理gossip协议的数据交互类
 */
public class DefaultEndpointSupervisor implements EndpointSupervisor {
	private String exportServerHost;
	private String serverHost;
	/**
	 * Becomes true only after init's start call returns normally; nothing in this class resets it
	 * on stop.
	 */
	private AtomicBoolean isInit = new AtomicBoolean(false);

	@Override
	public void init() {
		GossipConfig gossipConfig = new GossipConfig(exportServerHost, serverHost);
		GossiperDescriptor.init(gossipConfig);
		// 注册下内置的策略
		Gossiper.instance.register(new NetSnitch());
		getGossiper().register(new EndpointSnitch());
		
		// Hook invoked through gossiperStarting: LOAD is published as a fixed 1.0, while WEIGHT is
		// computed once, at that moment, from TaskEndpointStatus.
		getGossiper().register(new IApplicationStateStarting(){

			@Override
			public void gossiperStarting() {
				getGossiper().addLocalApplicationState(ApplicationState.LOAD, 
						VersionedValue.VersionedValueFactory.instance.load(1.0));
				getGossiper().addLocalApplicationState(ApplicationState.WEIGHT,
						VersionedValue.VersionedValueFactory.instance.weight(TaskEndpointStatus.computeWeight()));
			}
			
		});
		
		try {
			// The generation number is the current epoch time in whole seconds cast to int; for
			// example, 5,999 ms gives 5.
			start((int) (System.currentTimeMillis() / 1000L));
			// Set only when start succeeds; an IOException is logged and rethrown unchecked.
			isInit.set(true);
		} catch (IOException e) {
			LoggerService.error("can not init server cause by :{} ",e);
			throw new IllegalStateException("can not init server", e);
		}
	}

	public void start(int generationNbr) throws IOException {
		/* Start listening to GossipMessages */
		MessagingService.instance().listen(FBUtilities.getTaskServerAddress());
		LoggerService.info("Gossiper message service has been started...");

		/* Start the gossip protocol */
		LoggerService.info("Gossip starting up...");
		Gossiper.instance.start(generationNbr);

		LoggerService.info("Gossip has been started...");
	}

	@Override
	public void stop() {
		try {
			stopGossip();
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared, so callers
			// further up can still see it.
			Thread.currentThread().interrupt();
			LoggerService.error("can not stop gossip cause by :{} ", e);
		} catch (IOException e) {
			LoggerService.error("can not stop gossip cause by :{} ", e);
		}
	}

	public void stopGossip() throws IOException, InterruptedException {
		try {
			Gossiper.instance.stop();
			LoggerService.info("Gossip has been stoped...");
		} finally {
			// Placed in finally so messaging connections are shut down even when Gossiper.stop
			// throws; that exception then still propagates to stop.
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

	public Gossiper getGossiper() {
		return Gossiper.instance;
	}
}
