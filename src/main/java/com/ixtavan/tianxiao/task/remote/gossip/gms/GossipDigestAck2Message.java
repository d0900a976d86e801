package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import java.net.InetSocketAddress;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * This ack gets sent out as a result of the receipt of a GossipDigestAckMessage. This the
 * last stage of the 3 way messaging of the Gossip protocol.
 * 
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class GossipDigestAck2Message {
    private static final IVersionedSerializer<GossipDigestAck2Message> serizlizer = new GossipDigestAck2MessageSerializer();
    Map<InetSocketAddress, EndpointState> deltaEndpointStateMap;

    GossipDigestAck2Message(Map<InetSocketAddress, EndpointState> deltaEndpointStateMap) {
        this.deltaEndpointStateMap = deltaEndpointStateMap;
    }

    public static IVersionedSerializer<GossipDigestAck2Message> serializer() {
        return serizlizer;
    }

}
