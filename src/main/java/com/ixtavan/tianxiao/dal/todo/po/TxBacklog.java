/*
 * Maps one row of yunying.tx_backlog_list to a Lombok @Data bean and adds two behaviours:
 * getStatus works out the expiry state by comparing endTime with the clock, and clone makes a
 * field-by-field copy through Object.clone.
 */
package com.ixtavan.tianxiao.dal.todo.po;

import com.ixtavan.tianxiao.dal.todo.constant.BacklogStatus;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A to-do item of an org.
 */
@Data
@Entity
@Table(name = "tx_backlog_list", catalog = "yunying")
public class TxBacklog implements Cloneable {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * Integer here, while TxbacklogParticipant and TxBacklogOperationLog hold cascadeId as Long,
     * so take care when comparing across them.
     */
    @Column(name = "cascade_id")
    private Integer cascadeId;

    @Column(name = "consult_user_id")
    private Long consultUserId;

    @Column(name = "student_id")
    private Long studentId;

    @Column(name = "type")
    private Integer type;

    @Column(name = "content")
    private String content;

    @Column(name = "remind_time")
    private Date remindTime;

    @Column(name = "end_time")
    private Date endTime;

    /**
     * getStatus ignores this flag, so a finished item past its end time still reports EXPIRED.
     */
    @Column(name = "finish")
    private Integer finish;

    @Column(name = "is_sys")
    private Integer isSys;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * Expiry state (a BacklogStatus value) from the end time, at the current time.
     */
    public int getStatus() {
        // No end time gives UNKNOWN (0), whatever the finish flag or remind time.
        if (endTime == null) {
            return BacklogStatus.UNKNOWN.getValue();
        }
        // An end time strictly later than now gives UNEXPIRED (1); an end time equal to or before
        // now gives EXPIRED (2), so one a millisecond ago gives 2. The same row can change value
        // between calls.
        return endTime.getTime() > System.currentTimeMillis() ? BacklogStatus.UNEXPIRED.getValue()
                : BacklogStatus.EXPIRED.getValue();
    }

    /**
     * A shallow copy (dates are shared).
     */
    @Override
    public TxBacklog clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so Object.clone succeeds and the declared exception is
        // not raised here, but callers still have to catch or declare it.
        return (TxBacklog) super.clone();
    }
}
