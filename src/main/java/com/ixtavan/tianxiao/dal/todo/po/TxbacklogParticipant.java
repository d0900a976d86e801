/*
 * Maps one row of yunying.tx_backlog_participant to a Lombok @Data bean. Lombok adds a no-args
 * constructor, and the three-argument constructor builds a fresh row with finish and del_status at
 * 0 and both stamps set to the same moment.
 */
package com.ixtavan.tianxiao.dal.todo.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A participant (cascade account) of a to-do item, with its own finish flag.
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "tx_backlog_participant", catalog = "yunying")
public class TxbacklogParticipant {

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

    @Column(name = "finish")
    private Integer finish;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * A new, unfinished participation of the cascade account in the to-do item.
     */
    public TxbacklogParticipant(Long backlogId, Long orgId, Long cascadeId) {
        this.backlogId = backlogId;
        this.orgId = orgId;
        this.cascadeId = cascadeId;
        this.finish = 0;
        // The literal 0 must match DeleteStatus.NORMAL, because the participant DAO's live()
        // filter uses that value; otherwise new rows would never show in reads.
        this.delStatus = 0;
        this.createTime = new Date();
        // Both fields point to one Date instance, so mutating it changes both; use setUpdateTime
        // with a new Date instead.
        this.updateTime = this.createTime;
    }
}
