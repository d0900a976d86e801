/*
 * Carries the opening message of a gossip exchange, a cluster id plus a list of gossip digests;
 * one shared serializer instance writes and reads both.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;
import com.google.common.collect.Lists;

import java.util.List;

public class GossipDigestSynMessage {
	private static final IVersionedSerializer<GossipDigestSynMessage> serializer = new GossipDigestSynMessageSerializer();
	String clusterId_;
	List<GossipDigest> gDigests = Lists.newArrayList();

	public GossipDigestSynMessage(String clusterId,
			List<GossipDigest> gDigests) {
		clusterId_ = clusterId;
		this.gDigests = gDigests;
	}

	/**
	 * Package-private so the serializer in this package can read the list.
	 */
	List<GossipDigest> getGossipDigests() {
		return gDigests;
	}

	public static IVersionedSerializer<GossipDigestSynMessage> serializer() {
		return serializer;
	}
}
