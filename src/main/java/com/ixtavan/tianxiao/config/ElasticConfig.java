/*
 * Provides the shared Elasticsearch client, borrowed from the pool once, and a bulk processor
 * built on it. Spring creates the client first because the processor is injected with it. At
 * shutdown Spring closes the processor before the client, so queued actions can still be sent.
 */
package com.ixtavan.tianxiao.config;

import com.ixtavan.tianxiao.sal.elastic.pool.ESTransportClientPool;

import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.unit.TimeValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Elasticsearch client that the search DAOs and services share (039 AbstractEsBaseDao, 057
 * AbstractEsBaseServiceImpl): one TransportClient borrowed from 058's pool for the program's life, and the bulk
 * processor that their asynchronous writes go through (sent at 1000 actions or every second).
 */
@Configuration
public class ElasticConfig {

    private static final Logger log = LoggerFactory.getLogger(ElasticConfig.class);

    @Bean(destroyMethod = "close")
    public TransportClient esTransportClient(ESTransportClientPool pool) {
        return pool.borrowClient();
    }

    @Bean(destroyMethod = "close")
    public BulkProcessor esBulkProcessor(TransportClient esTransportClient) {
        // Actions are sent once 1000 have been added or one second has passed; one concurrent
        // request lets a bulk run while new actions gather.
        return BulkProcessor.builder(esTransportClient, new BulkProcessor.Listener() {
            @Override
            public void beforeBulk(long executionId, BulkRequest request) {
            }

            @Override
            public void afterBulk(long executionId, BulkRequest request, BulkResponse response) {
                // Logs only the items that failed inside a bulk that otherwise completed.
                if (response.hasFailures()) {
                    log.error("[ES] bulk {} failed in part: {}", executionId, response.buildFailureMessage());
                }
            }

            @Override
            public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
                // Here the whole request failed, so the action count and the throwable are logged;
                // the listener resends nothing.
                log.error("[ES] bulk {} of {} actions failed", executionId, request.numberOfActions(), failure);
            }
        }).setBulkActions(1000).setFlushInterval(TimeValue.timeValueSeconds(1)).setConcurrentRequests(1).build();
    }
}
