/*
 * Keeps a Spring-managed pool of Elasticsearch transport clients, capped at a configured maximum,
 * which callers borrow and hand back. The factory creates a client only when no idle one is free.
 * Borrow failures are logged and turned into null, so callers must check the result.
 */
package com.ixtavan.tianxiao.sal.elastic.pool;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.elasticsearch.client.transport.TransportClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ESTransportClientPool {

    private static final Logger log = LoggerFactory.getLogger(ESTransportClientPool.class);
    private GenericObjectPool<TransportClient> pool;

    /** Clients of the cluster that elasticsearch.properties names (ESClientSettings), made as they are borrowed. */
    public ESTransportClientPool() {
        GenericObjectPoolConfig<TransportClient> config = new GenericObjectPoolConfig<>();
        // maxTotal counts idle and borrowed clients together, so once that many are out, further
        // borrows wait.
        config.setMaxTotal(ESClientSettings.poolMax());
        this.pool = new GenericObjectPool<>(
                new ESTransportClientFactory(ESClientSettings.addresses(), ESClientSettings.settings()), config);
    }

    public TransportClient borrowClient() {
        TransportClient result = null;
        try {
            // With the default config this blocks until a client is returned; any exception, such
            // as on a closed pool, leaves result null.
            result = pool.borrowObject();
        } catch (Exception e) {
            log.error("[ESTransportClientPool] get TransportClient from pool error!:{}", e);
        }
        log.info("[ESTransportClientPool] get TransportClient from pool result:{}", result);
        return result;
    }

    public TransportClient borrowClient(long maxWaitMills) {
        TransportClient result = null;
        try {
            // Waits at most maxWaitMills milliseconds for a free client; on timeout the pool
            // throws and null is returned.
            result = pool.borrowObject(maxWaitMills);
        } catch (Exception e) {
            log.error("[ESTransportClientPool] get TransportClient from pool with max waiting:{} error!:{}", maxWaitMills, e);
        }
        log.info("[ESTransportClientPool] get TransportClient from pool with max waiting:{} result:{}", maxWaitMills, result);
        return result;
    }

    public void returnClient(TransportClient client) {
        // A client that is never returned stays counted against maxTotal, so leaked clients
        // eventually make every borrow wait or fail.
        pool.returnObject(client);
    }

    public void close(){
        this.pool.close();
        log.warn("[ESTransportClientPool] pool closed!");
    }

    public void clear(){
        // Only idle clients are destroyed, each closed through the factory; clients still borrowed
        // are kept and stay counted.
        this.pool.clear();
        log.warn("[ESTransportClientPool] pool cleared!");
    }
}
