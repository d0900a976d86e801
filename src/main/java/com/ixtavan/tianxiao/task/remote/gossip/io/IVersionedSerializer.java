/*
 * Contract for one value type: binary encoding to a DataOutput, decoding from a DataInput, and a
 * query for the encoded size.
 */
package com.ixtavan.tianxiao.task.remote.gossip.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface IVersionedSerializer<T> {

    public void serialize(T t, DataOutput dos) throws IOException;

    public T deserialize(DataInput dis) throws IOException;

    public long serializedSize(T t);

}
