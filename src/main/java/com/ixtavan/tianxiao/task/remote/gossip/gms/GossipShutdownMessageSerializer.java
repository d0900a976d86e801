/*
 * Encodes a shutdown message as zero bytes: serialize writes nothing, and deserialize returns a
 * new empty message without reading. serializedSize throws UnsupportedOperationException, so
 * callers cannot ask for the size.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class GossipShutdownMessageSerializer implements IVersionedSerializer<GossipShutdownMessage> {

    @Override
    public void serialize(GossipShutdownMessage gShutdownMessage, DataOutput dos) throws IOException {

    }

    @Override
    public GossipShutdownMessage deserialize(DataInput dis) throws IOException {
        return new GossipShutdownMessage();
    }

    @Override
    public long serializedSize(GossipShutdownMessage gossipShutdownMessage) {
        throw new UnsupportedOperationException();
    }
}
