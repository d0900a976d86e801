/*
 * Subscribes to endpoint state changes and only logs them at info level. Each callback logs the
 * endpoint address, and onChange also logs the changed application state and its new value. No
 * state is kept and nothing is passed on, so registering it has no effect beyond the log lines.
 */
package com.ixtavan.tianxiao.task.remote.gossip.locator;

import com.ixtavan.tianxiao.task.remote.gossip.gms.ApplicationState;
import com.ixtavan.tianxiao.task.remote.gossip.gms.EndpointState;
import com.ixtavan.tianxiao.task.remote.gossip.gms.VersionedValue;
import com.ixtavan.tianxiao.task.remote.gossip.net.IEndpointStateChangeSubscriber;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.net.InetSocketAddress;

public class EndpointSnitch implements IEndpointStateChangeSubscriber {

    @Override
    public void onAlive(InetSocketAddress endPoint, EndpointState state) {
        LoggerService.info("onAlive!{}", endPoint);
    }

    /**
     * Only this callback receives the specific application state and value rather than a whole
     * EndpointState.
     */
    @Override
    public void onChange(InetSocketAddress endPoint, ApplicationState applicationState, VersionedValue value) {
        LoggerService.info("onChange!{} applicationState:{} and value is:{} ", endPoint, applicationState, value);
    }

    @Override
    public void onDead(InetSocketAddress endPoint, EndpointState state) {
        LoggerService.info("onDead!{}", endPoint);
    }

    @Override
    public void onJoin(InetSocketAddress endPoint, EndpointState epState) {
        LoggerService.info("onJoin!{}", endPoint);
    }

    @Override
    public void onRemove(InetSocketAddress endPoint) {
        LoggerService.info("onRemove!{}", endPoint);
    }

    @Override
    public void onRestart(InetSocketAddress endPoint, EndpointState state) {
        LoggerService.info("onRestart!{}", endPoint);
    }

}
