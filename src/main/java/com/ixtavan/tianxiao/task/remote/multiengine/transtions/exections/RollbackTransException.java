/*
 * Unchecked exception that adds nothing beyond a serial version id.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.exections;

/**
 * 回滚事务抛出
 */
public class RollbackTransException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
