package com.ixtavan.tianxiao.task.local.policy;

import java.io.Serializable;

/**
 * How a submit is run: how long a caller waits for each result. It travels with remote task commands.
 */
public interface ExecutePolicy extends Serializable {

    /**
     * Milliseconds to wait for one task's result.
     */
    long getTimeout();
}
