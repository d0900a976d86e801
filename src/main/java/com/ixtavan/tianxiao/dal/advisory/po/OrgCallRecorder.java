/*
 * Maps a call row of yunying.callservice_org_call_record onto a Lombok @Data bean: extension,
 * customer and connected numbers, status codes, timing and a storage id.
 */
package com.ixtavan.tianxiao.dal.advisory.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A call record of an org's extension.
 */
@Data
@Entity
@Table(name = "callservice_org_call_record", catalog = "yunying")
public class OrgCallRecorder {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * The property and the column are both spelled extention, so builder conditions must use that
     * spelling.
     */
    @Column(name = "extention")
    private String extention;

    @Column(name = "customer_number")
    private String customerNumber;

    @Column(name = "connected_number")
    private String connectedNumber;

    @Column(name = "status")
    private Integer status;

    /**
     * status and processStatus are separate integer codes; this class defines neither's values.
     */
    @Column(name = "process_status")
    private Integer processStatus;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "hang_up_time")
    private Date hangUpTime;

    /**
     * duringTime is an Integer stored apart from startTime and hangUpTime, and this class does not
     * state its unit.
     */
    @Column(name = "during_time")
    private Integer duringTime;

    /**
     * storageId is a Long id; this class does not define what it refers to.
     */
    @Column(name = "storage_id")
    private Long storageId;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
