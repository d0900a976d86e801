package com.ixtavan.tianxiao.util.query;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Batch query whose batches each give a map; the maps are merged (for a key found in several batches
 * the later batch wins).
 *
 * @param <K> type of the query objects and of the map keys
 * @param <V> type of the map values
 */
public class MapBatchQueryTemplate<K, V> extends BatchQueryTemplate<K, Map<K, V>> {

    /**
     * As {@link BatchQueryTemplate#batchQuery}; declared here so that a call on the raw type still gives a Map.
     */
    @Override
    public Map<K, V> batchQuery(Collection<K> queryObjs, BatchQueryCallback<K, Map<K, V>> callback) {
        return super.batchQuery(queryObjs, callback);
    }

    @Override
    protected Map<K, V> emptyResult() {
        return new HashMap<K, V>();
    }

    @Override
    protected void merge(Map<K, V> result, Map<K, V> batchResult) {
        result.putAll(batchResult);
    }
}
