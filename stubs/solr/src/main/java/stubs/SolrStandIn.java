// Stands in for the SolrCloud that the program's CloudSolrClient (solr-solrj 8.11.2) reaches through ZooKeeper
// (config.properties zookeeper.servers): a ZooKeeper server and one Solr 8.11.2 node (JettySolrRunner of the served
// solr-core), both on 127.0.0.1, with the collections the code queries and writes (crm_students, student_course,
// crm_student, crm_consultor, erp_classroom), one shard each, on the schema in solr-conf/. Its data lives in a
// scratch folder that StubsMain empties before every start. StubsMain runs it in a JVM of its own (see solr/pom.xml)
// and waits for the file "ready" in that folder.
// Arguments: ZooKeeper port, Solr port, data folder.
package stubs;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.common.cloud.SolrZkClient;
import org.apache.solr.common.cloud.ZkConfigManager;
import org.apache.zookeeper.server.ServerConfig;
import org.apache.zookeeper.server.ZooKeeperServerMain;
import org.apache.zookeeper.server.quorum.QuorumPeerConfig;

public final class SolrStandIn {

    static final List<String> COLLECTIONS =
            List.of("crm_students", "student_course", "crm_student", "crm_consultor", "erp_classroom");
    private static final String CONFIG_NAME = "tianxiao";
    private static final String[] CONFIG_FILES = {"solrconfig.xml", "schema.xml"};
    private static final String SOLR_XML = "<solr>\n"
            + "  <solrcloud>\n"
            + "    <str name=\"host\">127.0.0.1</str>\n"
            + "    <int name=\"hostPort\">${hostPort:8983}</int>\n"
            + "    <str name=\"hostContext\">${hostContext:solr}</str>\n"
            + "    <int name=\"zkClientTimeout\">30000</int>\n"
            + "  </solrcloud>\n"
            + "</solr>\n";

    private SolrStandIn() {
    }

    public static void main(String[] args) throws Exception {
        int zkPort = Integer.parseInt(args[0]);
        int solrPort = Integer.parseInt(args[1]);
        Path dir = Paths.get(args[2]).toAbsolutePath();
        String zkHost = "127.0.0.1:" + zkPort;

        startZooKeeper(zkPort, dir.resolve("zookeeper"));

        Path home = Files.createDirectories(dir.resolve("home"));
        Files.writeString(home.resolve("solr.xml"), SOLR_XML);
        Properties node = new Properties();
        node.setProperty("zkHost", zkHost);
        node.setProperty("hostPort", String.valueOf(solrPort));
        JettySolrRunner jetty = new JettySolrRunner(home.toString(), node,
                JettyConfig.builder().setHost("127.0.0.1").setPort(solrPort).setContext("/solr").build());
        jetty.start();

        Path conf = Files.createDirectories(dir.resolve("conf"));
        for (String file : CONFIG_FILES) {
            try (InputStream in = SolrStandIn.class.getResourceAsStream("solr-conf/" + file)) {
                Files.copy(in, conf.resolve(file));
            }
        }
        try (SolrZkClient zk = new SolrZkClient(zkHost, 30000)) {
            new ZkConfigManager(zk).uploadConfigDir(conf, CONFIG_NAME);
        }
        try (CloudSolrClient client = new CloudSolrClient.Builder(Collections.singletonList(zkHost), Optional.empty())
                .build()) {
            for (String collection : COLLECTIONS) {
                CollectionAdminRequest.createCollection(collection, CONFIG_NAME, 1, 1).process(client);
            }
        }
        Files.writeString(dir.resolve("ready"), "");
        System.out.println("solr stand-in up: zookeeper 127.0.0.1:" + zkPort + ", solr http://127.0.0.1:" + solrPort
                + "/solr, collections " + COLLECTIONS);
    }

    /** ZooKeeper's standalone server on 127.0.0.1 only, without its admin web server. */
    private static void startZooKeeper(int port, Path dataDir) throws Exception {
        System.setProperty("zookeeper.admin.enableServer", "false");
        Properties props = new Properties();
        props.setProperty("dataDir", Files.createDirectories(dataDir).toString());
        props.setProperty("clientPort", String.valueOf(port));
        props.setProperty("clientPortAddress", "127.0.0.1");
        props.setProperty("tickTime", "2000");
        props.setProperty("maxClientCnxns", "0");
        QuorumPeerConfig quorumConfig = new QuorumPeerConfig();
        quorumConfig.parseProperties(props);
        ServerConfig config = new ServerConfig();
        config.readFrom(quorumConfig);
        Thread server = new Thread(() -> {
            try {
                new ZooKeeperServerMain().runFromConfig(config);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
        }, "zookeeper");
        server.setDaemon(true);
        server.start();
    }
}
