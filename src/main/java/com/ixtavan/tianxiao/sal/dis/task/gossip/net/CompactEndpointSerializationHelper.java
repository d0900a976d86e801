/*
 * Writes and reads socket addresses in a fixed layout: a one-byte address length, the raw address
 * bytes, then a four-byte port. serializedSize follows the same layout, and serializer() hands out
 * the one shared instance.
 */
package com.ixtavan.tianxiao.sal.dis.task.gossip.net;

import com.ixtavan.tianxiao.sal.dis.task.gossip.io.IVersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class CompactEndpointSerializationHelper implements
		IVersionedSerializer<InetSocketAddress> {

	private static final CompactEndpointSerializationHelper serializer = new CompactEndpointSerializationHelper();

	public void serialize(InetSocketAddress t, DataOutput dos)
			throws IOException {
		byte[] buf = t.getAddress().getAddress(); // 原始IP地址字节
		// The length byte is what lets deserialize size its array, for example 4 for an IPv4
		// address.
		dos.writeByte(buf.length);
		dos.write(buf);
		dos.writeInt(t.getPort());
	}

	public InetSocketAddress deserialize(DataInput dis) throws IOException {
		// readByte is signed, which is enough for the only lengths written here, 4 and 16.
		byte[] bytes = new byte[dis.readByte()];// 按读到的长度构造地址字节数组
		dis.readFully(bytes);
		int port = dis.readInt();
		InetSocketAddress socketAddress = new InetSocketAddress(
				InetAddress.getByAddress(bytes), port);
		return socketAddress;

	}

	public long serializedSize(InetSocketAddress t) {
		// 序列化的长度为1个字节的地址长度 + 地址的长度 + 4 个字节整数表示的端口号长度
		if (t.getAddress() instanceof Inet4Address)
			return 1 + 4 + 4;
		// Any address that is not IPv4 is sized as IPv6, giving 1+16+4 = 21 bytes, against 9 bytes
		// for IPv4.
		assert t.getAddress() instanceof Inet6Address;
		return 1 + 16 + 4;
	}

	public static CompactEndpointSerializationHelper serializer() {
		return serializer;
	}

}
