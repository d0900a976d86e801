/*
 * Holds the middle message of a gossip exchange: a list of digests for which the receiver looks up
 * newer states to return, and a map of states the sender is pushing. Lombok supplies the getters
 * that GossipDigestAckMessageSerializer reads.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class GossipDigestAckMessage {

	private static final IVersionedSerializer<GossipDigestAckMessage> serializer = new GossipDigestAckMessageSerializer();

	List<GossipDigest> gDigestList = Lists.newArrayList();

	Map<InetSocketAddress, EndpointState> endpointSteateMap = Maps
			.newHashMap();

	/**
	 * Both defaults are replaced by the arguments, so a null argument leaves a null field that
	 * serialization would fail on.
	 */
	public GossipDigestAckMessage(List<GossipDigest> deltaGossipDigestList,
			Map<InetSocketAddress, EndpointState> deltaEpStateMap) {
		this.gDigestList = deltaGossipDigestList;
		this.endpointSteateMap = deltaEpStateMap;
	}

	public static IVersionedSerializer<GossipDigestAckMessage> serializer() {
		return serializer;
	}

}
