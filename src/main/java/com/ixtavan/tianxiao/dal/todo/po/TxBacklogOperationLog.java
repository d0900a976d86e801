/*
 * Maps one row of yunying.tx_backlog_operation_log to a Lombok @Data bean. Its buildByFinish
 * factory creates the entry that records a finish-flag change on a to-do item, taking the item id
 * first and then the org and the account.
 */
package com.ixtavan.tianxiao.dal.todo.po;

import com.ixtavan.tianxiao.dal.todo.constant.BacklogOperation;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An operation on a to-do item.
 */
@Data
@Entity
@Table(name = "tx_backlog_operation_log", catalog = "yunying")
public class TxBacklogOperationLog {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "cascade_id")
    private Long cascadeId;

    @Column(name = "backlog_id")
    private Long backlogId;

    @Column(name = "operation")
    private Integer operation;

    @Column(name = "create_time")
    private Date createTime;

    /**
     * The log of marking the to-do item finished (finish 1) or unfinished, stamped now.
     */
    public static TxBacklogOperationLog buildByFinish(Long backlogId, Long orgId, Long cascadeId, int finish) {
        TxBacklogOperationLog log = new TxBacklogOperationLog();
        log.setBacklogId(backlogId);
        log.setOrgId(orgId);
        log.setCascadeId(cascadeId);
        // Only a finish of exactly 1 gives UPDATE_TO_FINISH; 0 and any other value, such as 2, are
        // logged as UPDATE_TO_UNFINISH.
        log.setOperation(finish == 1 ? BacklogOperation.UPDATE_TO_FINISH.getValue()
                : BacklogOperation.UPDATE_TO_UNFINISH.getValue());
        // The id is left null; only the item, org, account, operation and time are set.
        log.setCreateTime(new Date());
        return log;
    }
}
