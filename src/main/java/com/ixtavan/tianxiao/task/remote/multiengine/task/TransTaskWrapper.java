/*
 * Turns a list of TaskPairs into TaskWrappers by looking up each task bean in the container. Pairs
 * that implement Transactionable are wrapped first, and every one registers its transaction id
 * with TransManager. Local pairs also join the transaction's TransCoordinator before getting a
 * LocalTransactionTaskable; the others get a plain TransactionTaskable.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.task;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.spring.integration.TaskBeanContainer;
import com.ixtavan.tianxiao.task.local.task.TaskWrapperFactory;
import com.ixtavan.tianxiao.task.local.task.Taskable;
import com.ixtavan.tianxiao.task.local.task.thread.TaskContext;
import com.ixtavan.tianxiao.task.local.task.thread.TaskWrapper;
import com.ixtavan.tianxiao.task.local.utils.AssistUtils;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers.TransManager;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TransTaskWrapper implements TaskWrapperFactory {
    public TransTaskWrapper() {
        LoggerService.info("TransTaskWrapper init over ");
    }


    public List<TaskWrapper> wrapperFetcher(TaskBeanContainer container,
                                            TaskContext context, List<TaskPair> queryPairs) {
        List<TaskWrapper> fetchers = new ArrayList<TaskWrapper>();
        // A null or empty list yields an empty, mutable list rather than null.
        if (GenericsUtils.isNullOrEmpty(queryPairs))
            return fetchers;
        for (TaskPair qp : queryPairs) {
            // The bean is looked up with the version removed from the key, but the wrapper below
            // keeps the full versioned key, with field2 as its arguments.
            Taskable<?> fetcher = container.task(AssistUtils.removeTaskVersion(qp.field1));
            // 加入相应的事务实现
            if (qp instanceof Transactionable) {
                fetcher = wrapperTransTask(fetcher, (Transactionable) qp);
            }
            fetchers.add(new TaskWrapper(fetcher, qp.field2, context, qp.field1));
        }
        return fetchers;
    }

    private Taskable<?> wrapperTransTask(Taskable<?> fetcher, Transactionable qp) {
        Taskable<?> ret = null;
        // Registration happens for every transactional pair, local or not, and the returned
        // TransMultiTask is passed to whichever wrapper is built below.
        TransMultiTask registerTransaction = TransManager.registerTransaction(qp.getTransactionXid());
        if (qp instanceof LocalTransactionTaskPair) {
            LoggerService.info("qp is LocalTransactionTaskPair :{} ", qp);
            TransCoordinator findAndRetTransCoordinator = TransCoordinator.findAndRetTransCoordinator(qp.getTransactionXid());
            // The local pair joins the coordinator under the LOCAL_TASK_CLIENT marker, and the
            // task latch is raised once per pair, so three local pairs with one xid add three
            // counts.
            findAndRetTransCoordinator.addTaskClient((TransactionableTaskPair) qp, TransCoordinator.LOCAL_TASK_CLIENT);
            registerTransaction.increTaskLatch();
            ret = new LocalTransactionTaskable<>(fetcher, registerTransaction, qp);
        } else {
            ret = new TransactionTaskable<>(fetcher, registerTransaction, qp);
        }
        return ret;
    }
}
