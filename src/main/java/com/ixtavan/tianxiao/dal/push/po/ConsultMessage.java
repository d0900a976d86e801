/*
 * Maps one row of tx_message_record in the yunying catalog. A row holds a message's type, source,
 * content, media url and size, and its sender and receiver with their roles. msgType takes MsgType
 * values, consultType takes MessageSource values, and the role columns take MsgUserRole codes.
 */
package com.ixtavan.tianxiao.dal.push.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A consult message between a student-side user and an org-side user.
 */
@Data
@Entity
@Table(name = "tx_message_record", catalog = "yunying")
public class ConsultMessage {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "msg_type")
    private Integer msgType;

    @Column(name = "consult_type")
    private Integer consultType;

    @Column(name = "content")
    private String content;

    @Column(name = "url")
    private String url;

    @Column(name = "height")
    private Integer height;

    @Column(name = "width")
    private Integer width;

    @Column(name = "length")
    private Integer length;

    /**
     * senderId, senderNumber and receiverId are primitive longs, so an unset value reads as 0
     * rather than null, unlike the boxed fields.
     */
    @Column(name = "sender_id")
    private long senderId;

    @Column(name = "sender_number")
    private long senderNumber;

    @Column(name = "sender_role")
    private Integer senderRole;

    @Column(name = "receiver_id")
    private long receiverId;

    @Column(name = "receiver_role")
    private Integer receiverRole;

    @Column(name = "call_id")
    private Long callId;

    @Column(name = "create_time")
    private Date createTime;

    private String tip;

    private String pushTitle;
}
