package com.ixtavan.tianxiao.task.local.policy;

/**
 * Waits up to 60 seconds for each result, the engine's common timeout.
 */
public class DefautExecutePolicy implements ExecutePolicy {

    private static final long serialVersionUID = 1L;

    private static final DefautExecutePolicy INSTANCE = new DefautExecutePolicy();

    public static DefautExecutePolicy instance() {
        return INSTANCE;
    }

    @Override
    public long getTimeout() {
        return 60000L;
    }
}
