/*
 * Reads config.properties once, when the class first loads, into two constants. ZK is null if
 * zookeeper.servers is missing, while ALLOW_IP falls back to a fixed default.
 */
package com.ixtavan.tianxiao.dal.solr.constant;

import com.ixtavan.commons.lang.utils.PropertiesReader;

import java.util.Properties;

public class SolrConfig {
    public static final String ZK;
    public static final String ALLOW_IP;

    static {
        Properties prop = PropertiesReader.fillProperties("config.properties");
        ZK = prop.getProperty("zookeeper.servers");
        ALLOW_IP = prop.getProperty("solr.allowed.ip", "1.1.1.1");
    }

    /**
     * Prints the loaded ZooKeeper server string to check the configuration.
     */
    public static void main(String[] args) {
        System.out.println(ZK);
    }
}
