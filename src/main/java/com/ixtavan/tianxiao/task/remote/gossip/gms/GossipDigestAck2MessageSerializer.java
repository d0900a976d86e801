/*
 * Encodes the final gossip reply, whose body is only the address-to-state map block from
 * EndpointStateSerializationHelper, and decodes that block back into a GossipDigestAck2Message.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class GossipDigestAck2MessageSerializer implements IVersionedSerializer<GossipDigestAck2Message> {

    @Override
    public void serialize(GossipDigestAck2Message t, DataOutput dos) throws IOException {
        EndpointStateSerializationHelper.serializer(t.getDeltaEndpointStateMap(), dos);
    }

    @Override
    public GossipDigestAck2Message deserialize(DataInput dis) throws IOException {
        return new GossipDigestAck2Message(EndpointStateSerializationHelper.deserializer(dis));
    }

    @Override
    public long serializedSize(GossipDigestAck2Message t) {
        // Size is not computed here, so callers must not rely on serializedSize for this message.
        throw new UnsupportedOperationException();
    }

}
