/*
 * Listens for gossip state changes and, when an endpoint is marked dead or removed, resets its
 * outbound connection through MessagingService.convict. All other events are ignored.
 */
package com.ixtavan.tianxiao.sal.dis.task.gossip.net;

import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.ApplicationState;
import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.EndpointState;
import com.ixtavan.tianxiao.sal.dis.task.gossip.gms.VersionedValue;

import java.net.InetSocketAddress;

public class NetSnitch implements IEndpointStateChangeSubscriber {

    @Override
    public void onChange(InetSocketAddress endpoint, ApplicationState state, VersionedValue value) {

    }

    @Override
    public void onAlive(InetSocketAddress endpoint, EndpointState state) {

    }

    @Override
    public void onDead(InetSocketAddress endpoint, EndpointState state) {
        // convict closes the endpoint's connection socket, creating a pool first if none exists
        // for that address.
        MessagingService.instance().convict(endpoint);

    }

    @Override
    public void onRestart(InetSocketAddress endpoint, EndpointState state) {

    }

    @Override
    public void onRemove(InetSocketAddress endpoint) {
        MessagingService.instance().convict(endpoint);

    }

    @Override
    public void onJoin(InetSocketAddress endpoint, EndpointState epState) {

    }

}
