/*
 * Reacts to a peer's shutdown notice by having the failure detector convict the sending address at
 * once. When local gossip is disabled, the notice is only logged. The message body is never read.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.net.IVerbHandler;
import com.ixtavan.tianxiao.task.remote.gossip.net.Message;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.net.InetSocketAddress;

public class GossipShutdownVerbHandler implements IVerbHandler {

    @Override
    public void doVerb(Message message, String id) {
        InetSocketAddress from = message.getFrom();
        LoggerService.info("receive a message from :{} ", from);
        if (!Gossiper.instance.isEnabled()) {
            LoggerService.info("ignoring shutdown message from :{} because gossip is disable", from);
            return;
        }
        FailureDetector.instance.forceConviction(from);
    }

}
