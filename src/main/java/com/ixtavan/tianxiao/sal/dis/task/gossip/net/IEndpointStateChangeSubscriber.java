package com.ixtavan.tianxiao.sal.dis.task.gossip.net;

import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.ApplicationState;
import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.EndpointState;
import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.VersionedValue;

import java.net.InetSocketAddress;

/**
 * Gossip endpoint lifecycle callbacks. Implementations that need only some events leave the others
 * empty, as NetSnitch does.
 */
public interface IEndpointStateChangeSubscriber {
    /*
     * Use this method to notify the subscriber that the endpoint has changed
     * state
     *
     * param endpoint the endpoint whose state has changed
     * param state the application state that changed
     * param value the new value of that state
     */
    public void onChange(InetSocketAddress endpoint, ApplicationState state, VersionedValue value);

    public void onAlive(InetSocketAddress endpoint, EndpointState state);

    public void onDead(InetSocketAddress endpoint, EndpointState state);

    public void onRestart(InetSocketAddress endpoint, EndpointState state);

    public void onRemove(InetSocketAddress endpoint);

    public void onJoin(InetSocketAddress endpoint, EndpointState epState);
}
