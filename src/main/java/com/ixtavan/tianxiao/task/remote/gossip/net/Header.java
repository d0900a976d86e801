/*
 * Holds the sender host and the verb of a gossip message, both required to be non-null. Lombok
 * @Data supplies the remaining accessors, equals and hashCode.
 */
package com.ixtavan.tianxiao.task.remote.gossip.net;

import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.HostConf;

import java.net.InetSocketAddress;

import lombok.Data;

@Data
public class Header
{

    private final HostConf from_;
    private final MessageVerb verb_;

    Header(HostConf from, MessageVerb verb)
    {
        assert from != null;
        assert verb != null;

        from_ = from;
        verb_ = verb;
    }
    
    
    /**
     * Takes the place of the Lombok getter for from_, building a new InetSocketAddress from the
     * HostConf host and port on each call.
     */
    public InetSocketAddress getFrom_() {
    	return new InetSocketAddress(from_.getHost(),from_.getPort());
    }

    /**
     * Reports a fixed four bytes whatever the sender or verb.
     */
    public int serializedSize()
    {
        int size = 0;
        size += 4;
        return size;
    }
}
