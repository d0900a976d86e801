/*
 * Supplies the Netty encoder and decoder pair that a channel pipeline uses for message framing.
 */
package com.ixtavan.tianxiao.task.local.multiengine.codec.bytebuf;

import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

public interface ByteCodecFactory {

	public MessageToByteEncoder<Object> getEncoder();

	public ByteToMessageDecoder getDecoder();


}
