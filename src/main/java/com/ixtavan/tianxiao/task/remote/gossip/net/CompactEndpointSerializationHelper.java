/*
 * Encodes an InetSocketAddress as one length byte, the raw address bytes and a four-byte port, and
 * decodes that same layout back into an address. serializedSize predicts the encoded length from
 * the address family, and serializer() hands out one shared instance.
 */
package com.ixtavan.tianxiao.task.remote.gossip.net;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class CompactEndpointSerializationHelper implements IVersionedSerializer<InetSocketAddress>
{
    /**
     * Shared instance returned by serializer(); the class holds no per-call state.
     */
    private static final CompactEndpointSerializationHelper serializer = new CompactEndpointSerializationHelper();

    @Override
    public void serialize(InetSocketAddress t, DataOutput dos) throws IOException
    {
        byte[] buf = t.getAddress().getAddress();
        dos.writeByte(buf.length);
        dos.write(buf);
        dos.writeInt(t.getPort());
    }

    @Override
    public InetSocketAddress deserialize(DataInput dis) throws IOException
    {
        // The length byte written by serialize sizes the buffer, 4 for IPv4 or 16 for IPv6, and
        // readFully waits until that many bytes are read.
        byte[] bytes = new byte[dis.readByte()];
        dis.readFully(bytes);
        int port = dis.readInt();
        return new InetSocketAddress(InetAddress.getByAddress(bytes), port);
    }

    @Override
    public long serializedSize(InetSocketAddress t)
    {
        // One length byte plus the address plus the four-byte port: 1+4+4 = 9 for IPv4, 1+16+4 =
        // 21 for IPv6.
        if (t.getAddress() instanceof Inet4Address)
            return 9;
        assert t.getAddress() instanceof Inet6Address;
        return 21;
    }

    public static CompactEndpointSerializationHelper serializer()
    {
        return serializer;
    }
}
