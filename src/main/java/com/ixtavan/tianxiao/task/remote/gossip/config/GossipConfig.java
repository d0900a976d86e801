package com.ixtavan.tianxiao.task.remote.gossip.config;

/**
 * The addresses of a node, each "host:port": exportServerHost is where it gossips and takes the other
 * nodes' tasks, serverHost where other programs reach its task server.
 */
public class GossipConfig {

    private final String exportServerHost;

    private final String serverHost;

    public GossipConfig(String exportServerHost, String serverHost) {
        this.exportServerHost = exportServerHost;
        this.serverHost = serverHost;
    }

    public String getExportServerHost() {
        return exportServerHost;
    }

    public String getServerHost() {
        return serverHost;
    }
}
