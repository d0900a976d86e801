/*
 * Contract for encoding an object to bytes and decoding a typed body from a Netty ByteBuf;
 * failures surface as unchecked CodecException.
 */
package com.ixtavan.tianxiao.task.local.multiengine.codec;

import com.ixtavan.tianxiao.task.local.multiengine.exception.CodecException;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodec {

    public byte[] encode(Object obj) throws CodecException;

    public <T> T decode(ByteBuf byteBuf, int type, Class<T> bodyType) throws CodecException;
    
}
