/*
 * Starts and stops this node's gossip membership. init builds a GossipConfig from the two host
 * properties and registers a network snitch, an endpoint snitch and a starting listener with the
 * shared Gossiper. It then calls start, which opens the messaging listener first and starts the
 * gossiper second. The starting listener publishes a LOAD of 1.0 and the WEIGHT from
 * TaskEndpointStatus as local application state. stop shuts the gossiper down and always closes
 * messaging connections, logging errors instead of throwing them. The host setters must be called
 * before init.
 */
package com.ixtavan.tianxiao.task.local.multiengine.endpoint.supervisor;

import com.ixtavan.tianxiao.task.local.gossip.config.GossipConfig;
import com.ixtavan.tianxiao.task.local.gossip.config.GossiperDescriptor;
import com.ixtavan.tianxiao.task.local.gossip.gms.ApplicationState;
import com.ixtavan.tianxiao.task.local.gossip.gms.Gossiper;
import com.ixtavan.tianxiao.task.local.gossip.gms.VersionedValue;
import com.ixtavan.tianxiao.task.local.gossip.locator.EndpointSnitch;
import com.ixtavan.tianxiao.task.local.gossip.locator.IApplicationStateStarting;
import com.ixtavan.tianxiao.task.local.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.local.gossip.net.NetSnitch;
import com.ixtavan.tianxiao.task.local.gossip.utils.FBUtilities;
import com.ixtavan.tianxiao.task.local.monitor.TaskEndpointStatus;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultEndpointSupervisor implements com.ixtavan.tianxiao.task.local.multiengine.endpoint.supervisor.EndpointSupervisor {

	/**
	 * Both hosts are read only once, inside init, when GossipConfig is built; changing them
	 * afterwards has no effect on a running gossiper.
	 */
	private String exportServerHost;
	private String serverHost;
	/**
	 * Becomes true only after start returns without an IOException.
	 */
	private AtomicBoolean isInit = new AtomicBoolean(false);

	@Override
	public void init() {
		GossipConfig gossipConfig = new GossipConfig(exportServerHost, serverHost);
		GossiperDescriptor.init(gossipConfig);
		// All three listeners are registered before start is called.
		getGossiper().register(new NetSnitch());
		getGossiper().register(new EndpointSnitch());
		getGossiper().register(new IApplicationStateStarting() {
			@Override
			public void gossiperStarting() {
				// The load value is a constant 1.0, and the weight is computed once when this
				// callback runs; this code does not refresh either value afterwards.
				getGossiper().addLocalApplicationState(ApplicationState.LOAD, VersionedValue.VersionedValueFactory.instance.load(1.0));
				getGossiper().addLocalApplicationState(ApplicationState.WEIGHT, VersionedValue.VersionedValueFactory.instance.weight(TaskEndpointStatus.computeWeight()));
			}
		});
		try {
			// The generation is the current time in whole seconds; for example, 1700000000123 ms
			// becomes 1700000000, which fits in an int because ints go up to 2147483647.
			start((int) (System.currentTimeMillis() / 1000L));
			isInit.set(true);
		} catch (IOException e) {
			// Startup failure is logged and rethrown unchecked, so init does not return normally.
			LoggerService.error("can not init server cause by :{} ", e);
			throw new IllegalStateException("can not init server", e);
		}
	}

	public void start(int generationNbr) throws IOException {
		// The messaging service starts listening before the gossiper starts.
		MessagingService.instance().listen(FBUtilities.getTaskServerAddress());
		LoggerService.info("Gossiper message service has been started...");
		LoggerService.info("Gossip starting up...");
		Gossiper.instance.start(generationNbr);
		LoggerService.info("Gossip has been started...");
	}

	public void stop() {
		try {
			stopGossip();
		} catch (IOException | InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared, so callers
			// further up can still see the interruption.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LoggerService.error("can not stop gossip cause by :{} ", e);
		}
	}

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
	 * Returns the static Gossiper instance, so every supervisor registers with and controls the
	 * same gossiper.
	 */
	public Gossiper getGossiper() {
		return Gossiper.instance;
	}
}
