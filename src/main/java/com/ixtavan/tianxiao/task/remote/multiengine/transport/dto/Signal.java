package com.ixtavan.tianxiao.task.remote.multiengine.transport.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * What goes over a task connection: a type (a task command or its answer unless set otherwise), the
 * sequence id that pairs an answer with its request, and the payload.
 */
@Data
public class Signal<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private SignalType type = SignalType.TASK_COMMOND;

    private Long seqId;

    private T message;

    public Signal(T message) {
        this.message = message;
    }
}
