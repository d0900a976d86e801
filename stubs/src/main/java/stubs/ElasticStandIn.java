// Stands in for Elasticsearch 5.6: a real node of the served elasticsearch 5.6.16 jar, embedded, with the
// transport-netty4 plugin (the transport protocol of the program's PreBuiltTransportClient) and the reindex
// module (delete-by-query). One node, cluster "elasticsearch", transport on 127.0.0.1 only, no HTTP; its data
// lives in a scratch folder that is emptied at every start. Indices and mappings come into being as the
// program writes (dynamic mapping, with the .keyword sub-fields of 5.x).
package stubs;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.reindex.ReindexPlugin;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.plugins.Plugin;
import org.elasticsearch.transport.Netty4Plugin;

final class ElasticStandIn {

    static final String CLUSTER_NAME = "elasticsearch";

    private ElasticStandIn() {
    }

    static Node start(int port, Path home) throws Exception {
        StubsMain.emptyFolder(home);
        // the MongoDB stand-in's netty has fixed its processor count already
        System.setProperty("es.set.netty.runtime.available.processors", "false");
        Settings settings = Settings.builder()
                .put("cluster.name", CLUSTER_NAME)
                .put("node.name", "stand-in")
                .put("path.home", home.toString())
                .put("network.host", "127.0.0.1")
                .put("transport.type", "netty4")
                .put("transport.tcp.port", port)
                .put("http.enabled", false)
                .put("discovery.type", "single-node")
                .build();
        Node node = new PluginNode(settings, Arrays.asList(Netty4Plugin.class, ReindexPlugin.class));
        node.start();
        node.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get();
        return node;
    }

    static void stop(Node node) {
        try {
            node.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Node's constructor that takes plugins from the classpath is protected. */
    private static final class PluginNode extends Node {
        PluginNode(Settings settings, Collection<Class<? extends Plugin>> plugins) {
            super(InternalSettingsPreparer.prepareEnvironment(settings, null), plugins);
        }
    }
}
