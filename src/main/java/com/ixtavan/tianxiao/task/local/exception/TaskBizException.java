package com.ixtavan.tianxiao.task.local.exception;

/**
 * A task could not be found, run or answered.
 */
public class TaskBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TaskBizException(String message) {
        super(message);
    }

    public TaskBizException(String message, Throwable cause) {
        super(message, cause);
    }
}
