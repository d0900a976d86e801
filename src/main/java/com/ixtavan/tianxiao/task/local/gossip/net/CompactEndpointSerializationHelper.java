/*
 * Writes a socket address as a one-byte address length, the raw address bytes and a four-byte
 * port, and reads them back in the same order. serializedSize gives the matching byte count, and
 * serializer() hands out one shared instance.
 */
package com.ixtavan.tianxiao.task.local.gossip.net;

import com.ixtavan.tianxiao.task.local.gossip.io.IVersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class CompactEndpointSerializationHelper implements IVersionedSerializer<InetSocketAddress> {
    private final static CompactEndpointSerializationHelper serializer = new CompactEndpointSerializationHelper();

    @Override
    public void serialize(InetSocketAddress endpoint, DataOutput out) throws IOException {
        // Example: an IPv4 endpoint writes 1 + 4 + 4 = 9 bytes and an IPv6 endpoint writes 1 + 16
        // + 4 = 21, which is what serializedSize reports.
        byte[] buf = endpoint.getAddress().getAddress();
        out.writeByte(buf.length);
        out.write(buf);
        out.writeInt(endpoint.getPort());
    }

    @Override
    public InetSocketAddress deserialize(DataInput in) throws IOException {
        // The length is read as a signed byte; serialize only ever writes 4 or 16, which both fit.
        int size = in.readByte();
        byte[] bytes = new byte[size];
        in.readFully(bytes);
        int port = in.readInt();
        // InetAddress.getByAddress accepts only 4 or 16 bytes and throws UnknownHostException for
        // any other length.
        return new InetSocketAddress(InetAddress.getByAddress(bytes), port);
    }

    @Override
    public long serializedSize(InetSocketAddress endpoint) {
        // The port costs 4 bytes here because serialize writes it with writeInt, not as a short.
        if (endpoint.getAddress() instanceof Inet4Address) return 1 + 4 + 4;
        assert endpoint.getAddress() instanceof Inet6Address;
        return 1 + 16 + 4;
    }

    public static CompactEndpointSerializationHelper serializer() {
        return serializer;
    }
}
