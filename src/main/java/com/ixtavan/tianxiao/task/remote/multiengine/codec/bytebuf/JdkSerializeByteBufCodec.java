package com.ixtavan.tianxiao.task.remote.multiengine.codec.bytebuf;

import com.ixtavan.tianxiao.task.remote.multiengine.codec.ByteBufCodec;
import com.ixtavan.tianxiao.task.remote.multiengine.exception.CodecException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import io.netty.buffer.ByteBuf;

/**
 * Java serialization of signals (their payloads and task arguments must be Serializable, and of the
 * program's own or the JDK's classes).
 */
public class JdkSerializeByteBufCodec implements ByteBufCodec {

    /** A peer's frame may hold only the program's own classes and the JDK's. */
    private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter("com.ixtavan.**;java.**;!*");

    @Override
    public <T> T decode(ByteBuf in, int lengthBeTransfered, Class<T> decodeClass) throws CodecException {
        byte[] bytes = new byte[lengthBeTransfered];
        in.readBytes(bytes);
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            ois.setObjectInputFilter(FILTER);
            return decodeClass.cast(ois.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new CodecException("can not decode " + lengthBeTransfered + " bytes", e);
        }
    }

    @Override
    public byte[] encode(Object encodeObj) throws CodecException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(encodeObj);
        } catch (IOException e) {
            throw new CodecException("can not encode " + encodeObj, e);
        }
        return bos.toByteArray();
    }
}
