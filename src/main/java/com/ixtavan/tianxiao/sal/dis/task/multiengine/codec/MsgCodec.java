/*
 * Generic contract for encoding a message to bytes and decoding bytes into a requested type.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.codec;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.exception.CodecException;

public interface MsgCodec {

    <T> T decode(Class<T> type, byte[] data) throws CodecException;

    <T> byte[] encode(T msg) throws CodecException;
}
