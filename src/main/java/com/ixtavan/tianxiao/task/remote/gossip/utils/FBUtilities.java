package com.ixtavan.tianxiao.task.remote.gossip.utils;

import com.ixtavan.tianxiao.task.remote.gossip.config.GossiperDescriptor;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

public class FBUtilities {

    /**
     * The addresses this node's task servers listen on: the gossip (export) address and the server
     * address, once when they are the same.
     */
    public static Set<InetSocketAddress> getTaskServerAddress() {
        Set<InetSocketAddress> addresses = new LinkedHashSet<>();
        addresses.add(GossiperDescriptor.getExportServerAddress());
        addresses.add(GossiperDescriptor.getServerAddress());
        return addresses;
    }

    public static int encodedUTF8Length(String text) {
        return text.getBytes(StandardCharsets.UTF_8).length;
    }
}
