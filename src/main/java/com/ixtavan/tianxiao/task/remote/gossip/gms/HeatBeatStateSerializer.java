/*
 * Writes a heartbeat as two ints, generation first and then version, and reads them back in that
 * order. serializedSize is not supported and throws.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class HeatBeatStateSerializer implements IVersionedSerializer<HeatBeatState> {
    @Override
    public void serialize(HeatBeatState t, DataOutput dos) throws IOException {
        dos.writeInt(t.getGeneration());
        dos.writeInt(t.getVersion());
    }

    @Override
    public HeatBeatState deserialize(DataInput dis) throws IOException {
        // Java evaluates arguments left to right, so the first int read becomes the generation,
        // matching the order serialize writes.
        return new HeatBeatState(dis.readInt(), dis.readInt());
    }

    @Override
    public long serializedSize(HeatBeatState t) {
        throw new UnsupportedOperationException();
    }
}
