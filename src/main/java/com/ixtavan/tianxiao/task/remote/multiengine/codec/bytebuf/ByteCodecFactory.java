/*
 * Supplies a matching pair of Netty handlers: an outbound Object encoder and an inbound byte
 * decoder.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.codec.bytebuf;

import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

public interface ByteCodecFactory {
	MessageToByteEncoder<Object> getEncoder();
	ByteToMessageDecoder getDecoder();
}
