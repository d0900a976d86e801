package com.ixtavan.tianxiao.task.local.task;

/**
 * A unit of work: runs on the request (the task's arguments) and gives its result.
 */
public interface Taskable<T> {

    <E> T work(E request);
}
