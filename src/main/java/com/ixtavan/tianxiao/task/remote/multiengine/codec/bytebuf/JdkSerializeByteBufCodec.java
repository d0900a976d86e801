package com.ixtavan.tianxiao.task.remote.multiengine.codec.bytebuf;

import com.ixtavan.tianxiao.task.remote.multiengine.codec.ByteBufCodec;
import com.ixtavan.tianxiao.task.remote.multiengine.exception.CodecException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import io.netty.buffer.ByteBuf;

/**
 * Java serialization of signals (their payloads and task arguments must be Serializable).
 */
public class JdkSerializeByteBufCodec implements ByteBufCodec {

    @Override
    public <T> T decode(ByteBuf in, int lengthBeTransfered, Class<T> decodeClass) throws CodecException {
        byte[] bytes = new byte[lengthBeTransfered];
        in.readBytes(bytes);
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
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
