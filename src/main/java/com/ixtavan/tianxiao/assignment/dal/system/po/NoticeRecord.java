/*
 * Maps one row of assignment_notice_record to a Lombok bean: a notice about a Homework
 * (homeworkId) to one receiver (recieverId), with the client type and the status it was sent for.
 */
package com.ixtavan.tianxiao.assignment.dal.system.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A message sent about a homework to one receiver (teacher or student) for one status, with how often it was sent.
 */
@Data
@Entity
@Table(name = "assignment_notice_record", catalog = "common_component")
public class NoticeRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "homework_id")
    private Long homeworkId;

    @Column(name = "reciever_id")
    private Long recieverId;

    @Column(name = "client_type")
    private Integer clientType;

    @Column(name = "status")
    private Integer status;

    /**
     * Number of sends; the class has no createTime or updateTime, so sendTime is its only
     * timestamp.
     */
    @Column(name = "count")
    private Integer count;

    @Column(name = "send_time")
    private Date sendTime;

    @Column(name = "is_del")
    private Integer isDel;
}
