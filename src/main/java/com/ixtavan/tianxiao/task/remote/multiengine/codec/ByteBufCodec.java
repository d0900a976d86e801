package com.ixtavan.tianxiao.task.remote.multiengine.codec;

import com.ixtavan.tianxiao.task.remote.multiengine.exception.CodecException;

import io.netty.buffer.ByteBuf;

/**
 * 
 * 目的:对byte数据环境进行编解码
 */
public interface ByteBufCodec {

	/**
	 *
	 * 目的: 将一个byteBuf代表的数据解码成一个对象
	 * @param lengthBeTransfered 代表长度
	 */
	<T> T decode(ByteBuf in, int lengthBeTransfered, Class<T> decodeClass) throws CodecException;

	/**
	 *
	 * 目的: 将一个对象编码成二进制数组
	 */
	byte[] encode(Object encodeObj) throws CodecException;
}
