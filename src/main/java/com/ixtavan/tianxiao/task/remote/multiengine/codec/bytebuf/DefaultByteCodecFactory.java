/*
 * Builds a Netty encoder and decoder for one frame layout: a 4-byte magic, a 4-byte body length,
 * then the bytes of the JDK serialization codec. Each call returns a new handler, because a
 * ByteToMessageDecoder keeps per-connection state and cannot be shared.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.codec.bytebuf;

import com.ixtavan.tianxiao.task.remote.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.remote.multiengine.codec.ByteBufCodec;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Frames on a task connection: the protocol magic, the length, then the object in Java serialization.
 * A frame with another magic closes the connection.
 */
public class DefaultByteCodecFactory implements ByteCodecFactory {

    /**
     * This must equal the value that MessagingService.validateMagic checks on decode; if the two
     * differ, every frame is rejected.
     */
    private static final int PROTOCOL_MAGIC = 0xca552dfa;

    private final ByteBufCodec codec = new JdkSerializeByteBufCodec();

    @Override
    public MessageToByteEncoder<Object> getEncoder() {
        return new MessageToByteEncoder<Object>() {
            @Override
            protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) {
                byte[] bytes = codec.encode(msg);
                out.writeInt(PROTOCOL_MAGIC);
                out.writeInt(bytes.length);
                out.writeBytes(bytes);
            }
        };
    }

    @Override
    public ByteToMessageDecoder getDecoder() {
        return new ByteToMessageDecoder() {
            @Override
            protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
                // Eight bytes cover the magic and the length. With fewer, the header is incomplete
                // and Netty calls again once more bytes arrive.
                if (in.readableBytes() < 8) {
                    return;
                }
                // The mark lets an incomplete frame be read again from its magic. For example, if
                // the length says 100 but only 60 bytes are readable, the index goes back and
                // decode waits.
                in.markReaderIndex();
                MessagingService.validateMagic(in.readInt());
                int length = in.readInt();
                if (in.readableBytes() < length) {
                    in.resetReaderIndex();
                    return;
                }
                // The codec consumes exactly length bytes, so a following frame stays in the
                // buffer for the next decode call.
                out.add(codec.decode(in, length, Object.class));
            }
        };
    }
}
