package com.ixtavan.tianxiao.task.local.common;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One task to run: the task bean's name (field1, may carry a version suffix, see AssistUtils) and the
 * arguments of its method (field2). Pairs are matched by identity, so the same task may be submitted twice.
 */
public class TaskPair implements Serializable {

    private static final long serialVersionUID = 1L;

    public String field1;

    public Object[] field2;

    public TaskPair() {
    }

    public TaskPair(String taskName, Object... params) {
        this.field1 = taskName;
        this.field2 = params;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + field1 + ", " + Arrays.toString(field2) + "]";
    }
}
