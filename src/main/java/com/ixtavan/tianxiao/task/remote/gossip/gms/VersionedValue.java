/*
 * Pairs a string with an int version. Values built through the factory take the next number from
 * VersionGenerator. The serializer writes the string with writeUTF and then the int, and reads
 * them back in that order, so a received value keeps the version it was sent with.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One application state value with the version it was made at; a newer version replaces an older one
 * when states are gossiped.
 */
public class VersionedValue {

    private static final IVersionedSerializer<VersionedValue> serializer = new VersionedValueSerializer();

    public final int version;

    public final String value;

    private VersionedValue(String value, int version) {
        this.value = value;
        this.version = version;
    }

    private VersionedValue(String value) {
        // Each locally made value draws its version here, unlike deserialize, which keeps the
        // version it read.
        this(value, VersionGenerator.getNextVersion());
    }

    public static IVersionedSerializer<VersionedValue> serializer() {
        return serializer;
    }

    @Override
    public String toString() {
        return "Value(" + value + "," + version + ")";
    }

    public static class VersionedValueFactory {

        public static final VersionedValueFactory instance = new VersionedValueFactory();

        public VersionedValue load(double load) {
            // The double becomes its decimal text, so 1.0 is stored as "1.0".
            return new VersionedValue(String.valueOf(load));
        }

        public VersionedValue weight(double weight) {
            return new VersionedValue(String.valueOf(weight));
        }
    }

    private static class VersionedValueSerializer implements IVersionedSerializer<VersionedValue> {

        @Override
        public void serialize(VersionedValue value, DataOutput dos) throws IOException {
            // writeUTF puts a two-byte length before the modified UTF-8 text, so a value longer
            // than 65535 encoded bytes makes it throw UTFDataFormatException.
            dos.writeUTF(value.value);
            dos.writeInt(value.version);
        }

        @Override
        public VersionedValue deserialize(DataInput dis) throws IOException {
            String value = dis.readUTF();
            // The string is read before the int because serialize writes it first; any other order
            // would mix up the two fields.
            return new VersionedValue(value, dis.readInt());
        }

        @Override
        public long serializedSize(VersionedValue value) {
            throw new UnsupportedOperationException();
        }
    }
}
