/*
 * Runs a given Runnable inside a Spring-managed transaction. As with Spring's proxy-based
 * transactions, the annotation applies only when execute is called on the injected bean, not on a
 * plain instance or through a self-call.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.commonServices;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.exections.RollbackTransException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description 直接在本地以本地事务方式执行的任务
 */
@Service
public class CommonTaskExecuteInTrans {

    /**
     * Naming RollbackTransException makes the transaction roll back when the runnable throws it,
     * in addition to Spring's default rollback on unchecked exceptions.
     */
    @Transactional(rollbackFor = RollbackTransException.class)
    public void execute(Runnable runable) {
        runable.run();
    }
}
