/*
 * Callback that runs one query over a whole batch of inputs and returns one result.
 */
package com.ixtavan.tianxiao.util.query;

import java.util.Collection;

@FunctionalInterface
public interface BatchQueryCallback<Q, R> {
    R doQuery(Collection<Q> queryObjs);
}
