/*
 * Encodes the syn message as the cluster id string followed by the digest list block, and decodes
 * it in the same order.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

class GossipDigestSynMessageSerializer implements
		IVersionedSerializer<GossipDigestSynMessage> {

	@Override
	public void serialize(GossipDigestSynMessage t, DataOutput dos)
			throws IOException {
		// writeUTF uses a 2-byte length prefix with modified UTF-8, so a null cluster id throws
		// NullPointerException and an id encoding past 65535 bytes throws UTFDataFormatException.
		dos.writeUTF(t.clusterId_);
		GossipDigestSerializationHelper.serializer(t.getGossipDigests(), dos);
	}

	@Override
	public GossipDigestSynMessage deserialize(DataInput dis) throws IOException {
		String clusterId = dis.readUTF();
		List<GossipDigest> gDigests = GossipDigestSerializationHelper
				.deserializer(dis);
		return new GossipDigestSynMessage(clusterId, gDigests);
	}

	@Override
	public long serializedSize(GossipDigestSynMessage t) {
        throw new UnsupportedOperationException(); 

	}

}
