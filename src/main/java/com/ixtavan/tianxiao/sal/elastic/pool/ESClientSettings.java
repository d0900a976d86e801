/*
 * Reads the Elasticsearch client configuration from the elasticsearch properties file: the cluster
 * name wrapped in client Settings, the transport addresses parsed from a comma-separated host:port
 * list, and the pool maximum as an int. Each method looks its property up again every time it is
 * called.
 */
package com.ixtavan.tianxiao.sal.elastic.pool;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.common.transport.TransportAddress;

/**
 * What the Elasticsearch TransportClients are made from: elasticsearch.properties es.cluster.name and
 * es.addresses ("host:port,host:port"), es.pool.max.
 */
public final class ESClientSettings {

    private static final String FILE = "elasticsearch";

    private ESClientSettings() {
    }

    public static Settings settings() {
        return Settings.builder().put("cluster.name", PropertiesReader.getValue(FILE, "es.cluster.name")).build();
    }

    public static List<TransportAddress> addresses() {
        List<TransportAddress> addresses = new ArrayList<>();
        for (String address : PropertiesReader.getValue(FILE, "es.addresses").split(",")) {
            // Whitespace around an entry is trimmed before splitting, so " es1:9300" gives host
            // es1 and port 9300. An entry without a colon throws ArrayIndexOutOfBoundsException,
            // and a non-numeric port throws NumberFormatException.
            String[] hostPort = address.trim().split(":");
            try {
                addresses.add(new InetSocketTransportAddress(InetAddress.getByName(hostPort[0]),
                        Integer.parseInt(hostPort[1])));
            } catch (UnknownHostException e) {
                // The host is resolved here, so one unresolvable host fails the whole call instead
                // of only dropping that entry.
                throw new IllegalStateException("unknown Elasticsearch host " + address, e);
            }
        }
        return addresses;
    }

    public static int poolMax() {
        // A non-numeric value throws NumberFormatException.
        return Integer.parseInt(PropertiesReader.getValue(FILE, "es.pool.max"));
    }
}
