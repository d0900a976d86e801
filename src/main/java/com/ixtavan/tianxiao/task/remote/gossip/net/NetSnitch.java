/*
 * Turns gossip endpoint events into connection resets: when an endpoint is reported dead or
 * removed, it convicts that endpoint through the MessagingService singleton, closing the socket of
 * its outbound pool. Join, alive, restart and state-change events do nothing.
 */
package com.ixtavan.tianxiao.task.remote.gossip.net;

import com.ixtavan.tianxiao.task.remote.gossip.gms.ApplicationState;
import com.ixtavan.tianxiao.task.remote.gossip.gms.EndpointState;
import com.ixtavan.tianxiao.task.remote.gossip.gms.VersionedValue;

import java.net.InetSocketAddress;

public  class NetSnitch implements IEndpointStateChangeSubscriber {

    public NetSnitch() {}

    @Override
    public void onJoin(InetSocketAddress endpoint, EndpointState state) {
    }

    @Override
    public void onAlive(InetSocketAddress endpoint, EndpointState state) {}

    @Override
    public void onDead(InetSocketAddress endpoint, EndpointState state) {
        // convict creates a pool for the endpoint if it had none before closing its socket.
        MessagingService.instance().convict(endpoint);
    }

    @Override
    public void onRestart(InetSocketAddress endpoint, EndpointState state) {}

    @Override
    public void onChange(InetSocketAddress endpoint, ApplicationState state, VersionedValue value) {
    }

    @Override
    public void onRemove(InetSocketAddress endpoint) { MessagingService.instance().convict(endpoint); }
}
