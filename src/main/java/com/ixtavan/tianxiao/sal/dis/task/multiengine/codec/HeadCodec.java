/*
 * A message codec for message heads, which also reports the head class it handles through
 * getHeadClass.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.codec;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.exception.CodecException;

public interface HeadCodec extends MsgCodec{

    @Override
    <T> T decode(Class<T> type, byte[] data) throws CodecException;

    @Override
    <T> byte[] encode(T head) throws CodecException;

    Class getHeadClass();
}
