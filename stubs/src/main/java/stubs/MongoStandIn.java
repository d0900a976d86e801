// Stands in for MongoDB: de.bwaldvogel's mongo-java-server with its in-memory backend speaks the wire protocol,
// so the program's mongo-java-driver talks to it as to a real server (mongo.properties points at it).
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

final class MongoStandIn {

    private MongoStandIn() {
    }

    static MongoServer start(int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return server;
    }
}
