/*
 * Supplies a Netty outbound encoder and an inbound decoder, for example to add to a channel
 * pipeline.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.codec.bytebuf;

import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

public interface ByteCodecFactory {

    MessageToByteEncoder<Object> getEncoder();

    ByteToMessageDecoder getDecoder();
}
