/*
 * Turns "host:port" text into a resolved socket address.
 */
package com.ixtavan.tianxiao.task.remote.gossip.utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class InetSocketAddressUtil {

    /**
     * "host:port", e.g. "127.0.0.1:17001"; the host is resolved.
     */
    public static InetSocketAddress parseInetSocketAddress(String hostAndPort) throws UnknownHostException {
        String text = hostAndPort.trim();
        // The last colon splits the text, so "a:b:80" gives host "a:b" and port 80; no colon, or a
        // colon at index 0, is rejected.
        int at = text.lastIndexOf(':');
        if (at <= 0) {
            throw new UnknownHostException("not host:port :" + hostAndPort);
        }
        try {
            // getByName may throw UnknownHostException itself, and InetSocketAddress throws
            // IllegalArgumentException for a port outside 0 to 65535.
            return new InetSocketAddress(InetAddress.getByName(text.substring(0, at)),
                    Integer.parseInt(text.substring(at + 1)));
        } catch (NumberFormatException e) {
            throw new UnknownHostException("bad port in :" + hostAndPort);
        }
    }
}
