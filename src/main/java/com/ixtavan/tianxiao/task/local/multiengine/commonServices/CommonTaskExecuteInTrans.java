/*
 * Runs a caller's Runnable inside a Spring transaction that is rolled back when it throws
 * RollbackTransException, in addition to Spring's default rollback on unchecked exceptions.
 */
package com.ixtavan.tianxiao.task.local.multiengine.commonServices;

import com.ixtavan.tianxiao.task.local.multiengine.transtions.exections.RollbackTransException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CommonTaskExecuteInTrans {

    /**
     * The transaction applies only when this method is called through the Spring-managed bean; a
     * plain new instance would run the Runnable without one.
     */
    @Transactional(rollbackFor = RollbackTransException.class)
    public void execute(Runnable runable) {
    	runable.run();
    }

}
