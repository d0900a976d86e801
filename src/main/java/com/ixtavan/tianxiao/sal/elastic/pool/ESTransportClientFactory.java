/*
 * Creates and disposes of Elasticsearch transport clients for a commons-pool object pool.
 * makeObject builds a pre-built client from the shared settings and registers every configured
 * address on it, and destroyObject closes it. Activation and passivation do nothing, so a client
 * is lent and taken back unchanged.
 */
package com.ixtavan.tianxiao.sal.elastic.pool;

import com.google.common.base.Preconditions;

import java.util.List;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.transport.client.PreBuiltTransportClient;

class ESTransportClientFactory implements PooledObjectFactory<TransportClient> {

    private final List<TransportAddress> esAddresses;
    private final Settings esSettings;

    ESTransportClientFactory(List<TransportAddress> esAddresses, Settings esSettings) {
        // Both arguments are checked once here, so makeObject can build clients without null
        // checks; a null argument throws IllegalArgumentException.
        Preconditions.checkArgument(null != esAddresses, "[esClientFactory] constructor esClusterAddrs error!");
        Preconditions.checkArgument(null != esSettings, "[esClientFactory] constructor esSettings error!");
        this.esAddresses = esAddresses;
        this.esSettings = esSettings;
    }

    @Override
    public void activateObject(PooledObject<TransportClient> pooledObject) throws Exception {
    }

    @Override
    public void destroyObject(PooledObject<TransportClient> pooledObject) throws Exception {
        // Closing releases the client's connections and threads, and the pool calls this when it
        // clears, closes or invalidates, so a destroyed client must not be used again.
        pooledObject.getObject().close();
    }

    @Override
    public PooledObject<TransportClient> makeObject() throws Exception {
        TransportClient client = new PreBuiltTransportClient(esSettings);
        // Every pooled client gets the same address list, so each one can reach any listed node;
        // an empty list yields a client with no nodes.
        for (TransportAddress transportAddress : esAddresses) {
            client.addTransportAddress(transportAddress);
        }
        return new DefaultPooledObject<>(client);
    }

    @Override
    public void passivateObject(PooledObject<TransportClient> pooledObject) throws Exception {
    }

    // Pooled clients are always considered valid
    @Override
    public boolean validateObject(PooledObject<TransportClient> pooledObject) {
        return true;
    }
}
