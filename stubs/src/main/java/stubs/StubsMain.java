// Starts every stand-in of this folder, each on 127.0.0.1 only: MongoDB (MongoStandIn), the Aliyun MNS queue
// service (MnsStandIn) and the outside HTTP services (HttpStandIn, with the paths of each service's class).
package stubs;

public final class StubsMain {

    public static final int MONGO_PORT = 27017;
    public static final int MNS_PORT = 18081;
    public static final int HTTP_PORT = 18080;

    private StubsMain() {
    }

    public static void main(String[] args) throws Exception {
        MongoStandIn.start(MONGO_PORT);
        MnsStandIn.start(MNS_PORT);

        HttpStandIn http = new HttpStandIn(HTTP_PORT);
        // Each outside HTTP service adds its paths here.
        ShortUrlStandIn.addTo(http);
        ErpStandIn.addTo(http);
        PointsStudentStandIn.addTo(http);
        http.start();
        System.out.println("stand-ins up: mongodb 127.0.0.1:" + MONGO_PORT + ", mns http://127.0.0.1:" + MNS_PORT
                + ", http http://127.0.0.1:" + HTTP_PORT);
    }
}
