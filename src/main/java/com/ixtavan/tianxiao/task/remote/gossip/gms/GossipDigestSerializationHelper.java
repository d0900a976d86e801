/*
 * Writes a list of gossip digests as a 4-byte count followed by each digest, and reads it back in
 * order into a new list; the syn and ack serializers both use it.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.google.common.collect.Lists;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

class GossipDigestSerializationHelper {

	static void serializer(List<GossipDigest> gDigests, DataOutput dos)
			throws IOException {
		dos.writeInt(gDigests.size());
		for (GossipDigest gd : gDigests) {
			GossipDigest.serializer.serialize(gd, dos);
		}
	}

	static List<GossipDigest> deserializer(DataInput dis) throws IOException {
		// A zero or negative count returns an empty list.
		int size = dis.readInt();
		List<GossipDigest> retGossipDigests = Lists.newArrayList();
		for (int i = 0; i < size; ++i) {
			retGossipDigests.add(GossipDigest.serializer.deserialize(dis));
		}
		return retGossipDigests;
	}
}
