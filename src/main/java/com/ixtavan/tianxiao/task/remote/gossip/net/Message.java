package com.ixtavan.tianxiao.task.remote.gossip.net;

import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.HostConf;

import java.io.Serializable;
import java.net.InetSocketAddress;

/**
 * A gossip message: its verb, the gossip address of the node that sends it (where answers go) and the
 * serialized gossip body. It travels inside a GOSSIP_MESSAGE Signal.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HostConf from;

    private final MessageVerb verb;

    private final byte[] body_;

    public Message(HostConf from, MessageVerb verb, byte[] body) {
        this.from = from;
        this.verb = verb;
        this.body_ = body;
    }

    public InetSocketAddress getFrom() {
        return new InetSocketAddress(from.getHost(), from.getPort());
    }

    public MessageVerb getVerb() {
        return verb;
    }

    public byte[] getBody_() {
        return body_;
    }

    @Override
    public String toString() {
        return "Message[" + verb + " from " + from.getHost() + ":" + from.getPort() + ", " + body_.length + " bytes]";
    }
}
