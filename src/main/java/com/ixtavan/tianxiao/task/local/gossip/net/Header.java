/*
 * Holds the sender and verb carried by a gossip message. The sender is kept as a HostConf and
 * turned into a socket address only when it is asked for.
 */
package com.ixtavan.tianxiao.task.local.gossip.net;

import com.ixtavan.tianxiao.task.local.multiengine.endpoint.HostConf;

import java.net.InetSocketAddress;

import lombok.Data;

@Data
//消息的头
public class Header {
    
    // 原始地址  但是其实可以从socket获得，但是 当前从哪个端口发来，
    //不代表他的来源（client 端 每次是一个新的连接 而不是一直使用同一个socket 所以是必然有问题的），所以使用这里的from_
    private final HostConf from_;

    //动作
    private final MessageVerb verb_;
    
    Header(HostConf from, MessageVerb verb) {
        assert from != null;
        assert verb != null;
        
        from_ = from;
        verb_ = verb;
    }

    public InetSocketAddress getFrom_() {
        // A new InetSocketAddress is built from host and port on every call, so callers never get
        // the stored HostConf itself.
        return new InetSocketAddress(from_.getHost(), from_.getPort());
    }

    public int serializedSize() {
        int size = 0;
        // Only a fixed 4 bytes is counted, whatever the sender and verb are.
        size += 4;
        return size;
    }
}
