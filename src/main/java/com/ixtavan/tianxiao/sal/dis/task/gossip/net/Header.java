/*
 * Holds a message's sender host configuration and verb, and the constructor asserts both are
 * non-null. getFrom_ builds a new socket address from the host and port on every call.
 * serializedSize counts only the four-byte verb.
 */
package com.ixtavan.tianxiao.sal.dis.task.gossip.net;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.endpoint.HostConf;

import java.net.InetSocketAddress;

import lombok.Data;

@Data
public class Header {

    private final HostConf from_;

    private final MessageVerb verb_;

    Header(HostConf from, MessageVerb verb) {
        assert from != null;
        assert verb != null;

        from_ = from;
        verb_ = verb;
    }

    public InetSocketAddress getFrom_() {
        return new InetSocketAddress(from_.getHost(), from_.getPort());
    }

    @SuppressWarnings("unused")
    public int serializedSize()
    {
        int size = 0;
        size += 4; // MessageVerb enum's ordinal should be an int.序列化后4个字节是整数
        return size;
    }

    public MessageVerb getVerb_() {
        return verb_;
    }

}
