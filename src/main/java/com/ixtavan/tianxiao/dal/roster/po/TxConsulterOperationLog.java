/*
 * One logged change of owner of a clue, mapped to yunying.tx_consulter_operation_log with Lombok
 * accessors. The explicit constructor fills every column except the generated id.
 * @NoArgsConstructor keeps a no-argument constructor, which Java would otherwise drop once another
 * constructor is declared.
 */
package com.ixtavan.tianxiao.dal.roster.po;

import com.ixtavan.tianxiao.dal.roster.constant.ConsulterOperation;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An owner change (pull, push, pass, assign) of a clue.
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "tx_consulter_operation_log", catalog = "yunying")
public class TxConsulterOperationLog {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "consult_user_id")
    private Long consultUserId;

    @Column(name = "from_cascade_id")
    private Long fromCascadeId;

    @Column(name = "to_cascade_id")
    private Long toCascadeId;

    /**
     * Stores the numeric code of a ConsulterOperation, not the enum itself.
     */
    @Column(name = "operation")
    private Integer operation;

    @Column(name = "create_time")
    private Date createTime;

    /**
     * A log row of the operation, stamped now.
     */
    public TxConsulterOperationLog(Long consultUserId, Long fromCascadeId, Long toCascadeId, ConsulterOperation operation) {
        this.consultUserId = consultUserId;
        this.fromCascadeId = fromCascadeId;
        this.toCascadeId = toCascadeId;
        // A null operation throws a NullPointerException here, before the time is stamped.
        this.operation = operation.getValue();
        // The time comes from the clock of the JVM that builds the row, not from the database.
        this.createTime = new Date();
    }
}
