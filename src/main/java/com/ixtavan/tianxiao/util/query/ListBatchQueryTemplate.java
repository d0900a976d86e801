package com.ixtavan.tianxiao.util.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Batch query whose batches each give a list; the lists are concatenated in batch order.
 *
 * @param <Q> type of the query objects
 * @param <E> type of the list elements
 */
public class ListBatchQueryTemplate<Q, E> extends BatchQueryTemplate<Q, List<E>> {

    /**
     * As {@link BatchQueryTemplate#batchQuery}; declared here so that a call on the raw type still gives a List.
     */
    @Override
    public List<E> batchQuery(Collection<Q> queryObjs, BatchQueryCallback<Q, List<E>> callback) {
        return super.batchQuery(queryObjs, callback);
    }

    @Override
    protected List<E> emptyResult() {
        return new ArrayList<E>();
    }

    @Override
    protected void merge(List<E> result, List<E> batchResult) {
        result.addAll(batchResult);
    }
}
