package com.ixtavan.tianxiao.task.remote.multiengine.codec;

import com.ixtavan.tianxiao.task.remote.multiengine.exception.CodecException;

/**
 * 目的: 信息处理接口
 */
public interface MsgCodec {

	<T> byte[] encode(T encodeObj) throws CodecException;
	<T> T decode(Class<T> classOfT, byte []data) throws CodecException;
}
