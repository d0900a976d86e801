/*
 * Message codec for headers: it keeps the MsgCodec encode and decode contract and adds
 * getHeadClass, which reports the header type the codec works with.
 */
package com.ixtavan.tianxiao.task.local.multiengine.codec;

import com.ixtavan.tianxiao.task.local.multiengine.exception.CodecException;

public interface HeadCodec extends MsgCodec {

    @Override
	public <T> T decode(Class<T> targetType, byte[] body) throws CodecException;
    
    @Override
	public <T> byte[] encode(T body) throws CodecException;

	public Class getHeadClass();
    
}
