/*
 * Turns task pairs into TaskWrappers, one per pair and in input order. Each task is looked up by
 * its name with the version stripped, while the wrapper keeps the full name. A transactional pair
 * registers its transaction with TransManager and gets a TransactionTaskable. A
 * LocalTransactionTaskPair is also added to its TransCoordinator under LOCAL_TASK_CLIENT, raises
 * the task latch, and is wrapped in a LocalTransactionTaskable instead.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.task;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.managers.TransManager;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.sal.task.common.TaskPair;
import com.ixtavan.tianxiao.sal.task.spring.integration.TaskBeanContainer;
import com.ixtavan.tianxiao.sal.task.task.TaskWrapperFactory;
import com.ixtavan.tianxiao.sal.task.task.Taskable;
import com.ixtavan.tianxiao.sal.task.task.thread.TaskContext;
import com.ixtavan.tianxiao.sal.task.task.thread.TaskWrapper;
import com.ixtavan.tianxiao.sal.task.utils.ArrayUtils;
import com.ixtavan.tianxiao.sal.task.utils.AssistUtils;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TransTaskWrapper implements TaskWrapperFactory {

    public TransTaskWrapper() {
        LoggerService.info("TransTaskWrapper init over ");
    }

    @Override
    public List<TaskWrapper> wrapperFetcher(TaskBeanContainer container, TaskContext context, TaskPair... queryPairs) {

        List<TaskWrapper> fetchers = new ArrayList<>();
        // Empty input returns an empty, mutable ArrayList rather than failing.
        if (ArrayUtils.isArrayEmpty(queryPairs))
            return fetchers;

        Taskable<?> fetcher = null;
        for (TaskPair qp : queryPairs) {
            // field1 must be a String task name, otherwise the cast throws ClassCastException.
            // Only the lookup uses the version-stripped name.
            fetcher = container.task(AssistUtils.removeTaskVersion((String) qp.field1));
            // Only the pair's runtime type decides whether the task gets a transactional wrapper.
            if(qp instanceof Transactionable) {
                fetcher = wrapperTransTask(fetcher, (Transactionable) qp);
            }

            // field2 supplies the task arguments, and the unstripped name is passed on.
            fetchers.add(new TaskWrapper(fetcher, qp.field2, context, (String) qp.field1));
        }
        return fetchers;
    }

    private Taskable<?> wrapperTransTask(Taskable<?> fetcher, Transactionable qp) {
        Taskable<?> ret = null;

        // Every transactional pair, local or not, registers its transaction id here before it is
        // wrapped.
        TransMultiTask registerTransaction = TransManager.registerTransaction(qp.getTransactionXid());
        if(qp instanceof LocalTransactionTaskPair) {
            LoggerService.info("qp is LocalTransactionTaskPair :{} ", qp);
            TransCoordinator findAndRetTransCoordinator = TransCoordinator.findAndRetTransCoordinator(qp.getTransactionXid());
            // The cast holds because LocalTransactionTaskPair extends TransactionableTaskPair.
            findAndRetTransCoordinator.addTaskClient((TransactionableTaskPair) qp, TransCoordinator.LOCAL_TASK_CLIENT);
            // The latch is raised before the wrapper exists, so this task is already counted when
            // LocalTransactionTaskable waits on the same TransMultiTask.
            registerTransaction.increTaskLatch(); // 增加任务量
            ret = new LocalTransactionTaskable<>(fetcher, registerTransaction, qp);
        } else {
            ret = new TransactionTaskable<>(fetcher, registerTransaction, qp);
        }
        return ret;
    }
}
