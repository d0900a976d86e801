package com.ixtavan.tianxiao.util.query;

import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Splits a large collection of query objects (ids, mobiles ...) into batches, runs the callback's
 * query once per batch, one batch after the other, and merges the batch results into one.
 *
 * @param <Q> type of the query objects
 * @param <R> type of the result of one query and of the merged result
 */
public abstract class BatchQueryTemplate<Q, R> {

    /** Most query objects handed to one callback call (one IN list). */
    public static final int DEFAULT_BATCH_SIZE = 500;

    /**
     * Runs the callback for each batch of the query objects, in their iteration order. A null or empty
     * collection gives an empty result without a query.
     */
    public R batchQuery(Collection<Q> queryObjs, BatchQueryCallback<Q, R> callback) {
        R result = emptyResult();
        if (queryObjs == null || queryObjs.isEmpty()) {
            return result;
        }
        for (List<Q> batch : GenericsUtils.splitList(new ArrayList<Q>(queryObjs), DEFAULT_BATCH_SIZE)) {
            R batchResult = callback.doQuery(batch);
            if (batchResult != null) {
                merge(result, batchResult);
            }
        }
        return result;
    }

    /** A new, mutable, empty result. */
    protected abstract R emptyResult();

    /** Adds one batch's result to the merged result. */
    protected abstract void merge(R result, R batchResult);
}
