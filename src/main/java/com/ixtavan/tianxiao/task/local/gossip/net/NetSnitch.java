/*
 * Gossip subscriber that reacts only to an endpoint going dead or being removed. It has
 * MessagingService reset that endpoint's outbound pool and ignores join, change, alive and restart
 * events.
 */
package com.ixtavan.tianxiao.task.local.gossip.net;

import com.ixtavan.tianxiao.task.local.gossip.gms.ApplicationState;
import com.ixtavan.tianxiao.task.local.gossip.gms.EndpointState;
import com.ixtavan.tianxiao.task.local.gossip.gms.VersionedValue;

import java.net.InetSocketAddress;

public class NetSnitch implements IEndpointStateChangeSubscriber {
    @Override
    public void onJoin(InetSocketAddress endpoint, EndpointState epState) {
    }


    @Override
    public void onChange(InetSocketAddress endpoint, ApplicationState state, VersionedValue value) {
    }

    @Override
    public void onAlive(InetSocketAddress endpoint, EndpointState state) {
    }

    @Override
    public void onDead(InetSocketAddress endpoint, EndpointState state) {
        // convict closes the socket of this endpoint's pool, creating the pool first if none
        // exists yet.
        MessagingService.instance().convict(endpoint);
    }

    @Override
    public void onRestart(InetSocketAddress endpoint, EndpointState state) {
    }


    @Override
    public void onRemove(InetSocketAddress endpoint) {
        // Removal is handled like death, so a removed endpoint's connection is closed too.
        MessagingService.instance().convict(endpoint);
    }
}
