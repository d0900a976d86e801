package com.ixtavan.tianxiao.dal.activity.mongo;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The static MongoDB access of the activity DAOs: one client, made when the class loads, on the server and
 * database that mongo.properties names (mongo.uri, mongo.database). The client connects on first use.
 */
public final class MongoTemplate {

    private static final Logger log = LoggerFactory.getLogger(MongoTemplate.class);

    private static MongoClient client;
    private static MongoDatabase database;
    private static volatile boolean initOver;

    static {
        try {
            client = MongoClients.create(PropertiesReader.getValue("mongo", "mongo.uri"));
            database = client.getDatabase(PropertiesReader.getValue("mongo", "mongo.database"));
            initOver = true;
        } catch (RuntimeException e) {
            log.error("can not init the mongodb client", e);
        }
    }

    private MongoTemplate() {
    }

    /** True once the client and database are set up. */
    public static boolean isInitOver() {
        return initOver;
    }

    public static MongoDatabase getMongoDatabase() {
        return database;
    }

    /** The named collection of the database. */
    public static MongoCollection<Document> getConnection(String collection) {
        return database.getCollection(collection);
    }
}
