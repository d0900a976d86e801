/*
 * Callback that receives an endpoint convicted as failed, together with a numeric value.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import java.net.InetSocketAddress;

public interface IFailureDetectionEventListener {

    void convict(InetSocketAddress endPoint, double value);

}
