package com.ixtavan.tianxiao.task.local.task;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.policy.ExecutePolicy;
import com.ixtavan.tianxiao.task.local.spring.integration.TaskBeanContainer;
import com.ixtavan.tianxiao.task.local.task.thread.MultiResult;
import com.ixtavan.tianxiao.task.local.task.thread.TaskContext;
import com.ixtavan.tianxiao.task.local.task.thread.TaskManager;
import com.ixtavan.tianxiao.task.local.task.thread.TaskWrapper;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The in-process pool: runs each named task bean of a submit on the task threads at once; the caller reads
 * every result from the MultiResult by task name.
 */
@Component("simpleParallelExePool")
public class ParallelExePool {

    @Autowired
    private TaskBeanContainer taskBeanContainer;

    @Autowired
    private TaskWrapperFactory taskWrapperFactory;

    public MultiResult submit(ExecutePolicy policy, TaskPair... pairs) {
        TaskContext context = new TaskContext();
        for (TaskWrapper wrapper : taskWrapperFactory.wrapperFetcher(taskBeanContainer, context, Arrays.asList(pairs))) {
            TaskManager.execute(wrapper);
        }
        return new MultiResult(context, policy);
    }
}
