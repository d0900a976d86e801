/*
 * Maps one row of yunying.org_group_msg_receiver: one delivery of an OrgGroupMsg to one receiver.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * A receiver of a group message.
 */
@Data
@Entity
@Table(name = "org_group_msg_receiver", catalog = "yunying")
public class OrgGroupMsgReceiver {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * Holds the OrgGroupMsg id (both are Long).
     */
    @Column(name = "msg_id")
    private Long msgId;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "type")
    private Integer type;

    @Column(name = "receiver_id")
    private Long receiverId;

    /**
     * The open id is stored next to receiverId, so a message can be sent without looking up the
     * receiver again.
     */
    @Column(name = "open_id")
    private String openId;

    /**
     * A Boolean wrapper, so Lombok names its getter getReceived, and null is a third state apart
     * from true and false.
     */
    @Column(name = "received")
    private Boolean received;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
