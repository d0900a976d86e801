/*
 * Writes and reads a map from socket address to EndpointState as one block: a 4-byte entry count,
 * then for each entry the compact address encoding followed by that state's own encoding. Both
 * message serializers that carry endpoint states delegate here, so reader and writer must keep
 * this exact order.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.net.CompactEndpointSerializationHelper;
import com.google.common.collect.Maps;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

class EndpointStateSerializationHelper {

	static void serializer(Map<InetSocketAddress, EndpointState> epStateMap,
			DataOutput dos) throws IOException {
		dos.writeInt(epStateMap.size());
		for (Map.Entry<InetSocketAddress, EndpointState> entry : epStateMap
				.entrySet()) {
			InetSocketAddress endpoint = entry.getKey();
			CompactEndpointSerializationHelper.serializer().serialize(endpoint,
					dos);
			EndpointState.serializer().serialize(entry.getValue(), dos);
		}
	}

	static Map<InetSocketAddress, EndpointState> deserializer(DataInput dis)
			throws IOException {
		// A zero or negative count yields an empty map; if an address appears twice, the later
		// state replaces the earlier one.
		int size = dis.readInt();
		Map<InetSocketAddress, EndpointState> retEndpointStateMap = Maps
				.newHashMap();
		for (int i = 0; i < size; ++i) {
			InetSocketAddress endpoint = CompactEndpointSerializationHelper
					.serializer().deserialize(dis);
			EndpointState endpointState = EndpointState.serializer()
					.deserialize(dis);
			retEndpointStateMap.put(endpoint, endpointState);
		}

		return retEndpointStateMap;
	}
}
