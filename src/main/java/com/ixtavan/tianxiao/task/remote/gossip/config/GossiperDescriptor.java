/*
 * Holds this node's gossip settings in static volatile fields. The cluster name and seed string
 * are set first; init then parses the two addresses of a GossipConfig and builds the seed
 * provider. The getters hand the results to the gossiper.
 */
package com.ixtavan.tianxiao.task.remote.gossip.config;

import com.ixtavan.tianxiao.task.remote.gossip.locator.SeedProvider;
import com.ixtavan.tianxiao.task.remote.gossip.locator.SimpleSeedProvider;
import com.ixtavan.tianxiao.task.remote.gossip.utils.InetSocketAddressUtil;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * The gossip settings of this node. The cluster name and the seeds ("h:p,h:p;...") are set before the
 * node starts; without seeds the node is its own seed, the first node of a cluster.
 */
public class GossiperDescriptor {

    private static volatile String clusterName = "tianxiao-task";

    /**
     * Null until setSeeds runs. init reads it, so it must be set before init to take effect.
     */
    private static volatile String seeds;

    private static volatile InetSocketAddress exportServerAddress;

    private static volatile InetSocketAddress serverAddress;

    private static volatile SeedProvider seedProvider;

    public static void setClusterName(String name) {
        clusterName = name;
    }

    public static void setSeeds(String seedHosts) {
        seeds = seedHosts;
    }

    /**
     * Call after setSeeds. An address that does not parse aborts init with
     * IllegalArgumentException, which carries both host strings; at that point the seed provider
     * is still unset.
     */
    public static void init(GossipConfig config) {
        try {
            exportServerAddress = InetSocketAddressUtil.parseInetSocketAddress(config.getExportServerHost());
            serverAddress = InetSocketAddressUtil.parseInetSocketAddress(config.getServerHost());
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("bad gossip address in " + config.getExportServerHost() + " / "
                    + config.getServerHost(), e);
        }
        // Without seeds, the node's own export address becomes the only seed. The gossiper later
        // drops its own address from the seeds, so such a node starts with no seeds to contact.
        seedProvider = new SimpleSeedProvider(seeds == null ? config.getExportServerHost() : seeds);
    }

    public static String getClusterName() {
        return clusterName;
    }

    /**
     * Only valid after init, because seedProvider stays null until then.
     */
    public static List<InetSocketAddress> getSeeds() {
        return seedProvider.getSeeds();
    }

    public static InetSocketAddress getExportServerAddress() {
        return exportServerAddress;
    }

    public static InetSocketAddress getServerAddress() {
        return serverAddress;
    }
}
