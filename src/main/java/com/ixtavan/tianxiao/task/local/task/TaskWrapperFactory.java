package com.ixtavan.tianxiao.task.local.task;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.spring.integration.TaskBeanContainer;
import com.ixtavan.tianxiao.task.local.task.thread.TaskContext;
import com.ixtavan.tianxiao.task.local.task.thread.TaskWrapper;

import java.util.List;

/**
 * Turns task pairs into runnable workers whose results go into the given context.
 */
public interface TaskWrapperFactory {

    List<TaskWrapper> wrapperFetcher(TaskBeanContainer container, TaskContext context, List<TaskPair> queryPairs);
}
