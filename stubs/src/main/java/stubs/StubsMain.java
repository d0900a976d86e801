// Starts every stand-in of this folder, each on 127.0.0.1 only: MongoDB (MongoStandIn), the Aliyun MNS queue
// service (MnsStandIn), Elasticsearch (ElasticStandIn), SolrCloud (SolrStandIn of solr/, in a JVM of its own that
// ends with this one) and the outside HTTP services (HttpStandIn, with the paths of each service's class), the
// HTTP port last, when all the others are ready. Scratch data goes under the folder of -Dstubs.data (default: the
// temporary folder) and is emptied at every start.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.elasticsearch.node.Node;

public final class StubsMain {

    public static final int MONGO_PORT = 27017;
    public static final int MNS_PORT = 18081;
    public static final int HTTP_PORT = 18080;
    public static final int ELASTIC_PORT = 9300;
    public static final int ZOOKEEPER_PORT = 9983;
    public static final int SOLR_PORT = 8983;

    private StubsMain() {
    }

    public static void main(String[] args) throws Exception {
        MongoStandIn.start(MONGO_PORT);
        MnsStandIn.start(MNS_PORT);
        Path data = Paths.get(System.getProperty("stubs.data", System.getProperty("java.io.tmpdir") + "/tianxiao-stubs"));
        Process solr = startSolr(data.resolve("solr"));
        Runtime.getRuntime().addShutdownHook(new Thread(solr::destroy));
        try {
            Node elastic = ElasticStandIn.start(ELASTIC_PORT, data.resolve("elasticsearch"));
            Runtime.getRuntime().addShutdownHook(new Thread(() -> ElasticStandIn.stop(elastic)));
            awaitSolr(solr, data.resolve("solr"));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

        HttpStandIn http = new HttpStandIn(HTTP_PORT);
        // Each outside HTTP service adds its paths here.
        ShortUrlStandIn.addTo(http);
        ErpStandIn.addTo(http);
        PointsStudentStandIn.addTo(http);
        PushStandIn.addTo(http);
        SmsStandIn.addTo(http);
        HagStandIn.addTo(http);
        PayStandIn.addTo(http);
        UserCentreStandIn.addTo(http);
        CasStandIn.addTo(http);
        StorageStandIn.addTo(http);
        CallCenterStandIn.addTo(http);
        MainSiteStandIn.addTo(http);
        GeocoderStandIn.addTo(http);
        CloudVideoStandIn.addTo(http);
        SmtpStandIn.addTo(http);
        WechatStandIn.addTo(http);
        FeeGalaxyStandIn.addTo(http);
        CcStandIn.addTo(http);
        http.start();
        System.out.println("stand-ins up: mongodb 127.0.0.1:" + MONGO_PORT + ", mns http://127.0.0.1:" + MNS_PORT
                + ", http http://127.0.0.1:" + HTTP_PORT + ", elasticsearch 127.0.0.1:" + ELASTIC_PORT
                + ", solr zookeeper 127.0.0.1:" + ZOOKEEPER_PORT);
    }

    /** SolrStandIn in a JVM of its own, on the classes and jars that solr/pom.xml builds beside this jar's folder. */
    private static Process startSolr(Path dir) throws Exception {
        Path jar = Paths.get(StubsMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path solrBuild = jar.getParent().getParent().resolve("solr/target");
        emptyFolder(dir);
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String classpath = solrBuild.resolve("classes") + File.pathSeparator + solrBuild.resolve("lib") + File.separator + "*";
        return new ProcessBuilder(java, "-Xmx512m", "-Dsolr.log.dir=" + dir.resolveSibling("solr-logs"), "-cp", classpath,
                "stubs.SolrStandIn",
                String.valueOf(ZOOKEEPER_PORT), String.valueOf(SOLR_PORT), dir.toString()).inheritIO().start();
    }

    private static void awaitSolr(Process solr, Path dir) throws Exception {
        for (int i = 0; i < 1800 && !Files.exists(dir.resolve("ready")); i++) {
            if (!solr.isAlive()) {
                throw new IllegalStateException("the Solr stand-in ended with " + solr.exitValue());
            }
            Thread.sleep(100);
        }
        if (!Files.exists(dir.resolve("ready"))) {
            throw new IllegalStateException("the Solr stand-in did not get ready");
        }
    }

    /** Deletes what the folder holds (creating it when missing). */
    static void emptyFolder(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir)).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(dir);
    }
}
