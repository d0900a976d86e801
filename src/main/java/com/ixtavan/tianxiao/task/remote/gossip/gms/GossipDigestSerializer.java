/*
 * Encodes one digest as its compact endpoint address, then generation and maxVersion as 4-byte
 * ints. Decoding reads the same three fields in that order and rebuilds the digest.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;
import com.ixtavan.tianxiao.task.remote.gossip.net.CompactEndpointSerializationHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetSocketAddress;

class GossipDigestSerializer implements IVersionedSerializer<GossipDigest> {

	@Override
	public void serialize(GossipDigest t, DataOutput dos) throws IOException {
		CompactEndpointSerializationHelper.serializer().serialize(
				t.getEndpoint(), dos);
		// Generation must precede maxVersion because deserialize reads them by position. Both are
		// plain ints, so the two values would swap silently if this order changed.
		dos.writeInt(t.generation);
		dos.writeInt(t.maxVersion);
	}

	@Override
	public GossipDigest deserialize(DataInput dis) throws IOException {
		InetSocketAddress endpoint = CompactEndpointSerializationHelper
				.serializer().deserialize(dis);
		int generation = dis.readInt();
		int maxVersion = dis.readInt();
		return new GossipDigest(endpoint, generation, maxVersion);
	}

	@Override
	public long serializedSize(GossipDigest t) {
		throw new UnsupportedOperationException();
	}

}
