/*
 * Contract for encoding an object to bytes and decoding a typed object from a given number of
 * bytes in a Netty buffer.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.codec;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.exception.CodecException;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodec {

    byte[] encode(Object obj) throws CodecException;

    <T> T decode(ByteBuf buf, int size, Class<T> type) throws CodecException;
}
