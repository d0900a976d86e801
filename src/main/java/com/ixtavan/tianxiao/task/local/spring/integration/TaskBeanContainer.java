/*
 * Builds a registry of this node's task methods once all singletons exist, after Spring has
 * supplied the context through setApplicationContext. For every bean annotated @TaskService, each
 * public method carrying @TaskBean becomes a MethodTask under the annotation's value. task(name)
 * looks the task up, and MethodTask invokes the method reflectively, passing on the method's own
 * exceptions.
 */
package com.ixtavan.tianxiao.task.local.spring.integration;

import com.ixtavan.tianxiao.task.local.annotation.TaskBean;
import com.ixtavan.tianxiao.task.local.annotation.TaskService;
import com.ixtavan.tianxiao.task.local.exception.TaskBizException;
import com.ixtavan.tianxiao.task.local.task.Taskable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * The tasks of this node: every @TaskBean method of the @TaskService beans, by its task name.
 */
@Component
public class TaskBeanContainer implements ApplicationContextAware, SmartInitializingSingleton {

    /**
     * When two methods share a task name, the later put replaces the earlier, so which one wins
     * depends on scan order.
     */
    private final Map<String, Taskable<?>> tasks = new ConcurrentHashMap<>();

    private ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    @Override
    public void afterSingletonsInstantiated() {
        for (Object bean : context.getBeansWithAnnotation(TaskService.class).values()) {
            // getTargetClass looks past a proxy so the annotations of the real class are seen, and
            // getMethods lists only public methods, inherited ones included.
            for (Method method : AopUtils.getTargetClass(bean).getMethods()) {
                TaskBean taskBean = AnnotationUtils.findAnnotation(method, TaskBean.class);
                if (taskBean != null) {
                    // selectInvocableMethod maps the target-class method to one callable on the
                    // bean object itself, so calls still pass through its proxy.
                    tasks.put(taskBean.value(), new MethodTask(bean, AopUtils.selectInvocableMethod(method, bean.getClass())));
                }
            }
        }
    }

    public Taskable<?> task(String taskName) {
        Taskable<?> task = tasks.get(taskName);
        // An unknown name fails at once instead of returning null.
        if (task == null) {
            throw new TaskBizException("no task bean named:" + taskName);
        }
        return task;
    }

    /**
     * Calls the method of the bean (through its proxy, so @Transactional applies) with the task's
     * arguments, an Object[].
     */
    private static class MethodTask implements Taskable<Object> {

        private final Object bean;

        private final Method method;

        MethodTask(Object bean, Method method) {
            this.bean = bean;
            this.method = method;
        }

        @Override
        public <E> Object work(E request) {
            try {
                // The request must be an Object[] of the method's arguments, otherwise the cast
                // throws ClassCastException; a null request is taken as no arguments.
                return method.invoke(bean, (Object[]) request);
            } catch (InvocationTargetException e) {
                // Unwrapping lets callers see the method's own RuntimeException or Error; checked
                // exceptions are wrapped in TaskBizException with their cause.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new TaskBizException("task method " + method + " failed", cause);
            } catch (IllegalAccessException e) {
                throw new TaskBizException("can not call task method " + method, e);
            }
        }
    }
}
