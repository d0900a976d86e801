/*
 * Maps yunying.im_message_info rows: the message id, the sender and receiver with their roles, and
 * the creation time. The key column is msg_id, so queries order and page by the msgId property.
 */
package com.ixtavan.tianxiao.dal.im.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * One IM message; sender and receiver are user numbers, their roles as in UserRoleEnum.
 */
@Data
@Entity
@Table(name = "im_message_info", catalog = "yunying")
public class ImMessageInfo {
    /**
     * msgId is the generated key and serves as the paging cursor in ImMessageInfoDaoImpl.
     */
    @Id
    @GeneratedValue
    @Column(name = "msg_id")
    private Long msgId;

    @Column(name = "sender")
    private Long sender;

    @Column(name = "sender_role")
    private Integer senderRole;

    @Column(name = "receiver")
    private Long receiver;

    @Column(name = "receiver_role")
    private Integer receiverRole;

    @Column(name = "create_time")
    private Date createTime;
}
