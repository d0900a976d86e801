/*
 * Narrows MsgCodec for message headers: encode and decode keep MsgCodec's signatures, and
 * getHeadClass tells callers which concrete header class to pass to decode.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.codec;

import com.ixtavan.tianxiao.task.remote.multiengine.exception.CodecException;

public interface HeadCodec extends MsgCodec {

	/**
	 *
	 * 目的: 信息编码处理
	 */
	@Override
	<T> byte[] encode(T encodeObj) throws CodecException;

	/**
	 *
	 * 目的: 信息解码处理
	 */
	@Override
	<T> T decode(Class<T> classOfT, byte[] data) throws CodecException;

	/**
	 *
	 * 目的: 针对信息头处理的时候, 告知信息头的Class类型, 因为信息头的种类可以是多种多样的
	 */
	Class getHeadClass();
}
