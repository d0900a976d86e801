/*
 * Maps a call row of yunying.tx_consult_call_record, with Lombok accessors.
 */
package com.ixtavan.tianxiao.dal.callservice.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A call with a clue or student, from a 400 push or from the call service.
 */
@Data
@Entity
@Table(name = "tx_consult_call_record", catalog = "yunying")
public class ConsultCallRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "consult_user_id")
    private Long consultUserId;

    /**
     * studentId and consultUserId are the two parties that ConsultCallRecordDaoImpl.listBy
     * matches, and a record can be found by either one.
     */
    @Column(name = "student_id")
    private Long studentId;

    @Column(name = "source")
    private Integer source;

    @Column(name = "call_id")
    private Long callId;

    @Column(name = "is_call_by_org")
    private Integer isCallByOrg;

    /**
     * getCallTimeByOrgIdAndType filters on this value when one is given.
     */
    @Column(name = "call_status")
    private Integer callStatus;

    /**
     * ConsultCallRecordDaoImpl sums this per org and treats the total as call seconds.
     */
    @Column(name = "during_time")
    private Integer duringTime;

    @Column(name = "storage_id")
    private Long storageId;

    /**
     * ConsultCallRecordDaoImpl orders records newest first by this value and bounds its time
     * window on it.
     */
    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
