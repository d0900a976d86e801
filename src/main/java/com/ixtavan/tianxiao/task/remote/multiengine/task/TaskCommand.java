package com.ixtavan.tianxiao.task.remote.multiengine.task;

import com.ixtavan.tianxiao.task.local.policy.ExecutePolicy;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A task sent to another node: the task bean's name, its one argument, the policy (null: the default
 * one) and, for a transactional task, the transaction's xid.
 */
@Data
@AllArgsConstructor
public class TaskCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskBean;

    private Object params;

    private ExecutePolicy policy;

    private TransactionXid xid;
}
