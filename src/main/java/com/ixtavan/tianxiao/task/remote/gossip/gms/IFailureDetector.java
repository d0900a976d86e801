/*
 * Contract for tracking liveness per endpoint. Callers query isAlive, supply data through report
 * and interpret, drop data with clear or remove, force an endpoint down with forceConviction, and
 * attach or detach IFailureDetectionEventListener callbacks.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import java.net.InetSocketAddress;

public interface IFailureDetector {

    boolean isAlive(InetSocketAddress endPoint);

    void clear(InetSocketAddress endPoint);

    void interpret(InetSocketAddress endPoint);

    void report(InetSocketAddress endPoint);

    void remove(InetSocketAddress endPoint);

    void forceConviction(InetSocketAddress endPoint);

    void registerFailureDetectionEventListener(IFailureDetectionEventListener listener);

    void unRegisterFailureDetectionEventListener(IFailureDetectionEventListener listener);

}
