/*
 * Base for Elasticsearch DAOs. It holds the Spring-injected TransportClient and a Jackson
 * ObjectMapper for subclasses, and implements index creation and deletion on that client. Both
 * index calls block on get() until the cluster answers, so a failure such as an existing or
 * missing index surfaces as an exception to the caller.
 */
package com.ixtavan.tianxiao.dal.es.dao.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtavan.tianxiao.dal.es.dao.EsBaseDao;

import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * What the Elasticsearch DAOs share: the program's client (config.ElasticConfig), a JSON mapper for the
 * documents, and creating and deleting indices.
 */
public abstract class AbstractEsBaseDao implements EsBaseDao {

    protected final ObjectMapper objectMapper = new ObjectMapper();

    @Autowired
    private TransportClient esTransportClient;

    @Override
    public TransportClient getClient() {
        return esTransportClient;
    }

    @Override
    public void createIndex(String indexName, int shard, int replicas) {
        // The two counts become the index.number_of_shards and index.number_of_replicas settings;
        // for example, createIndex("x", 5, 1) makes five primary shards with one copy each.
        getClient().admin().indices().prepareCreate(indexName)
                .setSettings(Settings.builder().put("index.number_of_shards", shard)
                        .put("index.number_of_replicas", replicas))
                .get();
    }

    @Override
    public void deleteIndex(String indexName) {
        getClient().admin().indices().prepareDelete(indexName).get();
    }
}
