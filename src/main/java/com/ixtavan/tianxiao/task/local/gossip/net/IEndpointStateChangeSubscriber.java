/*
 * Callback contract for gossip endpoint events: join, a change of one application state to a
 * versioned value, alive, dead, restart and removal. Each event is keyed by the endpoint's socket
 * address, and NetSnitch implements it to reset outbound connections.
 */
package com.ixtavan.tianxiao.task.local.gossip.net;

import com.ixtavan.tianxiao.task.local.gossip.gms.ApplicationState;
import com.ixtavan.tianxiao.task.local.gossip.gms.EndpointState;
import com.ixtavan.tianxiao.task.local.gossip.gms.VersionedValue;

import java.net.InetSocketAddress;

public interface IEndpointStateChangeSubscriber {
    public void onJoin(InetSocketAddress endpoint, EndpointState epState);

    public void onChange(InetSocketAddress endpoint, ApplicationState state, VersionedValue value);

    public void onAlive(InetSocketAddress endpoint, EndpointState state);

    public void onDead(InetSocketAddress endpoint, EndpointState state);

    public void onRestart(InetSocketAddress endpoint, EndpointState state);

    /**
     * Removal passes only the address, with no endpoint state.
     */
    public void onRemove(InetSocketAddress endpoint);
}
