/*
 * Encodes the ack message as the digest list block followed by the address-to-state map block,
 * each with its own leading count, and decodes the two blocks in that same order.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

class GossipDigestAckMessageSerializer implements
		IVersionedSerializer<GossipDigestAckMessage> {

	@Override
	public void serialize(GossipDigestAckMessage t, DataOutput dos)
			throws IOException {
		GossipDigestSerializationHelper.serializer(t.getGDigestList(), dos);
		EndpointStateSerializationHelper.serializer(t.getEndpointSteateMap(),
				dos);
	}

	@Override
	public GossipDigestAckMessage deserialize(DataInput dis) throws IOException {
		// The digest list must be read first because it comes first on the wire; swapping these
		// reads would treat digest bytes as the map's count.
		List<GossipDigest> deltaGossipDigestList = GossipDigestSerializationHelper
				.deserializer(dis);
		Map<InetSocketAddress, EndpointState> deltaEpStateMap = EndpointStateSerializationHelper
				.deserializer(dis);
		return new GossipDigestAckMessage(deltaGossipDigestList, deltaEpStateMap);
	}

	@Override
	public long serializedSize(GossipDigestAckMessage t) {
		throw new UnsupportedOperationException();
	}

}
