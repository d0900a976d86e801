/*
 * Declares shared Elasticsearch operations: transport-client access plus index creation and
 * deletion by name.
 */
package com.ixtavan.tianxiao.dal.es.dao;

import org.elasticsearch.client.transport.TransportClient;

public interface EsBaseDao{

    public TransportClient getClient();
    public void createIndex(String indexName, int shard,int replicas);
    public void deleteIndex(String indexName);

}
