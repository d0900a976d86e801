/*
 * Turns task pairs into TaskWrappers that a TaskContext can run. Each pair's name, with its
 * version removed, is looked up in the TaskBeanContainer. Pairs that are Transactionable have
 * their task wrapped so it runs inside a transaction registered with TransManager under the pair's
 * xid. Local transactional pairs are also registered with the TransCoordinator as the local
 * client, and they raise the transaction's task latch before their wrapper is built.
 */
package com.ixtavan.tianxiao.task.local.multiengine.task;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.managers.TransManager;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.task.local.spring.integration.TaskBeanContainer;
import com.ixtavan.tianxiao.task.local.task.TaskWrapperFactory;
import com.ixtavan.tianxiao.task.local.task.Taskable;
import com.ixtavan.tianxiao.task.local.task.thread.TaskContext;
import com.ixtavan.tianxiao.task.local.task.thread.TaskWrapper;
import com.ixtavan.tianxiao.task.local.utils.ArrayUtils;
import com.ixtavan.tianxiao.task.local.utils.AssistUtils;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TransTaskWrapper implements TaskWrapperFactory {

    public TransTaskWrapper() {
        LoggerService.info("TransTaskWrapper init over ");
    }

    /**
     * Returns one wrapper per pair, in input order, or an empty list when isArrayEmpty reports the
     * array empty. The lookup uses the versionless name, while the wrapper keeps the original name
     * field1 and the arguments field2.
     */
    public List<TaskWrapper> wrapperFetcher(TaskBeanContainer container, TaskContext context, TaskPair... pairs) {
        List<TaskWrapper> fetchers = new ArrayList<TaskWrapper>();
        if (ArrayUtils.isArrayEmpty(pairs)) {
            return fetchers;
        }
        for (TaskPair qp : pairs) {
            Taskable<?> fetcher = container.task(AssistUtils.removeTaskVersion(qp.field1));
            if (qp instanceof Transactionable) {
                fetcher = wrapperTransTask(fetcher, (Transactionable) qp);
            }
            fetchers.add(new TaskWrapper(fetcher, qp.field2, context, qp.field1));
        }
        return fetchers;
    }

    /**
     * Every transactional pair registers its xid with TransManager, and the returned
     * TransMultiTask is shared with the wrapper that this method creates.
     */
    private Taskable<?> wrapperTransTask(Taskable<?> fetcher, Transactionable qp) {
    	Taskable<?> ret = null;
    	TransMultiTask registerTransaction = TransManager.registerTransaction(qp.getTransactionXid());
    	if (qp instanceof LocalTransactionTaskPair) {
    		LoggerService.info("qp is LocalTransactionTaskPair :{} " , qp);
    		TransCoordinator findAndRetTransCoordinator = TransCoordinator.findAndRetTransCoordinator(qp.getTransactionXid());
    		findAndRetTransCoordinator.addTaskClient((TransactionableTaskPair) qp, TransCoordinator.LOCAL_TASK_CLIENT);
    		// The latch is raised before the taskable is built, because the TransactionTaskable
    		// constructor submits the task to this same TransMultiTask.
    		registerTransaction.increTaskLatch();
        	ret =  new LocalTransactionTaskable(fetcher, registerTransaction, qp);
    	} else {
        	ret =  new TransactionTaskable(fetcher, registerTransaction, qp);
    	}
		return ret;
	}
    
}
