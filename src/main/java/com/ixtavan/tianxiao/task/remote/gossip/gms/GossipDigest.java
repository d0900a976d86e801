package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import java.net.InetSocketAddress;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 
 * Contains information about a specified list of Endpoints and the largest version 
 * of the state they have generated as known by the local endpoint.
 * 
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class GossipDigest implements Comparable<GossipDigest> {
    static final IVersionedSerializer<GossipDigest> serializer = new GossipDigestSerializer();

    InetSocketAddress endpoint;
    int generation;
    int maxVersion;

    GossipDigest(InetSocketAddress endpoint, int generation, int maxVersion) {
        this.endpoint = endpoint;
        this.generation = generation;
        this.maxVersion = maxVersion;
    }

    @Override
    public int compareTo(GossipDigest o) {
        if (generation != o.generation)
            return (generation - o.generation);
        return maxVersion - o.maxVersion;

    }
}
